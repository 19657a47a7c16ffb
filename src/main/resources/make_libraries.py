#!/usr/bin/env python3
"""Writes the sprite/font libraries /s, /fn, /menu, /d, /host, /mob, /qst and /help.

Run from anywhere: python3 make_libraries.py  (the files are written next to this script).

Library container (read by GameCanvas2.loadLibrary), little-endian:
    u16 count                 number of entries + 1 (the last index is never read)
    u32 offset[count]         offset[i] = start of entry i in the data, offset[count-1] = end
    entry data, back to back
Entry (read by BitmapFont.load): a sequence of 16-bit little-endian words. Offsets are
signed; a colour 0xRRGGBB is two words, low word first.
    modules:    count, then per module: width, height, colour(2 words)
    frames:     count, then per frame: n, then n x (module, x, y, flags)
                (x, y = module's top-left relative to the frame origin; flags bit0 flip x, bit1 flip y)
    animations: count, then per animation: n, then n x (frame, duration ms)
    glyphs:     count, then one advance width per char-map character; space width; glyph height
    palettes:   count, then per palette: colour(2 words)
Every section is present (count 0 when unused). Art is a placeholder: plain rectangles.
"""

import math
import os
import struct

OUT = os.path.dirname(os.path.abspath(__file__))


class Sprite:
    def __init__(self):
        self.modules = []   # (w, h, colour)
        self.frames = []    # list of [(module, x, y, flags)]
        self.anims = []     # list of [(frame, ms)]
        self.glyphs = []    # advance widths
        self.space = 0
        self.height = 0
        self.palettes = []

    def module(self, w, h, colour):
        key = (w, h, colour)
        if key not in self.modules:
            self.modules.append(key)
        return self.modules.index(key)

    def frame(self, index, rects):
        """rects: (x, y, w, h, colour) relative to the frame origin."""
        while len(self.frames) <= index:
            self.frames.append([])
        self.frames[index] = [(self.module(w, h, c), x, y, 0) for (x, y, w, h, c) in rects]

    def anim(self, index, steps):
        while len(self.anims) <= index:
            self.anims.append([])
        self.anims[index] = list(steps)

    def pad_frames(self, count):
        while len(self.frames) < count:
            self.frames.append([])

    def pack(self):
        w = []
        def colour(c):
            w.extend((c & 0xFFFF, c >> 16))
        w.append(len(self.modules))
        for (mw, mh, c) in self.modules:
            w.extend((mw, mh))
            colour(c)
        w.append(len(self.frames))
        for f in self.frames:
            w.append(len(f))
            for (m, x, y, fl) in f:
                w.extend((m, x & 0xFFFF, y & 0xFFFF, fl))
        w.append(len(self.anims))
        for a in self.anims:
            w.append(len(a))
            for (fr, ms) in a:
                w.extend((fr, ms))
        w.append(len(self.glyphs))
        w.extend(self.glyphs)
        w.extend((self.space, self.height))
        w.append(len(self.palettes))
        for c in self.palettes:
            colour(c)
        return struct.pack('<%dH' % len(w), *w)


def write_library(name, entries):
    datas = [e.pack() if e is not None else b'' for e in entries]
    count = len(datas) + 1
    offsets = [0]
    for d in datas:
        offsets.append(offsets[-1] + len(d))
    blob = struct.pack('<H', count) + struct.pack('<%dI' % count, *offsets) + b''.join(datas)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(blob)
    print('%-5s %d entries, %d bytes' % (name, len(datas), len(blob)))


# ---- colours ----
BLACK = 0x000000
WHITE = 0xFFFFFF
NAVY = 0x101040
DARK = 0x181830
PANEL_DARK = 0x203070
PANEL_SEL = 0x3050C0
PANEL_LIGHT = 0xE8E8F8
FLASH = 0xA0B0FF
YELLOW = 0xFFE040
GOLD = 0xC09020
WRONG = 0x501010
RIGHT = 0x90E090
MARK = 0x106010
LOCKED = 0x805000
HUD = 0x302060
HUD2 = 0x503080
SKIN = 0xE0B090
GREY = 0x808080
DARKGREY = 0x404048

