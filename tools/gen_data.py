#!/usr/bin/python3
"""Writes the data files of each language under src/main/assets/bin_480/<Lang>/, in the layouts
that app.resource.GameDataLoader, app.data.AchievementData, app.game2.ScriptRunner and
app.game2.GameCanvas read (big-endian, strings in DataOutputStream UTF): config.bin, scenes.bin,
keyArray.bin, string.bin, choice.bin, CSS.bin, data.bin, script.bin, questvar.bin and gameData.bin.
Run from the project root: /usr/bin/python3 tools/gen_data.py

script.bin: i8 O; O x { i8 n; n x i8 } operand widths of the instructions by opcode;
            i8 C; C x { i8 n; n x i8 } operand widths of the conditions by code;
            i16 G; G x script group { i16 S; S x { i16 n; byte[n] conditions; i16 m; byte[m] body } };
            i16 T; T x { UTF text; i16 k; k x i16 params (position, code, value) }.
questvar.bin: i16 F; F x i16 flags; i16 V; V x i16 script variables.
gameData.bin: one wave line a level, "wait$hp-bonus%enemies|..." ended by "\r\n".
"""
import os
import struct
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from gen_engine import PATHS, build_grid  # noqa: E402

LANGUAGES = {1: "Chinese", 2: "English", 3: "Japanese"}  # TextResources.language
LEVELS = 12
ANIMATION_COUNT = 100  # animation ids 0..99
SPRITE_COUNT = 8       # LevelData.backgrounds
CHOICE_COUNT = 8       # GameDataLoader.sprites
# Animation ids of the dialog icons (GameDataLoader.unitWidth, baseWidth, baseHeight, baseDepth).
ICONS = (71, 70, 72, 73)
ROW_LENGTH = 29        # shorts per scene row; towers read up to attribute 28

# Towers by kind: build price, then per level (damage, range, fire interval, upgrade price,
# hit effect, shot speed, the kind's own two values). Kinds: 20 one shot, 22 shot that bursts
# (radius), 23 several shots (targets), 25 blow that slows (percent, ticks), 27 helps the towers
# around (damage percent, rate percent), 28 mine (ticks, gold).
TOWERS = [
    (20, 60, [(15, 85, 10, 80, 0, 10, 0, 0), (24, 110, 9, 120, 1, 11, 0, 0), (36, 130, 8, 0, 2, 12, 0, 0)]),
    (25, 80, [(10, 50, 15, 90, 3, 0, 30, 40), (16, 60, 13, 130, 4, 0, 40, 50), (25, 60, 11, 0, 5, 0, 50, 60)]),
    (22, 100, [(15, 85, 25, 120, 6, 8, 40, 0), (25, 85, 22, 160, 7, 8, 50, 0), (40, 110, 20, 0, 8, 9, 60, 0)]),
    (23, 120, [(8, 110, 20, 140, 9, 10, 2, 0), (12, 110, 18, 180, 10, 10, 3, 0), (18, 130, 15, 0, 11, 11, 4, 0)]),
    (28, 100, [(0, 50, 0, 100, 12, 0, 200, 20), (0, 50, 0, 150, 13, 0, 180, 30), (0, 50, 0, 0, 14, 0, 160, 40)]),
    (27, 150, [(0, 85, 0, 150, 15, 0, 20, 10), (0, 110, 0, 200, 16, 0, 30, 15), (0, 130, 0, 0, 17, 0, 40, 20)]),
    (20, 130, [(30, 110, 24, 150, 18, 14, 0, 0), (45, 130, 22, 190, 19, 15, 0, 0), (70, 130, 20, 0, 20, 16, 0, 0)]),
]
# The towers each level's build bar offers, as the level select previews them
# (LevelSelectScreen.levelIconIndices; icon i is TOWERS[i]).
LEVEL_TOWERS = [[0, 2], [0, 1, 2], [0, 1, 2, 3], [0, 1, 2, 3, 4], [0, 1, 2, 3, 4, 5], [0, 1, 2, 3, 4, 5, 6],
                [0, 1, 2, 3, 4, 5, 6], [0, 1, 2, 3, 4, 5, 6], [0, 1, 2, 3, 4, 6], [0, 1, 3, 4, 5, 6],
                [0, 1, 2, 4, 5], [0, 1, 2, 3, 4, 5, 6]]
