#!/usr/bin/env python3
"""Makes the placeholder assets in src/main/assets: four 1024x1024 atlases and twelve short sounds.

Every TextureRegion that GameAssets.java cuts (loops included) becomes one solid shape in a colour
of its own, some with a plain word on them; ui.png also gets the digit glyphs of ScoreFont (white,
y 0..70) and TimerFont (yellow, y 70..140) at x = 70 + 49 * d, 48x70 each. Sounds are short sine
beeps and a few seconds of quiet tones. Needs /usr/bin/convert (imagemagick) and sox; reads nothing
from the network. Run from the repository root: python3 tools/make_assets.py
"""
import colorsys, os, re, subprocess, tempfile

SRC = 'src/main/java/com/obvora/drxiangqi/GameAssets.java'
OUT = 'src/main/assets'
CONVERT = '/usr/bin/convert'
FONT = 'DejaVu-Sans-Bold'
ATLAS = {'uiTexture': 'ui', 'boardTexture': 'board', 'stoneTexture': 'stone', 'worldTexture': 'world'}

# Words on sprites the code draws no label on (buttons, icons, banners).
LABELS = {
    'uiSprites[4]': 'ONLINE', 'uiSprites[5]': '2 PLAYERS', 'uiSprites[18]': 'STORE',
    'uiSprites[19]': 'AWARDS', 'uiSprites[20]': 'SAVED', 'uiSprites[21]': 'MENU',
    'uiSprites[23]': 'OPTIONS', 'uiSprites[25]': 'TOP', 'uiSprites[37]': 'FRIENDS',
    'uiSprites[46]': 'M', 'uiSprites[60]': 'MUSIC', 'uiSprites[61]': 'SOUND', 'uiSprites[62]': 'OFF',
    'uiSprites[63]': 'ON', 'uiSprites[64]': 'MORE', 'uiSprites[65]': 'KEEP', 'uiSprites[66]': 'KEPT',
    'uiSprites[67]': 'BACK', 'uiSprites[68]': 'END', 'uiSprites[69]': 'NEXT', 'uiSprites[70]': 'PREV',
    'uiSprites[71]': 'START', 'uiSprites[74]': 'X',
    'boardSprites[13]': 'CHECK', 'boardSprites[14]': 'CHECKMATE', 'boardSprites[15]': 'STALEMATE',
    'worldTitle': 'XIANGQI', 'worldPanel': 'XIANGQI',
}
FILLS = {  # fixed fills; the rest get a hue of their own
    'cursorDotBottom': '#000000', 'cursorDotTop': '#e0e0e0', 'worldDot': '#203040',
    'uiSprites[47]': '#e8e0c8', 'boardSprites[16]': '#101010', 'boardSprites[17]': '#101010',
    'boardSprites[0]': '#b08850', 'stoneBase': '#d8b878', 'stoneLarge': '#303030',
}
RINGS = {'uiSprites[12]', 'stoneHighlight'}  # frames drawn over other sprites: outline only
CIRCLES = RINGS | {'stoneBase', 'stoneLarge', 'stoneAlternate', 'stoneMarker', 'stoneMarkerSmall',
                   'uiSprites[10]', 'uiSprites[19]', 'uiSprites[18]', 'uiSprites[20]', 'uiSprites[21]',
                   'uiSprites[22]', 'uiSprites[23]', 'uiSprites[24]', 'uiSprites[25]', 'uiSprites[37]',
                   'uiSprites[72]'}
KINDS = 'SCRHEAG'  # soldier, cannon, rook, horse, elephant, advisor, general


def regions():
    """(name, atlas, x, y, w, h) for every TextureRegion GameAssets.java cuts from a texture."""
    text = open(SRC).read()
    lengths = {n: int(v) for n, v in re.findall(r'\[\]\s+(\w+)\s*=\s*new [\w.]+\[(\d+)\]', text)}
    out, loop = [], None
    for line in text.splitlines():
        m = re.search(r'for\s*\(\s*int i\s*=\s*0;\s*i\s*<\s*([^;]+);', line)
        if m:
            loop = eval(re.sub(r'(\w+)\.length', lambda g: str(lengths[g.group(1)]), m.group(1)))
            continue
        m = re.search(r'(\w+(?:\[[^\]]+\])?)\s*=\s*new TextureRegion\((\w+Texture),(.*)\);', line)
        if not m:
            if line.strip() and not line.strip().startswith('//'):
                loop = None  # a loop covers the one statement after it
            continue
        name, tex, args = m.groups()
        args = [re.sub(r'(\d)f\b', r'\1', a).replace('/', '//') for a in args.split(',')]
        for i in range(loop if loop is not None else 1):
            x, y, w, h = (eval(a, {'i': i}) for a in args)
            n = re.sub(r'\[([^\]]+)\]', lambda g: '[%d]' % eval(g.group(1), {'i': i}), name)
            out.append((n, ATLAS[tex], round(x), round(y), max(1, round(w)), max(1, round(h))))
        loop = None
    return out


