#!/usr/bin/python3
"""Writes the menu widgets' data and placeholder art under src/main/assets/bin_480: uiform.bin and
uires.bin for the three languages (app.ui.menu.FontData reads them), the sheet ui.png, the
images the canvas loads for the menus and the cards (card/<icon number>, the win screen's card
back and type badges), the dialog bubble corners and arrow (app.ui.menu.MenuManager) and the toast
icons jb4..jb6 (app.ui.menu.ToastHelper).
Run from the project root: /usr/bin/python3 tools/gen_ui.py

uiform.bin (big-endian):
  i16 F; F x { i16 0; UTF form name }
  i16 F; F x form { i16 N; N x item: 18 x i16 }, items 0..N-1 in order
  item shorts: [1] key, [2] uires animation id (-1: no sprite), [3] action, [4] frame (-1),
               [9..12] x, y, w, h on the 480x320 screen; the rest 0.
uires.bin: the layout of animation.bin (see gen_engine.py), one animation per widget sprite, all
  cut from ui.png. A sprite is placed at the centre of its item's rectangle.
"""
import os
import struct
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from gen_data import CARDS
from gen_engine import FONT, LANGS, ROOT, Anim, Sheet, hue, plate, utf
from PIL import ImageDraw, ImageFont

WHITE, DARK = (255, 255, 255, 255), (20, 20, 30, 255)
HIGHLIGHT = (255, 230, 0, 255)


class WordSheet(Sheet):
    """A shape given as (shape, words) is drawn with its words on it: (text, x, y) from the
    shape's top-left."""

    def image(self):
        img = super().image()
        d = ImageDraw.Draw(img)
        font = ImageFont.truetype(FONT, 16)
        for (shape, w, h, rgba), (x, y) in self.rects.items():
            for text, cx, cy in shape[1] if isinstance(shape, tuple) else ():
                d.text((x + cx, y + cy), text, font=font, fill=WHITE, anchor="mm", stroke_width=2, stroke_fill=DARK)
        return img