# ---- fonts ----
CAPTION_MAP = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\xa3'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz"
               "\xc0\xc1\xc2\xc3\xc4\xc8\xc9\xca\xc6\xcb\xcc\xcd\xce\xcf\xcf\xd2\xd3\xd4\xd5\xd6\xd9\xda\xdb\xdc\xdc\xc7"
               "\xe7\xe0\xe1\xe2\xe3\xe4\xe8\xe9\xea\xeb\xeb\xec\xed\xee\xef\xef\xf2\xf3\xf4\xf5\xf6\xf9\xfa\xfb\xfc\xfc"
               ",.~\xa9?_\"\xab\xbb*")
DIGIT_MAP = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\xa3|$/()-=;:?."
TEXT_MAP = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\xa9@_*#-$%+;+"
            "\xc0\xc1\xc2\xc3\xc4\xc8\xc9\xca\xc6\xcb\xcc\xcd\xce\xcf\xcf\xc7\xe7"
            "\xd2\xd3\xd4\xd5\xd6\xd9\xda\xdb\xdc\xdc\xa3<>\"\xab\xbb")

# Advance widths close to the host's small system font (SansSerif 9 px), so the characters
# drawn with it do not overlap.
WIDTHS = {}
for chars, w in (("IJfijl'!,.:/-|;\xcc\xcd\xce\xcf\xec\xed\xee\xef", 3), ("rt\"()", 4),
                 ("LTYZkszvxy?_*", 5), ("BCDGHNOQSUWw\xc7", 7), ("M&#+<>=~", 8),
                 ("m%\xa9\xc6", 9), ("@", 10)):
    for ch in chars:
        WIDTHS[ch] = w


def glyph_width(ch):
    base = {'\xc0': 'A', '\xc1': 'A', '\xc2': 'A', '\xc3': 'A', '\xc4': 'A', '\xc8': 'E', '\xc9': 'E',
            '\xca': 'E', '\xcb': 'E', '\xd2': 'O', '\xd3': 'O', '\xd4': 'O', '\xd5': 'O', '\xd6': 'O',
            '\xd9': 'U', '\xda': 'U', '\xdb': 'U', '\xdc': 'U'}.get(ch, ch)
    return WIDTHS.get(base, 6)


def font(char_map, palettes):
    s = Sprite()
    s.glyphs = [glyph_width(c) for c in char_map]
    s.space = 3
    s.height = 7
    s.palettes = palettes
    return s