def hexcolor(h, s, v):
    return '#%02x%02x%02x' % tuple(int(c * 255) for c in colorsys.hsv_to_rgb(h % 1.0, s, v))


def piece(index):
    """Fill and letter of stone sprite style*14 + kind (+7 for side 2, the red side)."""
    style, side2, kind = index // 14, index % 14 >= 7, index % 7
    if side2:
        return hexcolor(0.98 + kind * 0.012, 0.85, 0.80 - style * 0.25), KINDS[kind]
    return hexcolor(0.6 + kind * 0.02, 0.35, 0.30 - style * 0.12), KINDS[kind]


def label_args(word, x, y, w, h, fill):
    size = max(6, min(h * 0.55, w * 0.95 / (0.75 * len(word))))
    lum = int(fill[1:3], 16) * 0.3 + int(fill[3:5], 16) * 0.59 + int(fill[5:7], 16) * 0.11
    return ['-fill', '#000000' if lum > 150 else '#ffffff', '-pointsize', '%.1f' % size,
            '-annotate', '%+d%+d' % (x + w / 2 - 512, y + h / 2 - 512), word]


def draw_atlas(atlas, regs):
    cmd = [CONVERT, '-respect-parentheses', '-size', '1024x1024', 'xc:none', '-font', FONT, '-gravity', 'center', '+antialias']
    for k, (name, _, x, y, w, h) in enumerate(sorted(regs, key=lambda r: (r[0] in LABELS, -r[4] * r[5]))):
        word = LABELS.get(name)
        fill = FILLS.get(name) or hexcolor(k * 0.618, 0.55, 0.62)
        m = re.match(r'(\w+)\[(\d+)\]$', name)
        if m and m.group(1) == 'stoneSprites':
            fill, word = piece(int(m.group(2)))
        elif m and m.group(1) in ('worldIcons', 'worldButtons', 'worldPanels'):
            word = m.group(2)
        x2, y2 = x + w - 1, y + h - 1
        if name in RINGS:
            ring = 'circle %d,%d %d,%d' % (w // 2, h // 2, w // 2, 4)
            cmd += ['(', '-size', '%dx%d' % (w, h), 'xc:none', '-fill', 'none', '-stroke', fill,
                    '-strokewidth', '6', '-draw', ring, '+stroke', ')', '-gravity', 'northwest', '-geometry',
                    '+%d+%d' % (x, y), '-compose', 'copy', '-composite', '-gravity', 'center']
        elif name in CIRCLES or (m and m.group(1) in ('stoneSprites', 'worldButtons')):
            inset = 5 if m and m.group(1) == 'stoneSprites' else 0
            cmd += ['-fill', fill, '-draw', 'ellipse %.1f,%.1f %.1f,%.1f 0,360' % (
                x + w / 2, y + h / 2, w / 2 - inset, h / 2 - inset)]
        else:
            cmd += ['-fill', fill, '-draw', 'rectangle %d,%d %d,%d' % (x, y, x2, y2)]
        if word:
            cmd += label_args(word, x, y, w, h, fill)
    if atlas == 'ui':  # number fonts: ScoreFont row y 0..70 white, TimerFont row y 70..140 yellow
        for row, colour in ((0, '#ffffff'), (70, '#ffd800')):
            cmd += ['-fill', colour, '-pointsize', '64']
            for d in range(10):
                cmd += ['-annotate', '%+d%+d' % (70 + 49 * d + 24 - 512, row + 35 - 512), str(d)]
    cmd += ['-strip', '-define', 'png:compression-level=9', 'PNG32:%s/%s.png' % (OUT, atlas)]
    subprocess.run(cmd, check=True)


SOUNDS = {'click': 1200, 'connectPlayer': 660, 'tick': 2000, 'fanfare': 784, 'lose': 196,
          'popup': 988, 'move': 440, 'Attack': 330, 'defend': 262, 'check': 880, 'slide': 523}


def make_sounds():
    for name, freq in SOUNDS.items():
        subprocess.run(['sox', '-n', '-r', '22050', '-c', '1', '%s/%s.ogg' % (OUT, name),
                        'synth', '0.15', 'sine', str(freq), 'fade', '0', '0.15', '0.05', 'vol', '0.5'],
                       check=True)
    with tempfile.TemporaryDirectory() as tmp:  # music: a few quiet notes in a row
        notes = []
        for k, freq in enumerate((262, 294, 330, 392, 440, 392, 330, 294)):
            notes.append('%s/%d.wav' % (tmp, k))
            subprocess.run(['sox', '-n', '-r', '22050', '-c', '1', notes[-1], 'synth', '0.4', 'sine',
                            str(freq), 'fade', '0.02', '0.4', '0.05', 'vol', '0.2'], check=True)
        subprocess.run(['sox'] + notes + ['%s/ChineseNewYear.ogg' % OUT], check=True)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    regs = regions()
    for atlas in ('ui', 'board', 'stone', 'world'):
        draw_atlas(atlas, [r for r in regs if r[1] == atlas])
    make_sounds()
