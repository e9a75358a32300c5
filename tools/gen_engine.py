#!/usr/bin/python3
"""Writes the engine's data and placeholder art under src/main/assets/bin_480:
animation.bin and map.bin for the three languages (app.anim.Animation.init and
app.level.LevelData.load read them), their sheets anim.png and tiles.png, and plain
placeholder images for the names the screens load.

animation.bin (big-endian):
  i16 S; S x UTF sheet name                       (bin_480/<name>.png)
  i16 A; A x animation, ids 0..A-1 in order:
    i16 F; F x frame { i8 sheet; i16 x, y, w, h    (cut from the sheet; w 0 draws nothing)
                       i16 dx, dy                  (top-left relative to the sprite position)
                       i16 box[8] }                (body box, attack box: x1, y1, x2, y2 relative)
    i16 N; N x action { i8 loop (1 repeat, 0 play once); i8 key step; i8 n; n x { i16 frame; i8 ticks } }

map.bin:
  i16 T; T x UTF tile sheet name                  (cells of 16x16, tile v = cell value v)
  i16 L; L x level { i8 sheet; i16 width, height (16-px cells); u8 cells[width*height] }
  Cell values as PathFinder reads them: 0 path, 1 trees, 2 start, 3 end, 4 rock, 5 grass (build spot).

Animation ids by kind (the class table of config.bin points at them): 2 cursor, 10-31 towers,
32-49 enemies, 50-59 shots, 60 house, 61 mark ring, 62 range circles, 63 path obstacle,
70-73 dialog portraits,
74 tutorial hand, 76 gold pickup, 77 material pickup, 78 hit popups, 80 cards, 81 hit effects,
82 enemy status icons, 83 tower buff icons; the rest are plain grey boxes.
"""
import colorsys, os, struct
from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "bin_480")
LANGS = ("Chinese", "English", "Japanese")
FONT = "/usr/share/fonts/opentype/noto/NotoSerifCJK-Bold.ttc"
MINES = (23, 24, 25)  # the animations of the gold mine's three levels (gen_data.py TOWERS[4])


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def hue(h, s=0.75, v=0.95, a=255):
    r, g, b = colorsys.hsv_to_rgb(h % 1.0, s, v)
    return (int(r * 255), int(g * 255), int(b * 255), a)


