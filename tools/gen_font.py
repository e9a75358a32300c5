#!/usr/bin/python3
"""Renders the fonts from fonts the machine has: bin_480/<Lang>/font.bin for app.font2.BitmapFont,
with a glyph for every character of that language's texts (its text_*.prop and the strings that
tools/gen_data.py writes), and the glyph strips that GameUtil.initDigits and FontAtlas.loadFonts
cut: num (0-9, '=', '*'), goldnum (0-9, coin), bigabc, big_abc and small_abc (A-Z).
Run from the project root after tools/gen_data.py: /usr/bin/python3 tools/gen_font.py

font.bin is the proportional layout: byte 0, byte height, short count, the codes sorted as signed
shorts, then per glyph a short width and height rows of 2 bytes, leftmost pixel in the high bit.
"""
import os
import struct
import sys

from PIL import Image, ImageDraw, ImageFont

sys.path.insert(0, os.path.dirname(__file__))
import gen_data  # noqa: E402

ASSETS = "src/main/assets/bin_480"
CJK = "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc"
FACES = {1: 2, 2: 0, 3: 0}  # ttc face per language: 2 Simplified Chinese, 0 Japanese
PROPS = {1: "text_ch_android.prop", 2: "text_en_android.prop", 3: "text_ja_android.prop"}
HEIGHT = 16  # cell height; widths stay within 16 (two bytes a row)
SIZE, TOP = 14, -6  # pixel size and drawing offset that fit the CJK glyphs into the cell
LATIN = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"


def characters(lang):
    with open(os.path.join(ASSETS, PROPS[lang]), "rb") as f:
        text = f.read().decode("gbk")
    chars = set(map(chr, range(32, 127))) | set(text) | set("".join(gen_data.texts(lang)))
    return sorted(c for c in chars if c >= " ")


def font_bin(lang):
    font = ImageFont.truetype(CJK, SIZE, index=FACES[lang])
    chars = sorted(characters(lang), key=lambda c: struct.unpack(">h", struct.pack(">H", ord(c)))[0])
    out = bytearray(struct.pack(">bbh", 0, HEIGHT, len(chars)))
    out += b"".join(struct.pack(">H", ord(c)) for c in chars)
    for c in chars:
        width = max(1, min(HEIGHT, round(font.getlength(c))))
        image = Image.new("L", (HEIGHT, HEIGHT), 0)
        ImageDraw.Draw(image).text((0, TOP), c, font=font, fill=255)
        out += struct.pack(">h", width)
        for y in range(HEIGHT):
            bits = sum(1 << (15 - x) for x in range(width) if image.getpixel((x, y)) >= 110)
            out += struct.pack(">H", bits)
    return out


def strip(name, chars, cell, fill):
    """One row of equal cells, each glyph centred on a common baseline, in its colour with a dark
    outline."""
    w, h = cell
    size = h
    while True:
        font = ImageFont.truetype(LATIN, size)
        boxes = [font.getbbox(c, stroke_width=1) for c in chars]
        top, bottom = min(b[1] for b in boxes), max(b[3] for b in boxes)
        if all(b[2] - b[0] <= w for b in boxes) and bottom - top <= h:
            break
        size -= 1
    image = Image.new("RGBA", (w * len(chars), h), (0, 0, 0, 0))
    draw = ImageDraw.Draw(image)
    for i, (c, b) in enumerate(zip(chars, boxes)):
        x = i * w + (w - (b[2] - b[0])) // 2 - b[0]
        y = (h - (bottom - top)) // 2 - top
        draw.text((x, y), c, font=font, fill=fill, stroke_width=1, stroke_fill=(0x44, 0x44, 0x44, 255))
    image.save(os.path.join(ASSETS, name + ".png"))


def main():
    for lang, folder in gen_data.LANGUAGES.items():
        with open(os.path.join(ASSETS, folder, "font.bin"), "wb") as f:
            f.write(font_bin(lang))
    letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    strip("num", "0123456789=*", (14, 20), (255, 255, 255, 255))
    strip("goldnum", "0123456789\u25cf", (11, 15), (0xFF, 0xD2, 0x00, 255))  # digits, then a coin
    strip("bigabc", letters, (16, 20), (0xFF, 0xE4, 0x5F, 255))
    strip("big_abc", letters, (14, 18), (0x9F, 0xE8, 0x70, 255))
    strip("small_abc", letters, (10, 13), (255, 255, 255, 255))


if __name__ == "__main__":
    main()
