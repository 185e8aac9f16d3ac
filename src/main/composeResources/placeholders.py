#!/usr/bin/env python3
"""Writes the placeholder files that stand in for the app's missing art, fonts, animation and sound.

None of this is the real art: every image is one solid shape in one colour (vector XML, PNG, WEBP
or JPG, as the accessor in Drawable0_commonMainKt.kt names it), and an icon the app shows alone on a
button a word for what it does (WORDS); the Montserrat fonts are copies of DejaVu Sans, the .lottie
is one turning square and the alarm is a short beep. Replace a file with the real one under the same
name when it is at hand.

Run from anywhere: python3 src/main/composeResources/placeholders.py
Needs ImageMagick (`convert`) for WEBP and JPG, Debian's DejaVu fonts (fonts-dejavu-core and
fonts-dejavu-extra) and fontTools (python3-fonttools) for the words.
"""
import json
import math
import pathlib
import re
import shutil
import struct
import subprocess
import wave
import zipfile
import zlib

from fontTools.pens.boundsPen import BoundsPen
from fontTools.pens.svgPathPen import SVGPathPen
from fontTools.pens.transformPen import TransformPen
from fontTools.ttLib import TTFont

HERE = pathlib.Path(__file__).resolve().parent
ROOT = HERE.parents[2]
RESOURCES = ROOT / "src/main/resources"
OUT = RESOURCES / "composeResources/zentetro.composeapp.generated.resources"
ACCESSORS = ROOT / "src/main/java/zentetro/composeapp/generated/resources/Drawable0_commonMainKt.kt"
DEJAVU = pathlib.Path("/usr/share/fonts/truetype/dejavu")

# Mid tones, told apart by hue; dark or light text stays readable beside each of them.
COLOURS = ["5B8DEF", "E8716A", "5BB974", "F2C94C", "A97BE8", "4FC3D9", "F2994A", "E87AA5", "A1887F", "7F9BAB"]
# One solid shape each, as an Android path in a 24 x 24 viewport.
SHAPES = {
    "circle": "M12,2A10,10 0,1 1,12,22A10,10 0,1 1,12,2Z",
    "square": "M3,3H21V21H3Z",
    "rounded": "M5,6H19A3,3 0,0 1,22,9V15A3,3 0,0 1,19,18H5A3,3 0,0 1,2,15V9A3,3 0,0 1,5,6Z",
    "diamond": "M12,2L22,12L12,22L2,12Z",
    "triangle": "M12,3L22,21H2Z",
    "hexagon": "M7,3H17L22,12L17,21H7L2,12Z",
    "ellipse": "M2,12A10,6 0,1 1,22,12A10,6 0,1 1,2,12Z",
}
# Icons the app shows alone on a button somewhere, and the word each one carries there.
WORDS = {"arrow_left": "Back", "close_icon": "Clear", "ic_close": "Close", "sidebar_icon": "Menu",
         "select_icon": "Select", "sort_list": "Sort", "home_outlined": "Home", "home_filled": "Home",
         "settings_outlined": "Prefs", "settings_filled": "Prefs"}
# Large pictures (illustrations) get 160 dp, icons 24 dp.
LARGE = re.compile(r"^(il_|parrot_|compose-multiplatform|ic_no_results|ic_.*_permission)")


def inside(shape, x, y):
    """Whether point (x, y) of the 24 x 24 square lies in the shape; same outlines as SHAPES."""
    dx, dy = abs(x - 12), abs(y - 12)
    if shape == "circle":
        return dx * dx + dy * dy <= 100
    if shape == "square":
        return dx <= 9 and dy <= 9
    if shape == "rounded":
        cx, cy = max(dx - 7, 0), max(dy - 3, 0)
        return dx <= 10 and dy <= 6 and cx * cx + cy * cy <= 9
    if shape == "diamond":
        return dx + dy <= 10
    if shape == "triangle":
        return 3 <= y <= 21 and dx <= (y - 3) * 10 / 18
    if shape == "hexagon":
        return dy <= 9 and dx <= 10 - dy * 5 / 9
    return (dx / 10) ** 2 + (dy / 6) ** 2 <= 1


