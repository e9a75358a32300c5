#!/usr/bin/python3
"""Writes the placeholder images of the menu widgets under src/main/assets/bin_480: the dialog
bubble corners and arrow (app.ui.menu.MenuManager) and the toast icons jb4..jb6
(app.ui.menu.ToastHelper). Run from the project root: /usr/bin/python3 tools/gen_ui.py
"""
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from gen_engine import ROOT, hue, plate


def write_images():
    for name in ("border_lu", "border_lb", "border_rb"):
        plate(name, (12, 12), (255, 210, 120, 255), shape="disc")
    plate("arrow", (12, 12), (255, 210, 120, 255))
    for i in range(4, 7):
        plate("jb%d" % i, (24, 24), hue(0.1 + (i - 3) * 0.25), shape="disc")


if __name__ == "__main__":
    write_images()
