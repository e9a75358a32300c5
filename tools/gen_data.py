#!/usr/bin/python3
"""Writes the data files of each language under src/main/assets/bin_480/<Lang>/, in the layouts
that app.resource.GameDataLoader and app.data.AchievementData read (big-endian, strings in
DataOutputStream UTF): config.bin, scenes.bin, keyArray.bin, string.bin, choice.bin, CSS.bin and
data.bin. Run from the project root: /usr/bin/python3 tools/gen_data.py

The levels here only load: each scene holds a few plain rows. Paths, rosters and waves go into
CLASSES and scene_rows() below.
"""
import os
import struct

LANGUAGES = {1: "Chinese", 2: "English", 3: "Japanese"}  # TextResources.language
LEVELS = 12
ANIMATION_COUNT = 100  # animation ids 0..99
SPRITE_COUNT = 8       # LevelData.backgrounds
CHOICE_COUNT = 8       # GameDataLoader.sprites
# Animation ids of the dialog icons (GameDataLoader.unitWidth, baseWidth, baseHeight, baseDepth).
ICONS = (83, 62, -1, -1)
ROW_LENGTH = 29        # shorts per scene row; towers read up to attribute 28

# Classes, indexed by the scene rows' attribute 0: (animation id, kind). Kinds: 2 spawner,
# 3 build bar, 4 cost table, 10/11/60 enemies, 20/22-25/27/28 towers, 61 house.
CLASSES = [
    (0, 3),
    (0, 4),
    (1, 2),
    (3, 61),
    (20, 20),
    (10, 10),
]


def scene_rows(level):
    """The scene entries of a level: class, flags (4 = always active), x and y."""
    def row(cls, x=0, y=0):
        r = [0] * ROW_LENGTH
        r[0], r[2], r[5], r[8], r[9] = cls, 4, -1, x, y
        return r
    return [row(0), row(1), row(2), row(3, 440, 160)]


class Out:
    def __init__(self):
        self.data = bytearray()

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


TUTORIAL = [
    ("点击空的建造点。", "Tap an empty build spot.", "空いている建設地をタップしよう。"),
    ("从建造栏中选择一座防御塔。", "Pick a tower from the build bar.", "建設バーからタワーを選ぼう。"),
    ("防御塔会攻击范围内的僵尸。", "Towers shoot the zombies in range.", "タワーは範囲内のゾンビを攻撃する。"),
    ("点击防御塔可以升级或出售。", "Tap a tower to upgrade or sell it.", "タワーをタップすると強化・売却できる。"),
    ("战斗中可以使用商店买来的卡片。", "Use the cards from the shop in battle.", "ショップで買ったカードを戦闘で使おう。"),
    ("保护好每一座房屋！", "Keep every house safe!", "すべての家を守り抜こう！"),
]