# ---- /s : logo, loading screen, menu background ----
def logo():
    s = Sprite()
    for k in range(9):
        w = 16 + 13 * k
        rects = [(-w // 2, -20, w, 40, 0x2040C0)]
        if k == 8:
            rects.append((-50, 10, 100, 4, WHITE))
        s.frame(k, rects)
    s.anim(0, [(k, 100) for k in range(8)] + [(8, 800), (8, 0)])
    return s


def loading():
    s = Sprite()
    s.frame(0, [(-88, -104, 176, 208, 0x080820), (-24, 6, 48, 16, HUD)])
    s.frame(2, [(-46, -2, 92, 5, 0x404060)])
    return s


def menu_background():
    s = Sprite()
    s.module(4, 4, WHITE)  # module 0 is small (drawBox in GameCanvas2.java may draw module 0 of it)
    back = (-88, -101, 176, 208, 0x100830)
    for k in range(6):  # 20..25: the title banner drops in
        s.frame(20 + k, [back, (-70, -135 + 8 * k, 140, 28, GOLD)])
    banner = (-70, -95, 140, 28, GOLD)
    for k in range(3):  # 26..28: a light runs along the banner
        s.frame(26 + k, [back, banner, (-60 + 56 * k, -83, 4, 4, WHITE)])
    s.pad_frames(29)
    s.anim(0, [(20 + k, 90) for k in range(6)] + [(25, 0)])
    s.anim(1, [(26, 300), (27, 300), (28, 300), (26, 300)])
    return s


# ---- /menu : menu overlay and arrows ----
def menu_overlay():
    s = Sprite()
    s.frame(0, [(0, 0, 150, 110, 0x181840)])
    # stepped triangles, 4 px wide and 7 px high, 2 px away from the origin (an anchored frame is
    # placed by the box around its modules and its origin); 5 points left, 6 points right
    s.frame(5, [(-6 + i, -i, 1, 1 + 2 * i, YELLOW) for i in range(4)])
    s.frame(6, [(5 - i, -i, 1, 1 + 2 * i, YELLOW) for i in range(4)])
    return s


# ---- /d : dialog box pieces (modules only) ----
def box_pieces():
    s = Sprite()
    s.module(8, 6, 0xD0D8F0)   # 0: top/bottom edge tile
    s.module(3, 8, 0x6070C0)   # 1: side
    s.module(6, 6, 0x6070C0)   # 2: corner
    s.frames = [[(2, 0, 0, 0), (0, 6, 0, 0), (2, 14, 0, 1)]]
    return s


# ---- /host : the host ----
def host():
    s = Sprite()
    def body(mouth_h):
        return [(-12, 0, 8, 28, 0x202030), (4, 0, 8, 28, 0x202030), (-15, -54, 30, 54, DARKGREY),
                (-8, -70, 16, 16, SKIN), (-3, -60, 6, mouth_h, 0x602020)]
    s.frame(0, body(1))
    s.frame(2, body(1))
    s.frame(8, body(1))
    s.frame(9, body(2))
    s.frame(10, body(3))
    return s


# ---- /mob : the 100-cell board and the HUD ----
CELL_W = [9, 10, 11, 12, 13]      # size class 1..5
CELL_H = [11, 13, 14, 14, 13]
SHIRTS = [0xC03030, 0x3060C0, 0x30A040, 0xC0A020, 0x9040B0, 0x30A0A0, 0xD07020, 0xA0A0A0]


def figure(size, head, shirt):
    hw, bw, bh = ((3, 5, 4), (3, 6, 5), (4, 8, 6))[size]
    return [(2 + (bw - hw) // 2, 2, hw, hw, head), (2, 2 + hw, bw, bh, shirt)]


def board():
    s = Sprite()
    s.frame(0, [(-88, -104, 176, 208, 0x200830), (-88, -78, 176, 120, 0x301048)])
    s.frame(24, [(-88, 24, 176, 2, 0x806010)])
    for k in range(1, 6):
        cell = lambda c: [(0, 0, CELL_W[k - 1], CELL_H[k - 1], c)]
        s.frame(6 - k, cell(0xE0E0A0))    # 1..5 highlighted
        s.frame(11 - k, cell(0xE08030))   # 6..10 marked
        s.frame(16 - k, cell(0x282838))   # 11..15 revealed
        s.frame(21 - k, cell(0x6060A0))   # 16..20 initial
    for code in range(25, 81):
        size = 2 if code <= 48 else 1 if code <= 65 else 0
        s.frame(code, figure(size, SKIN, SHIRTS[code % 8]))
        s.frame(56 + code, figure(size, GREY, DARKGREY))
    for base in range(137, 167, 2):
        size = 2 if base <= 145 else 1 if base <= 155 else 0
        s.frame(base, figure(size, SKIN, WHITE))
        s.frame(base + 1, figure(size, SKIN, YELLOW))
    return s


def hud():
    s = Sprite()
    bar = lambda dy: [(-88, dy, 176, 31, DARK)]
    s.frame(0, [(4, 7, 12, 10, 0x6060A0), (7, 1, 6, 6, SKIN)])        # opponents icon (15,180)
    s.frame(34, bar(0))                                                # bottom bar (88,177)
    s.frame(35, bar(0) + [(-88, 0, 176, 2, 0x6060A0)])
    s.frame(36, bar(24))
    s.frame(37, bar(16))
    s.frame(38, bar(8))
    s.frame(54, [(0, 0, 80, 18, PANEL_SEL)])                          # chosen panel
    s.frame(55, [(0, 0, 80, 18, FLASH)])
    s.frame(56, [(0, 0, 80, 18, PANEL_SEL)])
    s.frame(57, [(0, 0, 80, 18, PANEL_DARK)])                         # panel
    for k in range(5):                                                 # 69..73 counter box
        w, h = 6 + 4 * k, 2 + 4 * k
        s.frame(69 + k, [(14 - w // 2, 35 - h // 2, w, h, HUD)])
    s.frame(91, [(-88, 0, 176, 35, DARK), (-88, 0, 176, 1, 0x6060A0)])  # caption box (88,173)
    s.frame(92, [(-3, -3, 6, 6, YELLOW)])                              # choice marker
    money, timer = (6, 3, 58, 17, HUD), (65, 4, 26, 20, HUD2)
    s.frame(98, [money, timer])                                        # money + timer (50,0)
    s.frame(99, [timer])
    s.frame(100, [(21, 3, 28, 17, HUD), timer])
    s.frame(101, [(12, 10, 8, 8, HUD2)])
    s.frame(102, [(8, 7, 16, 14, HUD2)])
    s.frame(103, [(3, 4, 26, 20, HUD2)])                               # timer (76,0)
    s.frame(105, [(0, 0, 96, 18, 0x806010)])                           # top-prize panel (75,180)
    s.pad_frames(106)
    s.anim(1, [(34, 400), (35, 400), (34, 400)])
    s.anim(2, [(36, 60), (37, 60), (38, 60), (34, 60), (34, 0)])
    s.anim(4, [(69 + k, 60) for k in range(5)] + [(73, 0)])
    s.anim(5, [(36, 60), (36, 60), (37, 60), (38, 60), (34, 60)])
    s.anim(8, [(55, 100), (56, 100)] * 2 + [(55, 100), (55, 0)])
    s.anim(11, [(99, 80), (100, 80), (98, 80), (98, 0)])
    s.anim(12, [(101, 80), (102, 80), (103, 80), (103, 0)])
    return s


# ---- /qst : question screen, caption box, wheel ----
def question():
    s = Sprite()
    s.frame(38, [(-88, -111, 176, 50, 0x100828), (-88, -61, 6, 147, 0x100828),
                 (71, -61, 17, 147, 0x100828)])                       # surround (88,111)
    def bar(colour, dy=4):
        return [(-68, dy, 138, 29, colour), (-68, dy + 28, 138, 1, NAVY)]
    # question panel (88,118), over everything down to the screen's bottom, soft-key row
    # included, with the three answer bars unselected (frame 37 at (88,106+29i))
    s.frame(0, [(-88, -69, 176, 159, 0x100828), (-76, -69, 147, 60, PANEL_LIGHT)]
            + [r for i in range(3) for r in bar(PANEL_DARK, -8 + 29 * i)])
    s.frame(76, [(-76, -69, 147, 61, PANEL_LIGHT), (-76, -8, 147, 87, PANEL_DARK)])
    s.frame(37, bar(PANEL_DARK))                                       # answer bars (88,106+29i)
    s.frame(1, bar(PANEL_SEL))
    s.frame(2, bar(WRONG))
    s.frame(3, bar(RIGHT))
    s.frame(30, [(62, 18, 6, 6, MARK)])
    s.frame(6, [(-72, 14, 14, 14, 0x6070C0)])                          # letter box (78,102+30i)
    s.frame(7, [(-72, 14, 14, 14, YELLOW)])
    for n in (1, 2, 3):                                                # letters A B C as dots
        left = -73 - (3 * n - 1) // 2
        s.frame(33 + n, [(left + 3 * d, 17, 2, 2, NAVY) for d in range(n)])
    s.frame(39, bar(WHITE, 6))                                         # lock-in / reveal flashes
    s.frame(40, bar(PANEL_SEL, 6))
    s.frame(41, bar(RIGHT, 6))
    s.frame(42, bar(WHITE, 6))
    for k in range(8):                                                 # side lights (0/160,134)
        s.frame(43 + k, [(1, -80 + 20 * k, 3, 10, YELLOW)])
    for k in range(6):                                                 # steam (88,118)
        s.frame(51 + k, [(-40 + 16 * k, -10 - 8 * k, 6, 6, 0xC0C0C0)])
        s.frame(57 + k, [(-40 + 16 * k, -10 - 8 * k, 6, 6, 0xFFA040)])
    s.frame(63, [])                                                    # flash (88,142)
    s.frame(64, [(74, -4, 6, 6, WHITE)])
    s.frame(65, [(74, -4, 6, 6, YELLOW)])
    s.pad_frames(77)
    s.anim(0, [(39, 100), (40, 100)] * 3 + [(40, 0)])
    s.anim(1, [(41, 100), (42, 100)] * 3 + [(41, 0)])
    s.anim(2, [(43 + k, 100) for k in range(8)])
    s.anim(3, [])
    s.anim(4, [(51 + k, 100) for k in range(6)])
    s.anim(5, [(63, 80), (64, 80), (65, 80), (64, 80), (63, 80)])
    s.anim(6, [(57 + k, 100) for k in range(6)])
    return s


def caption():
    s = Sprite()
    s.frame(12, [(-88, 0, 176, 35, DARK), (-88, 0, 176, 1, 0x6060A0)])
    return s


def wheel():
    s = Sprite()
    def disc(size):
        return [(-size // 2, -size // 2, size, size, 0x603090), (-5, -5, 10, 10, GOLD),
                (-3, -45, 6, 8, 0xFF4040)]
    def marker(p, colour, size):
        a = 2 * math.pi * p / 10 - math.pi / 2
        cx, cy = int(round(26 * math.cos(a))), int(round(26 * math.sin(a)))
        return [(cx - size // 2, cy - size // 2, size, size, colour)]
    for k in range(5):
        s.frame(k, disc(14 * (k + 1))[:2])
    s.frame(5, disc(70) + marker(0, WHITE, 8))
    for p in range(10):
        s.frame(6 + p, disc(70) + marker(p, WHITE, 8))
        s.frame(25 + 10 * p, disc(70) + marker(p, YELLOW, 10))
    s.pad_frames(116)
    s.anim(0, [(k, 80) for k in range(6)] + [(5, 0)])
    for lvl in range(1, 11):
        spin = [(6 + (lvl - 1 - 4 + j) % 10, 100 + 50 * j) for j in range(5)]
        s.anim(lvl, spin + [(25 + 10 * (lvl - 1), 300), (25 + 10 * (lvl - 1), 0)])
    return s


# ---- /help : side-by-side answers, help-option menu ----
def side_answers():
    s = Sprite()
    s.frame(0, [(-86, -4, 172, 32, PANEL_LIGHT), (-86, 28, 172, 42, DARK)])  # (88,118)
    col = lambda c: [(0, 0, 53, 40, c)]                                    # (8+55i,148)
    s.frame(28, col(PANEL_SEL))
    s.frame(16, col(LOCKED))
    s.frame(29, col(WRONG))
    s.frame(1, col(RIGHT))
    s.frame(27, [(45, 2, 6, 6, MARK)])
    s.frame(2, col(WHITE))
    s.frame(3, col(LOCKED))
    s.frame(4, col(RIGHT))
    s.frame(5, col(WHITE))
    s.pad_frames(30)
    s.anim(0, [(2, 100), (3, 100)] * 3 + [(3, 0)])
    s.anim(1, [(4, 100), (5, 100)] * 3 + [(4, 0)])
    return s


def help_menu():
    s = Sprite()
    row = lambda c: [(-70, 2, 140, 22, c)]                                 # (88, lifelineMenuTop+26n)
    s.frame(0, row(PANEL_DARK))
    s.frame(1, row(PANEL_SEL))
    s.frame(2, row(FLASH))
    s.frame(3, row(PANEL_SEL))
    s.frame(11, row(0x806010))
    s.anim(0, [])
    s.anim(1, [(2, 100), (3, 100)] * 2 + [(11, 100), (11, 0)])
    return s


def celebration():
    """topPrizeSprite (screen 47 and the host's top-prize line): animation 0, a looping flash."""
    s = Sprite()
    s.frame(0, [(-60, -6, 120, 12, YELLOW)])
    s.frame(1, [(-60, -6, 120, 12, WHITE)])
    s.anim(0, [(0, 300), (1, 300), (0, 0)])
    return s


def main():
    write_library('s', [logo(), loading(), menu_background()])
    write_library('fn', [font(CAPTION_MAP, [0xE0E0E0]),
                         font(DIGIT_MAP, [WHITE, 0xFF3030]),
                         font(DIGIT_MAP, [YELLOW]),
                         font(TEXT_MAP, [WHITE, 0xFFD040]),
                         font(TEXT_MAP, [NAVY, WHITE, 0xB03000, 0xFF7070, YELLOW])])
    write_library('menu', [menu_overlay()])
    write_library('d', [box_pieces(), box_pieces()])
    write_library('host', [host()])
    write_library('mob', [board(), hud(), celebration()])
    write_library('qst', [question(), caption(), wheel()])
    write_library('help', [side_answers(), help_menu()])


if __name__ == '__main__':
    main()