SHOTS = {20: 50, 22: 51, 23: 52}  # animation of the kinds that shoot

# Enemies, by the wave letters '0'..'3': (animation, kind, target bits, hp, speed, gold, score,
# shield, least and most gold dropped).
ENEMIES = [
    (32, 10, 0x20, 40, 2, 10, 10, 0, 5, 10),
    (33, 10, 0x20, 30, 3, 8, 8, 0, 5, 10),
    (34, 11, 0x20, 220, 1, 30, 30, 40, 10, 20),
    (35, 10, 0x10, 50, 2, 12, 12, 0, 5, 10),
]
# The path obstacle: hp, gold, score, gold dropped and points dropped (least, most).
OBSTACLE = (120, 30, 20, 10, 20, 1, 3)

# Classes, indexed by the scene rows' attribute 0: (animation id, kind, target bits). Kinds:
# 2 spawner, 3 build bar, 4 cost table, 10/11/60 enemies, 20/22-25/27/28 towers, 61 house.
# Target bits: 0x20 ground, 0x10 air; a tower with 0x40 hits ground, with 0x80 air.
CLASSES = [(-1, 3, 0), (-1, 4, 0), (-1, 2, 0), (60, 61, 0)]
for k, (kind, _, levels) in enumerate(TOWERS):
    bits = {20: 0xC0, 22: 0xC0, 23: 0xC0, 25: 0x40}.get(kind, 0)
    CLASSES += [(11 + 3 * k + i, kind, bits) for i in range(3)]
CLASSES += [e[:3] for e in ENEMIES]
CLASSES += [(a, 0, 0) for a in SHOTS.values()]
CLASSES.append((63, 60, 0))
C_TOWER = 4
C_ENEMY = C_TOWER + 3 * len(TOWERS)
C_SHOT = C_ENEMY + len(ENEMIES)
C_OBSTACLE = C_SHOT + len(SHOTS)

OFF_MAP = -200  # where templates stand: they are active (flag 4) but locked (0x20) and not drawn


def centre(cell):
    return cell[0] * 32 + 16, cell[1] * 32 + 16


def obstacle_cells(level):
    """Grass cells beside the path, one or two a level."""
    grid, path, cells = build_grid(level), PATHS[level], []
    for (x1, y1), (x2, y2) in zip(path, path[1:]):
        x, y = (x1 + x2) // 2, (y1 + y2) // 2
        for dx, dy in ((0, 2), (0, -2), (2, 0), (-2, 0)):
            if 0 <= y + dy < len(grid) and 0 <= x + dx < len(grid[0]) and grid[y + dy][x + dx] == 5:
                cells.append((x + dx, y + dy))
                break
    return cells[:1 + level % 2]


def scene_rows(level):
    """The scene entries of a level: the build bar, the cost table, the spawner, the house, the
    templates of the towers, enemies and shots, then the obstacles."""
    def row(cls, flags, xy=(OFF_MAP, OFF_MAP), attrs=(), group=-1):
        r = [0] * ROW_LENGTH
        x, y = xy
        r[0], r[2], r[5], r[8], r[9] = cls, flags, group, x, y
        r[10:14] = [x - 16, y - 16, x + 16, y + 16]
        r[15:15 + len(attrs)] = attrs
        return r
    bar = []
    for k in LEVEL_TOWERS[level]:
        bar += [C_TOWER + 3 * k, TOWERS[k][1]]
    gold = 300 + 25 * level
    rows = [row(0, 4, attrs=bar), row(1, 4, attrs=(gold, 10, gold - 50, 6, gold - 100, 3)),
            row(2, 4, attrs=range(C_ENEMY, C_ENEMY + len(ENEMIES))),
            row(3, 4 | 8, centre(PATHS[level][-1]), group=0 if level == 0 else -1)]
    for k, (kind, _, levels) in enumerate(TOWERS):
        for i, (dmg, rng, rate, up, effect, speed, a, b) in enumerate(levels):
            shot = C_SHOT + list(SHOTS).index(kind) if kind in SHOTS else -1
            target = C_TOWER + 3 * k + i + 1 if i < 2 else -1
            rows.append(row(C_TOWER + 3 * k + i, 4 | 0x20, attrs=(dmg, rng, rate, up, target, shot, effect, speed, a, b)))
    for e in ENEMIES:
        rows.append(row(C_ENEMY + ENEMIES.index(e), 4 | 0x20, attrs=e[3:]))
    for k in range(len(SHOTS)):
        rows.append(row(C_SHOT + k, 0, (0, 0)))
    for cell in obstacle_cells(level):
        rows.append(row(C_OBSTACLE, 4 | 8, centre(cell), OBSTACLE))
    return rows