# Achievements: (id, step, type, target in steps, reward), then (name, message) per language.
# Target 0 leaves one untracked: the game sets it when it is reached.
ACHIEVEMENTS = [
    ((1, 10, 10, 10, 10), ("僵尸猎人", "消灭100个僵尸。"), ("Zombie Hunter", "Defeat 100 zombies."), ("ゾンビハンター", "ゾンビを100体倒す。")),
    ((2, 100, 20, 10, 30), ("僵尸杀手", "消灭1000个僵尸。"), ("Zombie Slayer", "Defeat 1000 zombies."), ("ゾンビスレイヤー", "ゾンビを1000体倒す。")),
    ((3, 500, 30, 10, 50), ("僵尸克星", "消灭5000个僵尸。"), ("Zombie Nemesis", "Defeat 5000 zombies."), ("ゾンビの天敵", "ゾンビを5000体倒す。")),
    ((4, 5, 10, 10, 10), ("建筑师", "建造50座防御塔。"), ("Builder", "Build 50 towers."), ("建築家", "タワーを50基建てる。")),
    ((5, 1, 10, 10, 10), ("胜利者", "赢得10场战斗。"), ("Victor", "Win 10 battles."), ("勝利者", "戦闘に10回勝つ。")),
    ((6, 1, 20, 1, 20), ("建筑大师", "将一座防御塔升到最高级。"), ("Master Builder", "Upgrade a tower to its top level."), ("建築の達人", "タワーを最高レベルまで強化する。")),
    ((7, 10, 20, 10, 20), ("神射手", "一击消灭100个僵尸。"), ("Sharpshooter", "Defeat 100 zombies with one hit each."), ("名射手", "一撃でゾンビを100体倒す。")),
    ((8, 10, 20, 10, 20), ("用毒高手", "用毒消灭100个僵尸。"), ("Poisoner", "Defeat 100 zombies with poison."), ("毒使い", "毒でゾンビを100体倒す。")),
    ((9, 2, 10, 10, 10), ("卡片玩家", "在战斗中使用20张卡片。"), ("Card Player", "Use 20 cards in battle."), ("カード使い", "戦闘でカードを20枚使う。")),
    ((10, 1000, 20, 10, 20), ("财务官", "在战斗中收集10000金币。"), ("Treasurer", "Collect 10000 gold in battle."), ("会計係", "戦闘で金貨を10000枚集める。")),
    ((11, 5, 10, 10, 10), ("收藏家", "拥有50张卡片。"), ("Collector", "Own 50 cards."), ("コレクター", "カードを50枚持つ。")),
    ((12, 1, 10, 0, 10), ("完美无瑕", "以三星通过一关。"), ("Flawless", "Win a level with three stars."), ("パーフェクト", "星3つでステージをクリアする。")),
    ((13, 2, 10, 10, 5), ("回收者", "出售20座防御塔。"), ("Recycler", "Sell 20 towers."), ("リサイクル", "タワーを20基売る。")),
    ((14, 1, 30, 0, 50), ("完美主义者", "以三星通过所有关卡。"), ("Perfectionist", "Win every level with three stars."), ("完璧主義者", "すべてのステージを星3つでクリアする。")),
    ((15, 1, 20, 5, 20), ("挑战者", "在挑战模式中通过5关。"), ("Challenger", "Win 5 levels in challenge mode."), ("挑戦者", "チャレンジモードで5ステージクリアする。")),
    ((16, 3, 10, 10, 10), ("幸运之手", "抽取30张奖励卡片。"), ("Lucky Hand", "Draw 30 reward cards."), ("幸運の手", "報酬カードを30枚引く。")),
    ((17, 2, 10, 10, 10), ("购物达人", "在商店购买20张卡片。"), ("Shopper", "Buy 20 cards in the shop."), ("買い物上手", "ショップでカードを20枚買う。")),
    ((18, 1, 30, 0, 50), ("救世主", "通过剧情的最后一关。"), ("Savior", "Clear the last level of the story."), ("救世主", "ストーリーの最終ステージをクリアする。")),
    ((19, 10, 20, 10, 20), ("老兵", "进行100场战斗。"), ("Veteran", "Play 100 battles."), ("ベテラン", "戦闘を100回行う。")),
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
    ((100, 1), ("减速泥浆", "一桶黏糊糊的泥浆。", "被击中的僵尸会减速。"),
     ("Slow Mud", "A bucket of sticky mud.", "Slows the zombies it hits."),
     ("スロー泥", "ねばねばの泥のバケツ。", "当たったゾンビの動きを遅くする。")),
    ((150, 2), ("冰霜风暴", "装满冰雹的云。", "冻住被击中的僵尸。"),
     ("Ice Storm", "A cloud full of hail.", "Freezes the zombies it hits."),
     ("氷の嵐", "ひょうがいっぱいの雲。", "当たったゾンビを凍らせる。")),
    ((200, 2), ("火焰雨", "三颗燃烧的种子。", "烧伤被击中的僵尸。"),
     ("Fire Rain", "Three burning seeds.", "Burns the zombies it hits."),
     ("火の雨", "燃える三つの種。", "当たったゾンビを燃やす。")),
    ((250, 3), ("毒雾", "一罐绿色的毒雾。", "让路上所有僵尸中毒。"),
     ("Poison Fog", "A jar of green fog.", "Poisons every zombie on the road."),
     ("毒の霧", "緑の霧のびん。", "道のゾンビすべてを毒にする。")),
    ((300, 3), ("雷击", "雷雨交加的天空。", "用闪电击打僵尸。"),
     ("Thunder", "A stormy sky.", "Strikes the zombies with lightning."),
     ("雷撃", "嵐の空。", "稲妻でゾンビを撃つ。")),
    ((50, 1), ("金币袋", "一袋沉甸甸的金币。", "立即获得200金币。"),
     ("Gold Bag", "A heavy bag of coins.", "Gives 200 gold at once."),
     ("金貨袋", "重い金貨の袋。", "すぐに金貨200枚を得る。")),
]

# Card effects by config id (the cards first), columns as app.combat.UnitSlot names them:
# 0 amount, 1 sprite action, 2 element, 3 -, 4 status ticks, 5 effect kind (1 gold, 50 status on
# every enemy, 16 none), 6 damage, 7 status percent, 8 strips shield, 9 copies, 10 count,
# 11 ticks of kind 50. Rows 23 and 26 are the statuses towers and projectiles give.
def zeros(rows, length):
    return [[0] * length for _ in range(rows)]


EFFECTS = zeros(27, 12)
EFFECTS[0] = [0, 0, 0, 0, 100, 16, 1, 50, 0, 1, 0, 0]
EFFECTS[1] = [0, 1, 1, 0, 60, 16, 10, 100, 0, 1, 0, 0]
EFFECTS[2] = [0, 2, 2, 0, 60, 16, 40, 20, 0, 3, 0, 0]
EFFECTS[3] = [0, 3, 0, 0, 0, 50, 0, 5, 0, 1, 0, 200]
EFFECTS[4] = [0, 4, 2, 0, 30, 16, 80, 0, 0, 1, 0, 0]
EFFECTS[5] = [200, 5, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0]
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
    for anim, kind in CLASSES:
        out.h(anim, kind).b(0).b(0).b(0)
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
    }


def texts(lang):
    """Every string the data files of a language hold."""
    return (pick(TUTORIAL, lang) + pick(TIPS, lang)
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