# ---------------------------------------------------------------- animation sheet
class Sheet:
    """One solid shape per distinct (shape, size, colour), shelf-packed tallest first."""

    def __init__(self, width=1024):
        self.width, self.rects = width, {}

    def rect(self, shape, w, h, rgba):
        self.rects[(shape, w, h, rgba)] = None
        return (shape, w, h, rgba)

    def place(self):
        x = y = row = 0
        for key in sorted(self.rects, key=lambda k: (-k[2], -k[1])):
            w, h = key[1], key[2]
            if x + w > self.width:
                x, y, row = 0, y + row + 1, 0
            self.rects[key] = (x, y)
            x, row = x + w + 1, max(row, h)
        self.height = y + row + 1

    def image(self):
        img = Image.new("RGBA", (self.width, self.height), (0, 0, 0, 0))
        d = ImageDraw.Draw(img)
        for (shape, w, h, rgba), (x, y) in self.rects.items():
            box = (x, y, x + w - 1, y + h - 1)
            if shape == "disc":
                d.ellipse(box, fill=rgba)
            elif shape == "ring":
                d.ellipse(box, outline=rgba, width=3)
            elif shape == "tri":
                d.polygon([(x, y), (x + w - 1, y), (x + w // 2, y + h - 1)], fill=rgba)
            elif shape == "diamond":
                d.polygon([(x + w // 2, y), (x + w - 1, y + h // 2), (x + w // 2, y + h - 1), (x, y + h // 2)], fill=rgba)
            else:
                d.rectangle(box, fill=rgba)
        return img


class Anim:
    def __init__(self, sheet, shape, margin=8, lift=0):
        self.sheet, self.shape, self.margin, self.lift = sheet, shape, margin, lift
        self.frames, self.actions, self.index = [], [], {}

    def frame(self, w, h, rgba, dy=0, dx=0):
        """A solid shape centred on the position (moved by dx, raised by lift - dy); w 0 is an empty frame."""
        key = (w, h, rgba, dy, dx)
        if key not in self.index:
            rect = self.sheet.rect(self.shape, w, h, rgba) if w else None
            left, top = -w // 2 + dx, -h // 2 - self.lift + dy
            m = self.margin
            body = (left, top, left + w, top + h)
            self.index[key] = len(self.frames)
            self.frames.append((rect, (w, h, left, top) + body + (body[0] - m, body[1] - m, body[2] + m, body[3] + m)))
        return self.index[key]

    def action(self, steps, loop=True, key=0, ticks=3):
        self.actions.append((loop, key, [(self.frame(*s), ticks) for s in steps]))

    def pack(self):
        out = struct.pack(">h", len(self.frames))
        for rect, f in self.frames:
            out += struct.pack(">b", 0) + struct.pack(">14h", *(self.sheet.rects[rect] if rect else (0, 0)) + f)
        out += struct.pack(">h", len(self.actions))
        for loop, key, steps in self.actions:
            out += struct.pack(">bbb", 1 if loop else 0, key, len(steps))
            for frame, ticks in steps:
                out += struct.pack(">hb", frame, ticks)
        return out


def shade(c, f):
    return tuple(int(v * f) for v in c[:3]) + (c[3],)


def build_animation(sheet, aid):
    if aid == 2:  # cursor: 0 browse, 1 cannot build (flashes once), 2 obstacle, 3 mark, 4-15 tower menu
        a = Anim(sheet, "box")
        white, red = (255, 255, 255, 110), (230, 40, 40, 150)
        a.action([(32, 32, white), (28, 28, white)])
        a.action([(32, 32, red), (0, 0, red), (32, 32, red), (0, 0, red)], loop=False)
        a.action([(32, 32, (255, 150, 0, 130))])
        a.action([(36, 36, (255, 230, 0, 120)), (32, 32, (255, 230, 0, 120))])
        menu = {4: (60, 200, 80, 140), 6: (120, 120, 120, 140), 8: (60, 120, 230, 140)}
        for i in range(4, 16):
            c = menu.get(i if i < 11 else i - 7, white)
            w, h = (32, 96) if i < 11 else (96, 32)
            a.action([(w // 2, h // 2, c), (w, h, c)], loop=False)
        return a
    if 10 <= aid <= 31:  # tower: 0-15 idle by facing, 16-31 attack by facing, 32, 33, 34 sell;
        # build bar icon 35 plain, 36 affordable, 37 too dear, 38 selected
        a, c = Anim(sheet, "box", margin=16), hue((aid - 10) / 20.0 * 0.6 + 0.45)
        for f in range(16):
            if aid in MINES and 1 <= f <= 3:  # a mine's 1, 2 making gold and 3 paying play once
                a.action([(28, 28, c), (32, 32, shade(c, 1.2)), (28, 28, c)], loop=False)
            else:
                a.action([(28, 28, c), (26, 26, c)])
        for f in range(16):
            a.action([(28, 28, c), (32, 32, shade(c, 1.2)), (28, 28, c)], loop=False, key=1)
        for f in (32, 33):
            a.action([(28, 28, shade(c, 0.7))], loop=False)
        a.action([(28, 28, shade(c, 0.5)), (18, 18, shade(c, 0.5)), (8, 8, shade(c, 0.5))], loop=False)
        a.action([(36, 36, shade(c, 0.8))])
        a.action([(36, 36, c)])
        a.action([(36, 36, (110, 110, 110, 255))])
        a.action([(42, 42, (255, 255, 255, 255)), (40, 40, c)])
        return a
    if 32 <= aid <= 49:  # enemy: 0 idle, 1 walk, 2 death, 3 appear, 4 slowed walk, 5 knocked away
        # (death and appear end on their key step, where the enemy goes on)
        a, c = Anim(sheet, "disc"), hue((aid - 32) / 20.0 * 0.15 - 0.05)
        dark, slow = shade(c, 0.45), hue(0.6, 0.5, 0.9)
        a.action([(22, 22, c), (20, 20, c)])
        a.action([(22, 22, c), (18, 22, c)])
        a.action([(22, 22, dark), (16, 16, dark), (10, 10, dark), (4, 4, dark)], loop=False, key=3)
        a.action([(8, 8, c), (14, 14, c), (22, 22, c)], loop=False, key=2)
        a.action([(22, 22, slow), (18, 22, slow)], ticks=5)
        a.action([(22, 22, dark), (22, 18, dark)])
        return a
    if 50 <= aid <= 59:  # shot: 0-15 flying by facing, 16 impact
        a, c = Anim(sheet, "disc", margin=2), hue(0.1 + (aid - 50) * 0.09, 0.6, 1.0)
        for f in range(16):
            a.action([(8, 8, c), (6, 6, c)], ticks=2)
        a.action([(14, 14, c), (20, 20, c), (24, 24, shade(c, 0.8))], loop=False, ticks=2)
        return a
    if aid == 60:  # house: 0 idle, 1 hurt, 2 destroyed
        a, c = Anim(sheet, "box", margin=4), (200, 160, 90, 255)
        red = (230, 40, 40, 255)
        a.action([(40, 40, c)])
        a.action([(40, 40, red), (40, 40, c), (40, 40, red)], loop=False)
        a.action([(40, 40, shade(c, 0.5)), (30, 30, shade(c, 0.4)), (20, 20, shade(c, 0.3))], loop=False, ticks=5)
        return a
    if aid == 61:  # mark ring under a tower
        a = Anim(sheet, "ring")
        a.action([(40, 40, (255, 220, 0, 220)), (36, 36, (255, 220, 0, 220))], ticks=4)
        return a
    if aid == 62:  # range circles for ranges 50, 60, 85, 110, 130
        a = Anim(sheet, "disc", margin=0)
        for r in (50, 60, 85, 110, 130):
            a.action([(2 * r, 2 * r, (120, 200, 255, 60))])
        return a
    if aid == 63:  # path obstacle: 0 standing, 1 crumbling (ends on its key step), 2 gone
        a, c = Anim(sheet, "diamond"), (150, 110, 70, 255)
        a.action([(30, 30, c)])
        a.action([(30, 30, shade(c, 0.7)), (22, 22, shade(c, 0.6)), (14, 14, shade(c, 0.5))], loop=False, key=2)
        a.action([(0, 0, c)])
        return a
    if 70 <= aid <= 73:  # dialog portraits
        a = Anim(sheet, "box")
        for i in range(8):
            a.action([(48, 48, hue(aid * 0.2 + i * 0.03, 0.4, 0.9))])
        return a
    if aid == 74:  # tutorial pointer, bobbing above the spot
        a = Anim(sheet, "tri")
        a.action([(20, 24, (255, 255, 255, 255), -14), (20, 24, (255, 255, 255, 255), -20)], ticks=4)
        return a
    if aid in (76, 77):  # pickups: 0 small, 1 small blinking, 2 big, 3 big blinking
        a = Anim(sheet, "disc" if aid == 76 else "diamond")
        c = (255, 210, 0, 255) if aid == 76 else (190, 90, 230, 255)
        for s in (12, 20):
            a.action([(s, s, c)])
            a.action([(s, s, c), (0, 0, c)], ticks=2)
        return a
    if aid == 78:  # popups: 0 critical hit, 1 instant kill; rise and end
        a = Anim(sheet, "box")
        for c in ((255, 140, 0, 255), (230, 30, 30, 255)):
            a.action([(30, 14, c, 0), (30, 14, c, -6), (30, 14, c, -12), (30, 14, c, -18)], loop=False)
        return a
    if aid == 80:  # cards, one action each; the hit comes when the action ends
        a = Anim(sheet, "box", margin=32)
        for i in range(36):
            c = hue(i * 0.13, 0.5, 0.95, 200)
            a.action([(48, 48, c), (64, 64, c), (64, 64, c), (48, 48, c)], loop=False, key=2)
        return a
    if aid == 81:  # hit effects (the pooled Sprite.acquire sprites)
        a = Anim(sheet, "disc")
        for i in range(36):
            c = hue(i * 0.11, 0.7, 1.0, 200)
            a.action([(8, 8, c), (16, 16, c), (24, 24, c), (16, 16, c)], loop=False, key=1, ticks=2)
        return a
    if aid == 82:  # enemy status icons 0-8, above the enemy
        a = Anim(sheet, "disc", lift=22)
        for i in range(9):
            a.action([(10, 10, hue(i / 9.0)), (8, 8, hue(i / 9.0))], ticks=4)
        return a
    if aid == 83:  # tower buff icons 0-8, 9-17 the same blinking, above the tower
        a = Anim(sheet, "box", lift=24)
        for blink in (False, True):
            for i in range(9):
                c = hue(i / 9.0, 0.6)
                a.action([(12, 12, c), (0, 0, c)] if blink else [(12, 12, c)], ticks=4)
        return a
    a = Anim(sheet, "box")
    for i in range(36):
        a.action([(24, 24, shade((150, 150, 150, 255), 0.7 + (i % 3) * 0.15)), (20, 20, (150, 150, 150, 255))])
    return a


def write_animations():
    sheet = Sheet()
    anims = [build_animation(sheet, i) for i in range(100)]  # ids 0..99 (config.bin animationCount)
    sheet.place()
    data = struct.pack(">h", 1) + utf("anim") + struct.pack(">h", len(anims))
    data += b"".join(a.pack() for a in anims)
    sheet.image().save(os.path.join(ROOT, "anim.png"))
    for lang in LANGS:
        with open(os.path.join(ROOT, lang, "animation.bin"), "wb") as f:
            f.write(data)


# ---------------------------------------------------------------- maps
TILE_COLOURS = [(214, 180, 120), (40, 110, 50), (220, 60, 50), (60, 90, 220), (120, 120, 120), (110, 190, 90)]
GRID_W, GRID_H = 20, 12

# Each path is its waypoints on the 32-px grid; segments are straight and parallel runs keep a
# free cell between them, so PathFinder's walk has one way on.
PATHS = [
    [(0, 5), (19, 5)],
    [(0, 2), (15, 2), (15, 9), (19, 9)],
    [(0, 9), (6, 9), (6, 2), (13, 2), (13, 9), (19, 9)],
    [(10, 0), (10, 4), (3, 4), (3, 8), (16, 8), (16, 11)],
    [(0, 1), (17, 1), (17, 4), (2, 4), (2, 7), (17, 7), (17, 10), (0, 10)],
    [(19, 6), (12, 6), (12, 1), (4, 1), (4, 10), (15, 10), (15, 8)],
    [(0, 10), (3, 10), (3, 1), (7, 1), (7, 10), (11, 10), (11, 1), (15, 1), (15, 10), (19, 10)],
    [(2, 0), (2, 6), (9, 6), (9, 2), (16, 2), (16, 9), (5, 9), (5, 11)],
    [(0, 3), (5, 3), (5, 8), (10, 8), (10, 3), (18, 3), (18, 10), (13, 10)],
    [(19, 1), (1, 1), (1, 10), (18, 10), (18, 4), (4, 4), (4, 7), (14, 7)],
    [(0, 6), (4, 6), (4, 2), (8, 2), (8, 9), (12, 9), (12, 2), (16, 2), (16, 9), (19, 9)],
    [(9, 11), (9, 8), (1, 8), (1, 1), (18, 1), (18, 8), (12, 8), (12, 4), (5, 4), (5, 6)],
]


def build_grid(level):
    """Grid of 32-px cells: grass everywhere, the path, start and end, trees and rocks in corners."""
    grid = [[5] * GRID_W for _ in range(GRID_H)]
    pts = PATHS[level]
    for (x1, y1), (x2, y2) in zip(pts, pts[1:]):
        for y in range(min(y1, y2), max(y1, y2) + 1):
            for x in range(min(x1, x2), max(x1, x2) + 1):
                grid[y][x] = 0
    grid[pts[0][1]][pts[0][0]] = 2
    grid[pts[-1][1]][pts[-1][0]] = 3
    for i in range(level % 4 + 3):
        x, y = (i * 7 + level * 3) % GRID_W, (i * 5 + level) % GRID_H
        if grid[y][x] == 5:
            grid[y][x] = 1 if i % 2 else 4
    return grid


def walk(grid):
    """PathFinder.computePath over the grid; returns the node count from start to end."""
    cells = [(x, y) for y in range(GRID_H) for x in range(GRID_W)]
    sx, sy = next(c for c in cells if grid[c[1]][c[0]] == 2)
    ex, ey = next(c for c in cells if grid[c[1]][c[0]] == 3)
    x, y, last, n = sx, sy, -1, 1
    while (x, y) != (ex, ey):
        for move, (dx, dy), back in ((0, (0, -1), 1), (1, (0, 1), 0), (2, (-1, 0), 3), (3, (1, 0), 2)):
            nx, ny = x + dx, y + dy
            if last != back and 0 <= nx < GRID_W and 0 <= ny < GRID_H and grid[ny][nx] in (0, 3):
                x, y, last, n = nx, ny, move, n + 1
                break
        else:
            raise ValueError("path ends at %d,%d" % (x, y))
    return n


def write_maps():
    tiles = Image.new("RGB", (16 * len(TILE_COLOURS), 16))
    for v, c in enumerate(TILE_COLOURS):
        tiles.paste(c, (v * 16, 0, v * 16 + 16, 16))
    tiles.save(os.path.join(ROOT, "tiles.png"))
    data = struct.pack(">h", 1) + utf("tiles") + struct.pack(">h", len(PATHS))
    for level in range(len(PATHS)):
        grid = build_grid(level)
        walk(grid)
        cells = bytes(grid[y // 2][x // 2] for y in range(GRID_H * 2) for x in range(GRID_W * 2))
        data += struct.pack(">bhh", 0, GRID_W * 2, GRID_H * 2) + cells
        thumb = Image.new("RGB", (GRID_W * 10, GRID_H * 10))
        for y in range(GRID_H):
            for x in range(GRID_W):
                thumb.paste(TILE_COLOURS[grid[y][x]], (x * 10, y * 10, x * 10 + 10, y * 10 + 10))
        thumb.save(os.path.join(ROOT, "map%d.png" % level))
    for lang in LANGS:
        with open(os.path.join(ROOT, lang, "map.bin"), "wb") as f:
            f.write(data)


# ---------------------------------------------------------------- placeholder images
def plate(name, size, rgba, word=None, shape="box", font_size=16):
    """A solid box or disc, with a word on it if given; saved as <name>.png when named."""
    img = Image.new("RGBA", size, (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    box = (0, 0, size[0] - 1, size[1] - 1)
    if shape == "disc":
        d.ellipse(box, fill=rgba)
    else:
        d.rectangle(box, fill=rgba)
    if word:
        font = ImageFont.truetype(FONT, font_size)
        d.text((size[0] // 2, size[1] // 2), word, font=font, fill=(255, 255, 255, 255), anchor="mm",
               stroke_width=2, stroke_fill=(0, 0, 0, 255))
    if name:
        img.save(os.path.join(ROOT, name + ".png"))
    return img


MENU_WORDS = {
    "c": ["开始", "商店", "成就", "选项", "帮助", "关于", "退出"],
    "e": ["Start", "Shop", "Awards", "Options", "Help", "About", "Quit"],
    "j": ["スタート", "ショップ", "実績", "設定", "ヘルプ", "情報", "終了"],
}
LANG_WORDS = {"c": "中文", "e": "English", "j": "日本語"}


def write_images():
    on, off = (60, 170, 80, 255), (150, 60, 60, 255)
    for name, word in (("sound", "Sound"), ("music", "Music"), ("vibrate", "Vibrate")):
        plate(name + ("_open" if name == "sound" else "_on"), (64, 64), on, word + " on", font_size=12)
        plate(name + ("_close" if name == "sound" else "_off"), (64, 64), off, word + " off", font_size=12)
    for i, (k, word) in enumerate(LANG_WORDS.items()):
        plate("yuyan%d" % (i + 1), (150, 35), (70, 90, 160, 255), word, font_size=18)
        plate("title%d" % (i + 1), (300, 60), (120, 40, 30, 255), {"c": "标题", "e": "Title", "j": "タイトル"}[k], font_size=32)
        menu = Image.new("RGBA", (140, 7 * 43), (0, 0, 0, 0))
        for j, w in enumerate(MENU_WORDS[k]):
            menu.paste(plate(None, (140, 43), hue(j / 7.0, 0.5, 0.7), w, font_size=18), (0, j * 43))
        menu.save(os.path.join(ROOT, "option_%s.png" % k))
        for page in range(1, 4):
            plate("help%d_%s" % (page, k), (480, 320), hue(0.55 + page * 0.05, 0.3, 0.5), "%s %d" % ({"c": "帮助", "e": "Help", "j": "ヘルプ"}[k], page), font_size=28)
    plate("return", (30, 25), (90, 90, 90, 255), "<", font_size=16)
    plate("shopback", (480, 320), (60, 50, 80, 255), "Shop", font_size=28)
    plate("road", (480, 16), (170, 140, 90, 255))
    plate("story", (300, 150), (80, 60, 40, 255), "Story", font_size=24)
    plate("gamecenterlogo", (48, 48), (40, 120, 200, 255), "GC", font_size=16)
    plate("achevementlogo", (48, 48), (200, 160, 40, 255), "Awards", font_size=11)
    plate("qqlogo", (64, 32), (40, 40, 40, 255), "logo", font_size=12)
    plate("mrlogo", (64, 32), (40, 40, 40, 255), "logo", font_size=12)
    plate("maplock", (GRID_W * 10, GRID_H * 10), (30, 30, 30, 170), "Locked", font_size=24)
    plate("card_select", (60, 80), (255, 230, 0, 110))
    plate("achevement_box", (400, 56), (70, 60, 50, 255))
    for i in range(1, 4):
        plate("jb%d" % i, (40, 40), hue(0.1 + i * 0.25), shape="disc")
        plate("achevement_finish%d" % i, (60, 40), (200, 40, 40, 220), ["完成", "Done", "達成"][i - 1], font_size=16)
    for name, fill in (("hp", (220, 40, 40, 255)), ("shield", (70, 130, 240, 255))):
        bars = Image.new("RGBA", (30, 8), (40, 40, 40, 255))  # frame on top, fill below
        bars.paste(fill, (1, 5, 29, 7))
        bars.save(os.path.join(ROOT, name + ".png"))
    plate("marker", (40, 40), (255, 230, 0, 150), shape="disc")
    icons = Image.new("RGBA", (7 * 45, 45), (0, 0, 0, 0))
    for i in range(7):  # the colours of the towers' first levels, animations 11, 14, .., 29
        icons.paste(plate(None, (45, 45), hue((1 + 3 * i) / 20.0 * 0.6 + 0.45)), (i * 45, 0))
    icons.save(os.path.join(ROOT, "towericon.png"))


if __name__ == "__main__":
    for lang in LANGS:
        os.makedirs(os.path.join(ROOT, lang), exist_ok=True)
    write_animations()
    write_images()
    write_maps()