def wave_line(level):
    """Waves of a level: ticks to wait, hp bonus in percent, then the enemies by letter."""
    waves = []
    for w in range(3 + level // 2):
        seq = "0" * (4 + w + level // 3)
        if w >= 1:
            seq += "1" * w
        if level >= 2:
            seq += "3" * (level // 2)
        if w == 2 + level // 2 and level >= 1:
            seq += "2" * (1 + level // 4)
        waves.append("%d$%d%%%s" % (200 if level == 0 and w == 0 else 100, 10 * w + 5 * level, seq))
    return "|".join(waves) + "\r\n"


class Out:
    def __init__(self, data=None):
        self.data = data or bytearray()

    def b(self, v):
        self.data += struct.pack(">b", v)
        return self

    def h(self, *vs):
        for v in vs:
            self.data += struct.pack(">h", v)
        return self

    def i(self, *vs):
        for v in vs:
            self.data += struct.pack(">i", v)
        return self

    def utf(self, s):
        assert "\0" not in s and all(ord(c) < 0x10000 for c in s)
        raw = s.encode("utf-8")
        self.data += struct.pack(">H", len(raw)) + raw
        return self


def pick(texts, lang):
    """texts holds (Chinese, English, Japanese) tuples."""
    return [t[lang - 1] for t in texts]


# The tutorial hints of level 0, one for each tap InputState.tutorialPlaces asks for in turn.
TUTORIAL = [
    ("从建造栏中选择一座防御塔。", "Pick a tower from the build bar.", "建設バーからタワーを選ぼう。"),
    ("点击空的建造点来建造它。", "Tap an empty build spot to build it.", "空いている建設地をタップして建てよう。"),
    ("点击防御塔打开它的菜单。", "Tap your tower to open its menu.", "タワーをタップしてメニューを開こう。"),
    ("点击菜单上方升级防御塔。", "Tap the top of the menu to upgrade it.", "メニューの上をタップして強化しよう。"),
    ("在这里再建一座。", "Build another one here.", "ここにもう一つ建てよう。"),
    ("再建一座，保护好每一座房屋！", "And one more. Keep every house safe!", "もう一つ。すべての家を守り抜こう！"),
]

# Scripts (ScriptRunner): the operand widths in bytes of the instructions 10 dialog (type, actor,
# icon place, icon action + 1, text), 16 set (what, mode, value), 26 wait (ticks) and 27 tap
# prompt (step), and of the conditions 0 flag, 2 variable (index, operator, value), 3 option
# (text), 5 key (-, key), 6 actor value (actor, slot, operator, value), 7 task (actor, task, which),
# 8 touching (actor, actor, not) and 9 choice (choice, value).
OPERANDS = [()] * 28
OPERANDS[10], OPERANDS[16], OPERANDS[26], OPERANDS[27] = (1, 2, 1, 1, 2), (1, 1, 2), (2,), (1,)
CONDITIONS = [(2, 1, 2), (), (2, 1, 2), (2,), (), (1, 2), (2, 1, 1, 2), (2, 2, 1), (2, 2, 1), (2, 2)]
SCRIPT_TEXTS = [
    ("僵尸沿着道路来了！在路边建造防御塔挡住它们。",
     "Zombies are coming down the road! Build towers beside it to stop them.",
     "ゾンビが道をやって来る！道のそばにタワーを建てて止めよう。"),
]


def script_bin(lang):
    """Group 0, on the house of level 0: once (variable 1 is 0) it sets variable 1, shows the
    greeting and starts the tap prompts of the tutorial."""
    out = Out()
    for table in (OPERANDS, CONDITIONS):
        out.b(len(table))
        for widths in table:
            out.b(len(widths))
            for w in widths:
                out.b(w)
    conditions = struct.pack(">bbbhbh", 0, 1, 2, 1, 0, 0)
    body = struct.pack(">b", 3) + struct.pack(">bbbh", 16, 1, 1, 1)
    body += struct.pack(">bbhbbh", 10, 0, 3, 0, 1, 0) + struct.pack(">bb", 27, 0)
    out.h(1).h(1).h(len(conditions))
    out.data += conditions
    out.h(len(body))
    out.data += body
    out.h(len(SCRIPT_TEXTS))
    for t in pick(SCRIPT_TEXTS, lang):
        out.utf(t).h(0)
    return out

# Achievements: (id, step, type, target in steps, reward), then (name, message) per language.
# Target 0 leaves one untracked: the game sets it when it is reached. Only the ids the game counts
# or sets are listed.
ACHIEVEMENTS = [
    ((1, 10, 10, 10, 10), ("僵尸猎人", "消灭100个僵尸。"), ("Zombie Hunter", "Defeat 100 zombies."), ("ゾンビハンター", "ゾンビを100体倒す。")),
    ((5, 1, 10, 10, 10), ("纪录破坏者", "赢得胜利并刷新关卡最高分10次。"), ("Record Breaker", "Beat a level's best score with a win 10 times."), ("記録破り", "勝利でステージの最高記録を10回更新する。")),
    ((6, 1, 20, 1, 20), ("建筑大师", "将一座防御塔升到最高级。"), ("Master Builder", "Upgrade a tower to its top level."), ("建築の達人", "タワーを最高レベルまで強化する。")),
    ((7, 10, 20, 10, 20), ("卡片大师", "用卡片消灭100个僵尸。"), ("Card Master", "Defeat 100 zombies with cards."), ("カードの達人", "カードでゾンビを100体倒す。")),
    ((8, 10, 20, 10, 20), ("用毒高手", "用毒消灭100个僵尸。"), ("Poisoner", "Defeat 100 zombies with poison."), ("毒使い", "毒でゾンビを100体倒す。")),
    ((12, 1, 10, 0, 10), ("完美无瑕", "以三星通过一关。"), ("Flawless", "Win a level with three stars."), ("パーフェクト", "星3つでステージをクリアする。")),
    ((14, 1, 30, 0, 50), ("完美主义者", "以三星通过所有关卡。"), ("Perfectionist", "Win every level with three stars."), ("完璧主義者", "すべてのステージを星3つでクリアする。")),
    ((18, 1, 30, 0, 50), ("救世主", "通过剧情的最后一关。"), ("Savior", "Clear the last level of the story."), ("救世主", "ストーリーの最終ステージをクリアする。")),
]

TIPS = [
    ("提示：放在路口转角的防御塔能攻击更久。", "Tip: towers at path corners hit zombies for longer.", "ヒント：道の曲がり角のタワーは長く攻撃できる。"),
    ("提示：一座强力的塔往往胜过两座弱塔。", "Tip: one strong tower often beats two weak ones.", "ヒント：弱いタワー2基より強いタワー1基。"),
    ("提示：出售防御塔可返还一半花费。", "Tip: selling a tower gives back half its cost.", "ヒント：タワーを売ると費用の半分が戻る。"),
    ("提示：商店里的卡片能扭转战局。", "Tip: cards from the shop can turn a battle around.", "ヒント：ショップのカードで戦況を変えられる。"),
]

# Cards: (price, type badge 1..3), then (name, material, effect) per language. The icon number is
# the card id + 1.
CARDS = [
    ((100, 1), ("毒雾", "一罐绿色的毒雾。", "让被击中的僵尸中毒。"),
     ("Poison Fog", "A jar of green fog.", "Poisons the zombies it hits."),
     ("毒の霧", "緑の霧のびん。", "当たったゾンビを毒にする。")),
    ((150, 2), ("冰霜风暴", "装满冰雹的云。", "冻住被击中的僵尸。"),
     ("Ice Storm", "A cloud full of hail.", "Freezes the zombies it hits."),
     ("氷の嵐", "ひょうがいっぱいの雲。", "当たったゾンビを凍らせる。")),
    ((200, 2), ("火焰雨", "三颗燃烧的种子。", "烧伤被击中的僵尸，燃烧的僵尸走得更慢。"),
     ("Fire Rain", "Three burning seeds.", "Burns the zombies it hits; burning zombies walk slower."),
     ("火の雨", "燃える三つの種。", "当たったゾンビを燃やす。燃えるゾンビは歩みが遅くなる。")),
    ((250, 3), ("减速泥浆", "一桶黏糊糊的泥浆。", "让路上所有僵尸减速。"),
     ("Slow Mud", "A bucket of sticky mud.", "Slows every zombie on the road."),
     ("スロー泥", "ねばねばの泥のバケツ。", "道のゾンビすべての動きを遅くする。")),
    ((300, 3), ("雷击", "雷雨交加的天空。", "用闪电击打僵尸，让它们停下片刻。"),
     ("Thunder", "A stormy sky.", "Strikes the zombies with lightning, which stops them for a moment."),
     ("雷撃", "嵐の空。", "稲妻でゾンビを撃ち、しばらく止める。")),
    ((50, 1), ("金币袋", "一袋沉甸甸的金币。", "立即获得200金币。"),
     ("Gold Bag", "A heavy bag of coins.", "Gives 200 gold at once."),
     ("金貨袋", "重い金貨の袋。", "すぐに金貨200枚を得る。")),
    # The timed effects, one for each effect kind 3..9, 12, 13 (see BUFFS).
    ((120, 1), ("鹰眼", "一副铜望远镜。", "30秒内，单发塔每5发就有1发造成双倍伤害。"),
     ("Hawk Eye", "A brass spyglass.", "For 30 s one shot in 5 of the single-shot towers hits twice as hard."),
     ("鷹の目", "真鍮の望遠鏡。", "30秒間、単発タワーの5発に1発が2倍のダメージ。")),
    ((150, 2), ("锋利箭头", "一捆磨尖的箭头。", "30秒内，多发塔的伤害提高50%。"),
     ("Sharp Tips", "A bundle of honed arrowheads.", "For 30 s the multi-shot towers deal 50% more damage."),
     ("鋭い矢じり", "研いだ矢じりの束。", "30秒間、連射タワーのダメージが50%上がる。")),
    ((150, 2), ("尖刺锤", "布满尖刺的锤头。", "30秒内，重击塔的攻击会让僵尸流血。"),
     ("Spiked Hammer", "A hammer head full of spikes.", "For 30 s the blows of the hammer towers make the zombies bleed."),
     ("トゲのハンマー", "トゲだらけのハンマー。", "30秒間、打撃タワーの攻撃でゾンビが出血する。")),
    ((180, 2), ("多重瞄准", "一只机械瞄准镜。", "30秒内，多发塔多瞄准2个僵尸。"),
     ("Multi Sight", "A clockwork sight.", "For 30 s the multi-shot towers aim at 2 more zombies."),
     ("マルチ照準", "ぜんまい仕掛けの照準器。", "30秒間、連射タワーが2体多く狙う。")),
    ((200, 3), ("战鼓", "一面响亮的战鼓。", "30秒内，只要建过支援塔，支援塔范围外的塔伤害提高50%。"),
     ("War Drum", "A loud war drum.", "For 30 s, once a helper tower is built, every tower out of a helper's reach deals 50% more damage."),
     ("戦太鼓", "大きな音の戦太鼓。", "30秒間、支援タワーを建てていれば、支援タワーの範囲外のタワーのダメージが50%上がる。")),
    ((150, 2), ("毒粉", "一袋绿色的粉末。", "30秒内，爆炸塔的爆炸会让僵尸中毒。"),
     ("Toxic Powder", "A sack of green powder.", "For 30 s the blasts of the burst towers poison the zombies."),
     ("毒の粉", "緑の粉の袋。", "30秒間、爆発タワーの爆発がゾンビを毒にする。")),
    ((120, 1), ("幸运金块", "一块闪亮的金块。", "30秒内，金矿的产量翻倍。"),
     ("Lucky Nugget", "A shiny nugget.", "For 30 s the gold mines pay double."),
     ("幸運の金塊", "光る金塊。", "30秒間、金鉱の産出が2倍になる。")),
    ((250, 3), ("怒火", "一瓶红色药水。", "30秒内，塔的所有攻击的伤害提高一半。"),
     ("Fury", "A flask of red potion.", "For 30 s every hit of the towers deals half as much again."),
     ("怒り", "赤い薬のびん。", "30秒間、タワーのすべての攻撃のダメージが1.5倍になる。")),
    ((300, 3), ("死神之镰", "一把冰冷的镰刀。", "30秒内，塔的射击有10%的几率直接消灭僵尸（带护盾的僵尸除外）。"),
     ("Reaper", "A cold scythe.", "For 30 s a tower's shot has a 10% chance to slay a zombie outright (not the shielded kind)."),
     ("死神の鎌", "冷たい鎌。", "30秒間、タワーの射撃が10%の確率でゾンビを倒す（盾を持つゾンビを除く）。")),
]

# Card effects by config id (the cards first), columns as app.combat.UnitSlot names them:
# 0 amount, 1 sprite action, 2 element, 3 -, 4 status ticks, 5 effect kind (1 gold, 3..9, 12, 13
# timed effects, 50 status on every enemy, 16 none), 6 damage, 7 status percent, 8 strips shield,
# 9 copies, 10 icon number (the cards'), 11 ticks of kind 50 and of the timed effects. Rows 23 and
# 26 are the statuses towers and projectiles give.
def zeros(rows, length):
    return [[0] * length for _ in range(rows)]


EFFECTS = zeros(27, 12)
EFFECTS[0] = [0, 0, 0, 0, 100, 16, 1, 50, 0, 1, 0, 0]
EFFECTS[1] = [0, 1, 2, 0, 60, 16, 10, 100, 0, 1, 0, 0]
EFFECTS[2] = [0, 2, 1, 0, 60, 16, 40, 20, 0, 3, 0, 0]
EFFECTS[3] = [0, 3, 0, 0, 0, 50, 0, 30, 0, 1, 0, 200]
EFFECTS[4] = [0, 4, 2, 0, 30, 16, 80, 0, 0, 1, 0, 0]
EFFECTS[5] = [200, 5, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0]
# The timed effects of cards 6..14: (effect kind, amount) as app.game2.GameCanvas reads them.
BUFFS = [(3, 4), (4, 50), (5, 0), (6, 2), (7, 0), (8, 0), (9, 0), (12, 0), (13, 10)]
for k, (kind, amount) in enumerate(BUFFS):
    EFFECTS[6 + k] = [amount, 6 + k, 0, 0, 0, kind, 0, 0, 0, 1, 0, 600]
for k in range(len(CARDS)):
    EFFECTS[k][10] = k + 1
EFFECTS[23] = [0, 0, 0, 0, 60, 0, 0, 50, 0, 0, 0, 0]
EFFECTS[26] = [0, 0, 0, 0, 60, 0, 0, 50, 0, 0, 0, 0]
PINNED = [4]  # effects drawn at the screen centre

POOLS = [[35], [0, 5, 35, 34], [0, 1, 5, 35], [1, 2, 35, 34], [2, 3, 35], [3, 4, 35], [4, 5, 35]]


def shorts(out, table):
    out.h(len(table))
    for r in table:
        out.h(len(r), *r)


def strings(out, table):
    out.h(len(table))
    for r in table:
        out.h(len(r))
        for s in r:
            out.utf(s)


def data_bin(lang):
    pinned = zeros(len(EFFECTS), 12)
    for p in PINNED:
        pinned[p][11] = 1
    card_stats = zeros(len(CARDS), 11)
    card_flags = zeros(len(CARDS), 11)
    for i, c in enumerate(CARDS):
        card_stats[i][6], card_stats[i][10] = c[0][0], i + 1
        card_flags[i][10] = c[0][1]
    gold = zeros(12, 4)  # pick k (1..6) draws 50k..100k gold
    for k in range(1, 7):
        gold[k + 5][1], gold[k + 5][3] = 50 * k, 100 * k
    bonus = zeros(13, 2)
    bonus[12][1] = 50
    big_drop = zeros(5, 2)
    big_drop[2][1] = big_drop[4][1] = 20
    out = Out()
    for table in ([a[0] for a in ACHIEVEMENTS], EFFECTS, pinned, card_stats, card_flags, POOLS, gold,
                  [list(range(len(CARDS)))], bonus, big_drop):
        shorts(out, table)
    strings(out, [a[lang] for a in ACHIEVEMENTS])
    strings(out, [[str(i), t] for i, t in enumerate(pick(TIPS, lang))])
    strings(out, [c[lang] for c in CARDS])
    return out


def tables(parts):
    """A short count, count + 1 int offsets from the end of this header, then the parts."""
    out = Out().h(len(parts))
    pos = 0
    for p in parts:
        out.i(pos)
        pos += len(p.data)
    out.i(pos)
    for p in parts:
        out.data += p.data
    return out


def scene(level):
    """String table 1 (the tutorial hints) for level 0, table 0 for the others; keyArray variant
    0; seed and scale 0; then the rows and their byte offsets."""
    rows = scene_rows(level)
    out = Out().h(1 if level == 0 else 0, 0).i(0).h(0, len(rows))
    for k in range(len(rows) + 1):
        out.i(2 * ROW_LENGTH * k)
    for r in rows:
        out.h(*r)
    return out.b(0)  # no frame groups


def config(scene_offsets):
    out = Out().b(LEVELS).i(*scene_offsets).h(*ICONS).h(ANIMATION_COUNT, SPRITE_COUNT, CHOICE_COUNT)
    for level in range(LEVELS):
        out.h(ANIMATION_COUNT, *range(ANIMATION_COUNT))
    out.b(len(CLASSES))
    for anim, kind, bits in CLASSES:
        out.h(anim, kind).b(0).b(bits - 256 if bits > 127 else bits).b(0)
    return out


def build_language(lang):
    """The files of one language, by name."""
    scenes = Out()
    offsets = []
    for level in range(LEVELS):
        offsets.append(len(scenes.data))
        scenes.data += scene(level).data
    offsets.append(len(scenes.data))
    choice = Out().h(1).i(0, 0).h(0).utf("").h(0)
    css = Out().h(len(CLASSES))
    for _ in CLASSES:
        css.h(0, 0, 0)
    tutorial = Out().h(len(TUTORIAL))
    for s in pick(TUTORIAL, lang):
        tutorial.utf(s)
    return {
        "config.bin": config(offsets),
        "scenes.bin": scenes,
        "keyArray.bin": tables([Out().h(1, 1).i(0, 0, 0, 0)]),
        "string.bin": tables([Out().h(0), tutorial]),
        "choice.bin": choice,
        "CSS.bin": css,
        "data.bin": data_bin(lang),
        "script.bin": script_bin(lang),
        "questvar.bin": Out().h(8, *[0] * 8).h(8, *[0] * 8),
        "gameData.bin": Out(bytearray("".join(wave_line(v) for v in range(LEVELS)).encode("ascii"))),
    }


def texts(lang):
    """Every string the data files of a language hold."""
    return (pick(TUTORIAL, lang) + pick(SCRIPT_TEXTS, lang) + pick(TIPS, lang)
            + [s for a in ACHIEVEMENTS for s in a[lang]] + [s for c in CARDS for s in c[lang]])


def main():
    for lang, folder in LANGUAGES.items():
        path = os.path.join("src/main/assets/bin_480", folder)
        os.makedirs(path, exist_ok=True)
        for name, out in build_language(lang).items():
            with open(os.path.join(path, name), "wb") as f:
                f.write(out.data)


if __name__ == "__main__":
    main()