def words(w, h, *spec):
    """Words at places of a w x h box: c centre, t top, rb/lb bottom corners, l/r middle edges."""
    at = {"c": (w // 2, h // 2), "t": (w // 2, 14), "rb": (w - 22, h - 14), "lb": (22, h - 14),
          "l": (16, h // 2), "r": (w - 16, h // 2)}
    return tuple((text,) + at[place] for text, place in spec)


class Forms:
    def __init__(self):
        self.sheet, self.anims, self.forms = WordSheet(), [], {}

    def anim(self, shape="box"):
        a = Anim(self.sheet, shape, margin=0)
        self.anims.append(a)
        return a

    def item(self, form, index, rect, anim=None, action=0):
        self.forms.setdefault(form, {})[index] = (rect, self.anims.index(anim) if anim else -1, action)

    def panel(self, form, index, rect, rgba, *spec, shape="box"):
        """A widget showing one box the size of its rectangle, with words on it."""
        w, h = rect[2], rect[3]
        a = self.anim((shape, words(w, h, *spec)) if spec else shape)
        a.action([(w, h, rgba)])
        self.item(form, index, rect, a)
        return a

    def marks(self, form, index, rect, places, size, rgba, empty=False):
        """A widget over rect whose action i (after an empty action 0 if empty) is a box of size
        centred on places[i], given on the screen."""
        a = self.anim()
        cx, cy = rect[0] + rect[2] // 2, rect[1] + rect[3] // 2
        if empty:
            a.action([(0, 0, rgba)])
        for x, y in places:
            a.action([(size[0], size[1], rgba, y - cy, x - cx)])
        self.item(form, index, rect, a)

    def pack(self):
        self.sheet.place()
        uires = struct.pack(">h", 1) + utf("ui") + struct.pack(">h", len(self.anims))
        uires += b"".join(a.pack() for a in self.anims)
        count = max(self.forms) + 1
        form = struct.pack(">h", count) + b"".join(struct.pack(">h", 0) + utf("form%d" % f) for f in range(count))
        form += struct.pack(">h", count)
        for f in range(count):
            items = self.forms.get(f, {})
            n = max(items) + 1 if items else 0
            form += struct.pack(">h", n)
            for i in range(n):
                rect, anim, action = items.get(i, ((0, 0, 0, 0), -1, 0))
                form += struct.pack(">18h", 0, i, anim, action, -1, 0, 0, 0, 0, *rect, 0, 0, 0, 0, 0)
        return form, uires


FULL = (0, 0, 480, 320)
BACK = ("Back", "rb")
# Main menu buttons as MainMenuScreen2 draws them: start, shop, awards, options, help, about, quit.
MENU_BUTTONS = [(0, 134), (0, 206), (0, 273), (340, 132), (340, 180), (340, 228), (340, 275)]


def centre(rect):
    return rect[0] + rect[2] // 2, rect[1] + rect[3] // 2


def build():
    u = Forms()
    # 0 main menu: 0 the help pager, 1 highlight of button i in action i + 1, 2 the opening
    # curtain (plays once), 3-9 the button areas, 10 title, 11-12 game centre logos.
    u.item(0, 0, FULL)
    u.marks(0, 1, FULL, [(x + 70, y + 21) for x, y in MENU_BUTTONS], (152, 53), HIGHLIGHT, empty=True)
    intro = u.anim()
    intro.action([(60 * k, 40 * k, (30, 40, 90, 255)) for k in range(1, 9)], loop=False, ticks=2)
    u.item(0, 2, FULL, intro)
    for area, (x, y) in zip((3, 4, 9, 5, 6, 7, 8), MENU_BUTTONS):
        u.item(0, area, (x, y, 140, 43))
    u.item(0, 10, (90, 35, 300, 60))
    u.item(0, 11, (380, 0, 48, 48))
    u.item(0, 12, (432, 0, 48, 48))

    # 2 level select: 1 back, 2 level, 3 score, 4 map pager, 5 tower icon row, 6 mode,
    # 7-9 arrows (middle, last, first level), 10 back button, 11 stars (actions 1-3 stars),
    # 14-17 previous, next and the two mode areas.
    u.panel(2, 1, FULL, (40, 60, 50, 255))
    u.item(2, 2, (140, 6, 200, 28))
    u.item(2, 3, (140, 192, 200, 22))
    u.panel(2, 4, (140, 40, 200, 120), (10, 10, 10, 255))
    u.panel(2, 5, (80, 250, 320, 45), (70, 90, 70, 255))
    u.item(2, 6, (140, 166, 200, 24))
    prev, nxt = (90, 80, 40, 40), (350, 80, 40, 40)
    arrows = (100, 60, 280, 80)
    for index, spec in ((7, (("<", "l"), (">", "r"))), (8, (("<", "l"),)), (9, ((">", "r"),))):
        u.panel(2, index, arrows, (90, 120, 90, 255), *spec)
    u.panel(2, 10, (440, 285, 40, 35), (90, 90, 90, 255), ("<", "c"))
    stars = u.anim()
    for n in (1, 2, 3):
        stars.action([(30 * n, 28, (255, 200, 0, 255))], loop=False)
    u.item(2, 11, (350, 170, 90, 28), stars)
    u.item(2, 14, prev)
    u.item(2, 15, nxt)
    u.item(2, 16, (140, 166, 100, 26))
    u.item(2, 17, (240, 166, 100, 26))

    # 3 options: 1 back, 2-3 labels, 4 effects, 5 music, 6 vibration (64x64 images).
    u.panel(3, 1, FULL, (40, 70, 60, 255), ("Options", "t"), BACK)
    u.item(3, 2, (170, 40, 140, 24))
    u.item(3, 3, (140, 8, 200, 30))
    u.item(3, 4, (208, 110, 64, 64))
    u.item(3, 5, (96, 110, 64, 64))
    u.item(3, 6, (320, 110, 64, 64))

    # 4 help: 1 header with the arrows, 3 footer, 4 title, 6-7 bars, 9 page, 10-11 arrow areas.
    u.panel(4, 1, (0, 0, 480, 36), (50, 60, 110, 255), ("<", "l"), ("Help", "c"), (">", "r"))
    u.panel(4, 3, (0, 290, 480, 30), (50, 60, 110, 255), BACK)
    u.item(4, 4, (140, 4, 200, 28))
    u.item(4, 6, (0, 36, 480, 4))
    u.item(4, 7, (0, 286, 480, 4))
    u.item(4, 9, (200, 292, 80, 26))
    u.item(4, 10, (0, 0, 70, 36))
    u.item(4, 11, (410, 0, 70, 36))

    # 5 about: 1 back, 2 text, 3 title.
    u.panel(5, 1, FULL, (60, 50, 90, 255), ("About", "c"), BACK)
    u.item(5, 2, (40, 60, 400, 200))
    u.item(5, 3, (140, 8, 200, 30))

    # 6 pause: 1 highlight of button i in action i, 2-4 buttons, 5 activate, 6 back to the game.
    buttons = [(170, 80 + 50 * i, 140, 40) for i in range(3)]
    u.marks(6, 1, FULL, [centre(b) for b in buttons], (150, 48), HIGHLIGHT)
    for i, b in enumerate(buttons):
        u.item(6, 2 + i, b)
    u.item(6, 5, (170, 240, 140, 30))
    u.item(6, 6, (449, 293, 31, 27))

    # 7 win: 1 panel, 2 title, 3 total, 4-7 tally, 8 retry, 9 next, 10-12 banners of 1, 2, 3 stars.
    u.panel(7, 1, FULL, (40, 80, 40, 255))
    u.item(7, 2, (140, 10, 200, 30))
    for i, index in enumerate((4, 5, 6, 7, 3)):
        u.item(7, index, (40, 60 + 36 * i, 400, 30))
    u.item(7, 9, (127, 276, 75, 21))
    u.item(7, 8, (278, 276, 72, 21))
    for index, n in ((10, 1), (11, 2), (12, 3)):
        banner = u.anim()
        banner.action([(36 * k, 30, (255, 200, 0, 255)) for k in range(1, n + 1)], loop=False, key=n - 1, ticks=4)
        u.item(7, index, (360, 10, 110, 30), banner)

    # 8 game over: 1 panel, 2 title, 3 total, 4 message, 5 return, 6 retry, 7-9 tally.
    u.panel(8, 1, FULL, (90, 30, 30, 255))
    u.item(8, 2, (140, 10, 200, 30))
    u.item(8, 4, (60, 44, 360, 24))
    for i, index in enumerate((7, 8, 9, 3)):
        u.item(8, index, (40, 80 + 40 * i, 400, 30))
    u.item(8, 6, (127, 276, 75, 21))
    u.item(8, 5, (278, 276, 72, 21))

    # 9 dialog (TextPanel): 1 box with OK and cancel where Screen.closeZones are, 2 its text.
    box = (110, 90, 260, 145)
    dialog = u.anim(("box", ((("OK",) + (135 - box[0], 216 - box[1])), (("X",) + (344 - box[0], 216 - box[1])))))
    dialog.action([(box[2], box[3], (70, 70, 100, 255))])
    dialog.action([(box[2], box[3], (90, 70, 70, 255))])
    u.item(9, 1, box, dialog)
    u.item(9, 2, (120, 100, 240, 95))

    # 10 pay shop labels.
    for i in range(3):
        u.item(10, 2 + i, (60, 80 + 60 * i, 360, 40))

    # 11 awards: 1 the background with the title (drawn first), 3 jewel, 4 name, 5 description,
    # 6 hint, 7 done mark, 8 the row (height + top = row pitch), 9 box, 10 bottom bar (drawn
    # last); row 0 as placed, later rows lower.
    u.panel(11, 1, FULL, (35, 28, 20, 255), ("Awards", "t"))
    u.item(11, 3, (50, 52, 40, 40))
    u.item(11, 4, (100, 48, 220, 22))
    u.item(11, 5, (100, 72, 250, 22))
    u.item(11, 6, (140, 298, 200, 20))
    u.item(11, 7, (370, 52, 60, 40))
    u.item(11, 8, (0, 4, 480, 56))
    u.item(11, 9, (40, 44, 400, 56))
    u.panel(11, 10, (0, 296, 480, 24), (110, 80, 40, 255), BACK)

    # 12 level loading: 1 back, 2 runner moving with the progress, 4 tip.
    u.panel(12, 1, FULL, (30, 30, 50, 255))
    runner = u.anim("disc")
    runner.action([(24, 24, (230, 120, 40, 255)), (20, 24, (230, 120, 40, 255))], ticks=3)
    u.item(12, 2, (0, 16, 24, 24), runner)
    u.item(12, 4, (40, 200, 400, 60))
    u.item(13, 0, (0, 0, 0, 0))

    # 14 shop: 1 back, 2 card strip, 3 icon, 4 name, 5 price, 6 material, 7 coins, 8 buy
    # (action 1 pressed), 9 close, 10 quantity box, 11-12 quantity and total, 13 back area,
    # 14-17 minus, plus, confirm, cancel, 18-19 strip arrows, 20 control text.
    u.panel(14, 1, FULL, (60, 50, 80, 255), BACK)
    u.item(14, 2, (40, 210, 400, 80))
    u.item(14, 3, (20, 40, 80, 80))
    u.item(14, 4, (110, 40, 260, 22))
    u.item(14, 5, (110, 66, 260, 22))
    u.item(14, 6, (110, 92, 260, 22))
    u.item(14, 7, (380, 8, 90, 22))
    buy = u.anim(("box", words(80, 36, ("Buy", "c"))))
    buy.action([(80, 36, (40, 140, 60, 255))])
    buy.action([(80, 36, (90, 200, 110, 255))])
    u.item(14, 8, (380, 120, 80, 36), buy)
    u.panel(14, 9, (440, 40, 36, 30), (140, 50, 50, 255), ("X", "c"))
    qbox = (120, 80, 240, 160)
    spec = (("-", 155 - 120, 135 - 80), ("+", 325 - 120, 135 - 80), ("OK", 175 - 120, 215 - 80), ("Cancel", 305 - 120, 215 - 80))
    quantity = u.anim(("box", spec))
    quantity.action([(qbox[2], qbox[3], (50, 50, 70, 255))])
    u.item(14, 10, qbox, quantity)
    u.item(14, 11, (200, 120, 80, 30))
    u.item(14, 12, (200, 160, 80, 30))
    u.item(14, 13, (449, 293, 31, 27))
    u.item(14, 14, (130, 120, 50, 30))
    u.item(14, 15, (300, 120, 50, 30))
    u.item(14, 16, (130, 200, 90, 30))
    u.item(14, 17, (260, 200, 90, 30))
    u.panel(14, 18, (444, 230, 30, 40), (120, 120, 140, 255), (">", "c"))
    u.panel(14, 19, (6, 230, 30, 40), (120, 120, 140, 255), ("<", "c"))
    u.item(14, 20, (20, 180, 440, 22))

    # 15 reward cards: 1 panel, 2-7 the six cards, 9 coins, 10 info, 11 close, 15 card turning.
    u.panel(15, 1, (40, 30, 400, 260), (50, 40, 70, 255))
    for i in range(6):
        u.item(15, 2 + i, (60 + (i % 3) * 125, 60 + (i // 3) * 100, 90, 90))
    u.item(15, 9, (60, 262, 120, 22))
    u.item(15, 10, (190, 262, 160, 22))
    u.item(15, 11, (380, 260, 50, 26))
    turn = u.anim()
    turn.action([(90 - 20 * k, 90, hue(0.15, 0.6)) for k in range(4)] + [(10 + 20 * k, 90, hue(0.15, 0.3)) for k in range(4)],
                loop=False, ticks=2)
    u.item(15, 15, (60, 60, 90, 90), turn)
    return u


def write_images():
    for name in ("border_lu", "border_lb", "border_rb"):
        plate(name, (12, 12), (255, 210, 120, 255), shape="disc")
    plate("arrow", (12, 12), (255, 210, 120, 255))
    for i in range(4, 7):
        plate("jb%d" % i, (24, 24), hue(0.1 + (i - 3) * 0.25), shape="disc")
    plate("backdrop", (180, 120), (90, 60, 40, 255), "Tower Defence", font_size=18)
    plate("langback", (480, 320), (40, 40, 60, 255))
    plate("langbutton", (110, 38), (70, 90, 160, 255))
    os.makedirs(os.path.join(ROOT, "card"), exist_ok=True)
    for i in range(len(CARDS)):  # card/<icon number>, then the empty draw and the gold reward
        plate("card/%d" % (i + 1), (40, 50), hue(i / len(CARDS), 0.6, 0.8), str(i + 1), font_size=18)
    plate("card/21", (40, 50), (110, 110, 110, 255), "-100", font_size=12)
    plate("card/22", (40, 50), (230, 180, 0, 255), "G", font_size=18)
    # The win screen's face-down card and the card type badges 1..3.
    plate("card/back", (40, 50), (40, 60, 140, 255), "?", font_size=18)
    for n in (1, 2, 3):
        plate("card/type%d" % n, (18, 18), hue(0.3 * n, 0.9, 0.7), str(n), shape="disc", font_size=12)


def main():
    u = build()
    form, uires = u.pack()
    u.sheet.image().save(os.path.join(ROOT, "ui.png"))
    for lang in LANGS:
        with open(os.path.join(ROOT, lang, "uiform.bin"), "wb") as f:
            f.write(form)
        with open(os.path.join(ROOT, lang, "uires.bin"), "wb") as f:
            f.write(uires)
    write_images()


if __name__ == "__main__":
    main()