def png(size, shape, colour, background=None):
    """A size x size RGBA PNG of one shape; transparent around it unless a background is given."""
    fg = bytes.fromhex(colour) + b"\xff"
    bg = bytes.fromhex(background) + b"\xff" if background else b"\0\0\0\0"
    rows = b"".join(
        b"\0" + b"".join(fg if inside(shape, (i + 0.5) * 24 / size, (j + 0.5) * 24 / size) else bg
                         for i in range(size))
        for j in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def worded(word):
    """A bar across the 24 x 24 viewport with the word (DejaVu Sans Condensed Bold outlines) cut out of
    it; filled even-odd, the letters are holes, so they read on the bar's colour and under an Icon's
    tint alike."""
    font = TTFont(DEJAVU / "DejaVuSansCondensed-Bold.ttf")
    glyphs, cmap = font.getGlyphSet(), font.getBestCmap()

    def write(pen):
        x = 0
        for char in word:
            glyph = glyphs[cmap[ord(char)]]
            glyph.draw(TransformPen(pen, (1, 0, 0, 1, x, 0)))
            x += glyph.width
    box = BoundsPen(glyphs)
    write(box)
    x0, y0, x1, y1 = box.bounds
    scale = min(23 / (x1 - x0), 12 / (y1 - y0))
    outline = SVGPathPen(glyphs, lambda v: f"{v:.2f}".rstrip("0").rstrip("."))
    # Font units grow upwards, the viewport's downwards: flip y and centre the word.
    write(TransformPen(outline, (scale, 0, 0, -scale, 12 - (x0 + x1) * scale / 2, 12 + (y0 + y1) * scale / 2)))
    half = (y1 - y0) * scale / 2 + 1
    return f"M0,{12 - half:.2f}H24V{12 + half:.2f}H0Z" + outline.getCommands()


def vector(dp, shape, colour, word=None):
    data, rule = (worded(word), ' android:fillType="evenOdd"') if word else (SHAPES[shape], "")
    return (f'<vector xmlns:android="http://schemas.android.com/apk/res/android"\n'
            f'    android:width="{dp}dp" android:height="{dp}dp"\n'
            f'    android:viewportWidth="24" android:viewportHeight="24">\n'
            f'  <path android:fillColor="#{colour}"{rule} android:pathData="{data}"/>\n'
            f'</vector>\n')


def image(path, index):
    shape = list(SHAPES)[index % len(SHAPES)]
    colour = COLOURS[index % len(COLOURS)]
    path.parent.mkdir(parents=True, exist_ok=True)
    ext = path.suffix
    if ext == ".xml":
        path.write_text(vector(160 if LARGE.match(path.stem) else 24, shape, colour, WORDS.get(path.stem)))
    elif ext == ".png":
        path.write_bytes(png(128, shape, colour))
    elif ext in (".webp", ".jpg"):
        # JPG has no transparency: the background patterns get a light ground, so text stays legible.
        data = png(128, shape, colour, "F4F1EA" if ext == ".jpg" else None)
        subprocess.run(["convert", "png:-", "-strip", "-quality", "80", str(path)], input=data, check=True)
    else:
        raise SystemExit(f"no placeholder for {path}")


def fonts():
    faces = {"DejaVuSans-ExtraLight.ttf": ["thin", "extralight", "light"],
             "DejaVuSans.ttf": ["regular", "medium"],
             "DejaVuSans-Bold.ttf": ["semi_bold", "bold", "extrabold", "black"]}
    (OUT / "font").mkdir(parents=True, exist_ok=True)
    for face, weights in faces.items():
        for weight in weights:
            shutil.copyfile(DEJAVU / face, OUT / "font" / f"montserrat_{weight}.ttf")


def lottie(path):
    """A dotLottie archive (manifest.json + animations/<id>.json) of one square turning once a second."""
    square = [{"ty": "rc", "d": 1, "s": {"a": 0, "k": [56, 56]}, "p": {"a": 0, "k": [0, 0]},
               "r": {"a": 0, "k": 6}},
              {"ty": "fl", "c": {"a": 0, "k": [0.36, 0.55, 0.94, 1]}, "o": {"a": 0, "k": 100}, "r": 1}]
    turn = {"a": 1, "k": [{"t": 0, "s": [0], "i": {"x": [1], "y": [1]}, "o": {"x": [0], "y": [0]}},
                          {"t": 30, "s": [360]}]}
    layer = {"ddd": 0, "ind": 1, "ty": 4, "nm": "square", "sr": 1, "ao": 0, "ip": 0, "op": 30, "st": 0,
             "bm": 0, "shapes": square,
             "ks": {"o": {"a": 0, "k": 100}, "r": turn, "p": {"a": 0, "k": [50, 50, 0]},
                    "a": {"a": 0, "k": [0, 0, 0]}, "s": {"a": 0, "k": [100, 100, 100]}}}
    animation = {"v": "5.7.4", "fr": 30, "ip": 0, "op": 30, "w": 100, "h": 100, "nm": path.stem,
                 "ddd": 0, "assets": [], "layers": [layer]}
    manifest = {"version": "1", "generator": "placeholders.py",
                "animations": [{"id": path.stem, "speed": 1, "loop": True}]}
    path.parent.mkdir(parents=True, exist_ok=True)
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in (("manifest.json", manifest), (f"animations/{path.stem}.json", animation)):
            z.writestr(zipfile.ZipInfo(name, (1980, 1, 1, 0, 0, 0)), json.dumps(data, separators=(",", ":")),
                       zipfile.ZIP_DEFLATED)


def beep(path):
    """A quarter-second 880 Hz beep, 8 kHz 8-bit mono PCM."""
    path.parent.mkdir(parents=True, exist_ok=True)
    rate = 8000
    frames = bytes(int(128 + 60 * math.sin(2 * math.pi * 880 * n / rate)) for n in range(rate // 4))
    with wave.open(str(path), "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(frames)


def main():
    paths = sorted(set(re.findall(r'"\$\{MD\}(drawable/[^"]+)"', ACCESSORS.read_text())))
    for index, rel in enumerate(paths):
        image(OUT / rel, index)
    fonts()
    lottie(OUT / "files/diamond_rotation.lottie")
    (RESOURCES / "MenuBarIcon.png").write_bytes(png(32, "circle", "5F6368"))
    beep(RESOURCES / "sound/alarm.wav")
    print(f"{len(paths)} images, 9 fonts, 1 animation, tray icon and alarm under {RESOURCES.relative_to(ROOT)}")


if __name__ == "__main__":
    main()
