#!/usr/bin/env python3
"""Makes the game's plain placeholder data, in the folder this script lives in.

Python 3 standard library only. Run:  python3 make_data.py

It writes:
  strings0.str                 the text table read by readStringTable (GameCanvas2.java)
  Questions_Easy0.str          question pools read by loadStringArray (GameCanvas2.java):
  Questions_Medium0.str          groups of five strings: question, three answers, and the
  Questions_Hard0.str            number ("1", "2" or "3") of the right answer
  getMore.png new.png endemolLogo.png Igm.png helpScreenSeperator.png spotlite.png
                               one-colour placeholder images
  0 .. 13                      sounds: MIDI (audio/midi) or AMR-NB (audio/amr), as trackTypes
                               in GameCanvas2.java says

It does not make the sprite libraries (s, fn, menu, d, host, mob, qst, help): make_libraries.py
does those.

String file format (both readers): u16 count, then count times (u16 length, length bytes), all
little-endian; each byte is one character 0-255 (ISO-8859-1). Every text is upper case and uses
only characters present in the char maps of the fonts that draw it (GameCanvas2.java).
The pound sign is written as the byte 0xA3 (never '}', which only getExpandedText turns into it).
"""
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))

# --------------------------------------------------------------------------------------------
# Font char maps, as passed to createSpriteWithFlag in GameCanvas2.java. No map has a space;
# the font class draws a space as a gap (the code's own literals such as "3 - 9 " have spaces).
# --------------------------------------------------------------------------------------------
CAPTION_MAP = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00a3'+!@#$%&/()-=;:<>"
               "abcdefghijklmnopqrstuvwxyz"
               "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c8\u00c9\u00ca\u00c6\u00cb\u00cc\u00cd\u00ce\u00cf\u00cf"
               "\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dc\u00c7"
               "\u00e7\u00e0\u00e1\u00e2\u00e3\u00e4\u00e8\u00e9\u00ea\u00eb\u00eb\u00ec\u00ed\u00ee\u00ef\u00ef"
               "\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fc"
               ",.~\u00a9?_\"\u00ab\u00bb*")
ICON_MAP = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00a3|$/()-=;:?."   # numberFont, selectedNumberFont
TEXT_MAP = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+"
            "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c8\u00c9\u00ca\u00c6\u00cb\u00cc\u00cd\u00ce\u00cf\u00cf"
            "\u00c7\u00e7\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dc\u00a3<>\"\u00ab\u00bb")
# textFont and textFont2 share TEXT_MAP.

# Characters every font can draw (plus the space): used for all short labels and for texts
# whose drawing font the code leaves unclear.
SAFE = set(" ") | (set(ICON_MAP) & set(TEXT_MAP) & set(CAPTION_MAP))
# Texts drawn only by textFont / textFont2 / captionFont (host dialogs, rules, about, name
# entry, yes/no soft keys) may also use these.
TEXTFONT = set(" ") | (set(TEXT_MAP) & set(CAPTION_MAP))
assert set(TEXT_MAP) <= set(CAPTION_MAP)

POUND = "\u00a3"
L = POUND  # short alias used in the texts below

# --------------------------------------------------------------------------------------------
# strings0.str. Index -> (text, allowed set). The code reads indices 1..197 (GameCanvas2.java
# loops over 1..197 right after loading), so the table has 198 entries, 0..197.
# "##x" placeholders are expanded only where the code reads the text through getExpandedText:
# ### name, ##! prizeMoney/4 ("50.000 L"), ##$ and ##L value of one opponent,
# ##% opponents left, ##@ prizeMoney, ##& opponents won, ##/ won x value, ##* appVersion (MIDlet-Version).
# Host dialogs are drawn word by word (drawPagedDialog/drawWord in GameCanvas2.java): a word
# ending in the pound sign is printed with a thousands dot, "1.000" and "200.000" get the
# pound sign added, and the last line gets a full stop if it has none.
# --------------------------------------------------------------------------------------------
S, T = "S", "T"   # S: SAFE only; T: TEXTFONT allowed

TEXTS = {
    # main menu (initMenuItems/drawMainMenu in GameCanvas2.java); sound item = 4 + " " + 9/10
    1: ("MENU", S),                       # right soft key, rules pages (44) -> main menu
    2: ("NUOVA PARTITA", S),
    3: ("AIUTO", S),                      # -> controls page 43
    4: ("SUONO", S),
    5: ("ALTRI GIOCHI", S),               # only measured; the item shows /getMore.png
    6: ("RECORD", S),                     # -> records screen 46
    7: ("INFO", S),                       # -> about text, screen 45
    8: ("ESCI", S),                       # -> exit confirmation 42
    9: ("ATTIVO", S),                     # sound on
    10: ("SPENTO", S),                    # sound off
    # intro pages, screens 3 and 4 (textFont2, wrapped to 176)
    11: ("UN GIOCATORE CONTRO 100 AVVERSARI", S),
    12: ("RISPONDI ALLE DOMANDE ED ELIMINA TUTTI GLI AVVERSARI", S),
    # controls (43) and rules (44) pages
    14: ("REGOLE", S),                    # title of 44; left soft key on 43 (-> 44)
    15: ("COMANDI", S),                   # title of 43; left soft key on 44 (-> 43)
    16: ("MENU", S),                      # right soft key on 43 (-> main menu)
    # rules text = 17 + 18 + " L." + 19 (captionFont, paged)
    17: ("RISPONDI A OGNI DOMANDA SCEGLIENDO UNA DELLE TRE RISPOSTE ENTRO 25 SECONDI. "
         "OGNI AVVERSARIO CHE SBAGLIA VIENE ELIMINATO E IL SUO VALORE VA NEL TUO MONTEPREMI. ", T),
    18: ("DOPO OGNI RISPOSTA GIUSTA PUOI PRENDERE I SOLDI O CONTINUARE. SE SBAGLI, LA PARTITA "
         "FINISCE. CON IL TASTO * PUOI COMPRARE UN AIUTO PER 1.000 " + L + ". ELIMINA TUTTI I 100 "
         "AVVERSARI PER VINCERE 200.000", T),
    19: (" LE PARTITE MIGLIORI FINISCONO NEI RECORD.", T),
    # about text, screen 45: 20..31 joined with no separator (captionFont, wrapped to 176)
    20: ("MOB QUIZ, VERSIONE ##*. UN QUIZ A PREMI PER IL TELEFONO. ", T),
    21: ("UN GIOCATORE SFIDA 100 AVVERSARI. ", T),
    22: ("A OGNI DOMANDA GLI AVVERSARI CHE SBAGLIANO SONO ELIMINATI. ", T),
    23: ("IL LORO VALORE PASSA NEL TUO MONTEPREMI. ", T),
    24: ("TRE AIUTI: SVELA RISPOSTA, DOPPIA RISPOSTA, TOGLI UNA RISPOSTA. ", T),
    25: ("NUOVA PARTITA: SCRIVI IL TUO NOME E SCEGLI IL LIVELLO. ", T),
    26: ("TASTI 2, 4, 6, 8: MUOVI. TASTO 5: SCEGLI. ", T),
    27: ("TASTO *: AIUTI. TASTO DESTRO: PAUSA. ", T),
    28: ("LE DOMANDE DI QUESTA VERSIONE SONO SOLO ESEMPI NUMERATI. ", T),
    29: ("IMMAGINI E SUONI SONO SEGNAPOSTO. ", T),
    30: ("TESTI DI PROVA IN ITALIANO. ", T),
    31: ("FINE DELLE INFORMAZIONI.", T),
    # host: game intro (38..40 stage 0, 41..43 stage 1; 42 shown after the spotlight screen 41)
    38: ("BENVENUTO, ###! IO SONO IL CONDUTTORE.", T),
    39: ("STASERA GIOCHI DA SOLO CONTRO 100 AVVERSARI.", T),
    40: ("RISPONDI BENE: OGNI AVVERSARIO CHE SBAGLIA VIENE ELIMINATO.", T),
    41: ("ECCO ALCUNI GRUPPI DI AVVERSARI.", T),
    42: ("SONO TUTTI PRONTI A SFIDARTI.", T),
    43: ("ORA LA RUOTA DECIDE QUANTO VALE OGNI AVVERSARIO.", T),
    # help options (lifelines): names (menu rows, 54 + option)
    54: ("SVELA RISPOSTA", S),
    55: ("DOPPIA RISPOSTA", S),
    56: ("TOGLI UNA RISPOSTA", S),
    # host: prizeMoney reached 1000 / 2000 / 3000 for the first time
    57: ("HAI ALMENO 1.000 IN CASSA: ORA PUOI COMPRARE UN AIUTO CON IL TASTO *.", T),
    58: ("HAI ALMENO 2.000 " + L + " IN CASSA: PUOI COMPRARE FINO A DUE AIUTI CON IL TASTO *.", T),
    59: ("HAI ALMENO 3.000 " + L + " IN CASSA: PUOI COMPRARE TUTTI E TRE GLI AIUTI CON IL TASTO *.", T),
    # host: 63 - n, n = help options still unused
    60: ("HAI ANCORA TUTTI E TRE GLI AIUTI.", T),
    61: ("TI RESTANO DUE AIUTI.", T),
    62: ("TI RESTA UN SOLO AIUTO.", T),
    63: ("HAI USATO TUTTI GLI AIUTI.", T),
    # host: after the wheel (value of one opponent)
    64: ("OGNI AVVERSARIO ELIMINATO ORA VALE ##$.", T),
    # host: before a question (69 for the first, then 69 or 70)
    69: ("ATTENZIONE, ECCO LA DOMANDA.", T),
    70: ("ECCO LA PROSSIMA DOMANDA.", T),
    # host: right answer
    72: ("RISPOSTA GIUSTA! VEDIAMO QUANTI AVVERSARI HANNO SBAGLIATO.", T),
    # host: take the money or play on (screen 24: 78 is shown, 75..77 are picked at random)
    75: ("ALLORA, ###, PRENDI I SOLDI O CONTINUI?", T),
    76: ("PENSACI BENE, ###: SOLDI O DOMANDA?", T),
    77: ("LA SCELTA SPETTA A TE, ###.", T),
    78: ("###, VUOI PRENDERE I SOLDI O CONTINUARE A GIOCARE?", T),
    # host: taking the money, by opponents left (81-100, 61-80, 41-60, 21-40, 0-20)
    79: ("TI FERMI CON ##@ E OLTRE 80 AVVERSARI ANCORA IN GIOCO.", T),
    80: ("TI FERMI CON ##@ E TRA 61 E 80 AVVERSARI ANCORA IN GIOCO.", T),
    81: ("TI FERMI CON ##@ E TRA 41 E 60 AVVERSARI ANCORA IN GIOCO.", T),
    82: ("TI FERMI CON ##@ E TRA 21 E 40 AVVERSARI ANCORA IN GIOCO.", T),
    83: ("TI FERMI CON ##@ E 20 AVVERSARI O MENO ANCORA IN GIOCO.", T),
    # host: playing on
    84: ("HAI SCELTO DI CONTINUARE, ###.", T),
    85: ("BENE, ANDIAMO AVANTI CON IL GIOCO.", T),
    # host: wrong answer, by opponents left (same bands as 79..83)
    86: ("RISPOSTA SBAGLIATA! ERANO RIMASTI OLTRE 80 AVVERSARI.", T),
    87: ("RISPOSTA SBAGLIATA! ERANO RIMASTI TRA 61 E 80 AVVERSARI.", T),
    88: ("RISPOSTA SBAGLIATA! ERANO RIMASTI TRA 41 E 60 AVVERSARI.", T),
    89: ("RISPOSTA SBAGLIATA! ERANO RIMASTI TRA 21 E 40 AVVERSARI.", T),
    90: ("RISPOSTA SBAGLIATA! ERANO RIMASTI 20 AVVERSARI O MENO.", T),
    # host: after a wrong answer or a time-out (random), before the board screen 27
    91: ("PECCATO, ###. VEDIAMO CHI HA RISPOSTO GIUSTO.", T),
    92: ("CHE PECCATO. ORA VEDIAMO GLI AVVERSARI RIMASTI.", T),
    93: ("MI DISPIACE, ###. GUARDIAMO CHI RESTA IN GIOCO.", T),
    # host: withdrawing after a help option was used (prizeMoney already quartered by the code)
    94: ("HAI USATO UN AIUTO, QUINDI TI PORTI A CASA SOLO UN QUARTO: ##@.", T),
    # host: after screen 27 (97 when one opponent is left, else 95)
    95: ("RESTANO ##% AVVERSARI IN GIOCO.", T),
    97: ("RESTA UN SOLO AVVERSARIO IN GIOCO.", T),
    # host: end of game (102: no opponent left, top prize; 99 otherwise)
    99: ("LA PARTITA FINISCE QUI. GRAZIE PER AVER GIOCATO, ###.", T),
    102: ("HAI ELIMINATO TUTTI I 100 AVVERSARI! HAI VINTO 200.000", T),
    # host panel after an elimination round (screen 23)
    103: ("HAI ELIMINATO ##& AVVERSARI E GUADAGNI ##/.", T),
    104: ("RESTANO ##% AVVERSARI. IL TUO MONTEPREMI ORA VALE ##@.", T),
    # host: time out (105 on the first question, then 106..108)
    105: ("TEMPO SCADUTO ALLA PRIMA DOMANDA, ###!", T),
    106: ("TEMPO SCADUTO, ###!", T),
    107: ("NON HAI RISPOSTO IN TEMPO.", T),
    108: ("TROPPO LENTO: IL TEMPO SCADE DOPO 25 SECONDI.", T),
    # menuIds = {109, 110, 4, 112, 8} (GameCanvas2.java): a five-item menu, evidently the pause
    # menu 48 (no present code draws it); 109/110/112 are guesses
    109: ("RIPRENDI", S),
    110: ("COMANDI", S),
    112: ("MENU PRINCIPALE", S),
    114: ("CARICAMENTO...", S),            # loading-screen footer
    115: ("VUOI USCIRE DAL GIOCO?", S),    # exit confirmation (soft keys 136 / 137)
    117: ("VUOI ATTIVARE IL SUONO?", S),   # sound question at start-up (136 on / 137 off)
    120: ("CARATTERI", S),                 # name entry hint, shown as "3 - 9 " + text
    121: ("VUOI USARE QUESTO NOME?", T),    # name confirmation, then ''name'' and 136 / 137
    # controls page captions (textFont2, under the key boxes)
    124: ("SU", S),                        # key 2
    125: ("SINISTRA", S),                  # key 4
    126: ("DESTRA", S),                    # key 6
    127: ("GIU", S),                       # key 8
    128: ("SCEGLI", S),                    # key 5
    # soft keys
    131: ("AVANTI", S),                    # left: next / continue
    132: ("INDIETRO", S),                  # right: back (name entry, about)
    134: ("", S),                          # blank soft key (right almost everywhere)
    135: ("OK", S),                        # left: select / confirm
    136: ("S\u00cc", T),                   # yes (left); drawSoftKeyLabels and name entry: textFont
    137: ("NO", S),                        # no (right)
    139: ("GIOCA", S),                     # play-on option, screen 24 (selectedNumberFont, 57 px box)
    153: ("SCRIVI IL TUO NOME", T),        # name entry prompt
    # records screen 46: the three tables' titles, and the reset soft key
    181: ("SOLDI VINTI", S),
    182: ("DOMANDE RISPOSTE", S),
    183: ("AVVERSARI ELIMINATI", S),
    184: ("AZZERA", S),
    186: ("PRIMO PREMIO", S),                # top-prize screen 47
    155: ("* AIUTI", T),                   # question screen hint: a help option can be bought
    157: ("PREMI UN TASTO", S),            # blinking prompt on the menu intro
    159: ("AIUTI FINITI", S),              # question screen hint: all help options used
    # help option descriptions (176 + option), host panel
    176: ("SVELA RISPOSTA: COSTA 1.000 E TI MOSTRA LA RISPOSTA GIUSTA.", T),
    177: ("DOPPIA RISPOSTA: COSTA 1.000 E SE SBAGLI PUOI RISPONDERE DI NUOVO.", T),
    178: ("TOGLI UNA RISPOSTA: COSTA 1.000 ED ELIMINA UNA RISPOSTA SBAGLIATA.", T),
    # screen 33 (reached only through startOption(10), which nothing passes)
    179: ("DOMANDA SPECIALE: VEDIAMO QUANTI AVVERSARI RESTANO.", T),
    180: ("AVVERSARI:", S),                 # followed by " " + a count
    185: ("CONFERMA", S),                  # left soft key on question screens: lock the answer
    # difficulty screen 12
    190: ("SCEGLI IL LIVELLO", S),
    191: ("FACILE", S),                    # 8 easy, 6 medium, 4 hard questions
    192: ("MEDIO", S),                     # 5, 7, 6
    193: ("DIFFICILE", S),                 # 4, 5, 9
    # withdraw prompt on the question screen (wrapped to 131 px; keep to two lines)
    194: ("RITIRANDOTI VINCI ##!", S),     # a help option was used: prizeMoney / 4
    195: ("RITIRANDOTI VINCI ##@", S),
    196: ("CONTINUA", S),                  # button: resume the question
    197: ("RITIRATI", S),                  # button: withdraw
}
# mob group captions on the spotlight screen 41: 160 + groupTypes[g], types 0-4 / 5-9 / 10-14
for _k in range(15):
    TEXTS[160 + _k] = ("CATEGORIA %d" % (_k + 1), S)

STRING_COUNT = 198          # indices 0..197
for _i in range(STRING_COUNT):
    if _i not in TEXTS:
        TEXTS[_i] = ("TESTO %d NON USATO" % _i, S)

PLACEHOLDER_KEYS = set("!#$%&*/@" + POUND)
# Texts read through getExpandedText; the others are drawn raw.
EXPANDED = (set([9, 10, 11, 12, 114, 115, 117, 121, 139, 153, 157, 190, 194, 195, 103, 104])
            | set(range(2, 9)) | set([14, 15]) | set(range(17, 32)) | set(range(176, 180))
            | set([38, 39, 40, 41, 42, 43, 57, 58, 59, 60, 61, 62, 63, 64, 69, 70, 72, 78,
                   75, 76, 77]) | set(range(79, 100)) | set(range(102, 109)))


SAMPLE_VALUES = {"###": "MARIO", "##!": "50.000 " + POUND, "##$": "100" + POUND,
                 "##" + POUND: "100" + POUND, "##%": "55", "##@": "1500" + POUND, "##&": "5",
                 "##/": "500" + POUND, "##*": "1.0.0"}


def expand_sample(text):
    """The text as getExpandedText shows it, with sample values (placeholders are not drawn)."""
    for token, value in SAMPLE_VALUES.items():
        text = text.replace(token, value)
    return text


def check_text(index, text, allowed):
    chars = SAFE if allowed == S else TEXTFONT
    bad = [c for c in expand_sample(text) if c not in chars]
    if bad:
        raise SystemExit("text %d %r: characters outside its fonts: %r" % (index, text, bad))
    if text != text.upper():
        raise SystemExit("text %d is not upper case" % index)
    if "}" in text:
        raise SystemExit("text %d: '}' is not used" % index)
    pos = text.find("##")
    while pos != -1:
        if pos + 2 >= len(text) or text[pos + 2] not in PLACEHOLDER_KEYS:
            raise SystemExit("text %d: bad placeholder at %d" % (index, pos))
        if index not in EXPANDED:
            raise SystemExit("text %d: placeholder in a text drawn without expansion" % index)
        pos = text.find("##", pos + 3)


# Rough advance widths, for checking the tight boxes only (the font pictures are placeholders
# made by make_libraries.py; a glyph is about 3-10 px wide, most capitals 6, space 3).
def text_width(text):
    narrow, wide = set("IJ'!,.:/-|;\u00cc"), set("BCDGHNOQSUW\u00c7")
    w = 0
    for c in text:
        w += 3 if c == " " or c in narrow else 5 if c in "LTYZ?*" else 7 if c in wide else \
            8 if c in "M&#+<>=" else 9 if c in "%" else 6
    return w


def wrap(text, width):
    lines, line = [], ""
    for word in text.split(" "):
        trial = word if not line else line + " " + word
        if line and text_width(trial) > width:
            lines.append(line)
            line = word
        else:
            line = trial
    return lines + [line]


# (indices, box width in px, most lines): labels drawn in fixed places
FITS = [
    ([139], 57, 1),                               # play-on option box, screen 24
    ([124, 125, 126, 127, 128], 54, 1),           # controls captions, 55 px apart
    (list(range(2, 9)) + [109, 110, 112], 150, 1),  # main menu / pause menu rows
    ([155, 159], 90, 1),                          # hint at y 196, between the soft keys
    ([191, 192, 193, 196, 197], 118, 1),          # rows inside 122 px frames
    ([190], 176, 1),
    ([54, 55, 56], 150, 1),                       # help option rows
    (list(range(160, 175)), 170, 1),              # caption box, screen 41
    ([194, 195], 131, 2),                         # withdraw prompt: two lines leave room
    ([1, 14, 15, 16, 131, 132, 134, 135, 136, 137, 185], 80, 1),  # soft keys
]


def check_fits(texts):
    for indices, width, most in FITS:
        for i in indices:
            lines = wrap(expand_sample(texts[i]), width)
            if len(lines) > most or (most == 1 and text_width(lines[0]) > width):
                raise SystemExit("text %d %r does not fit %d px in %d line(s)"
                                 % (i, texts[i], width, most))


def encode_table(strings):
    out = bytearray(struct.pack("<H", len(strings)))
    for s in strings:
        b = s.encode("latin-1")
        out += struct.pack("<H", len(b))
        out += b
    return bytes(out)


def write(name, data):
    with open(os.path.join(HERE, name), "wb") as f:
        f.write(data)


def make_strings():
    table = []
    for i in range(STRING_COUNT):
        text, allowed = TEXTS[i]
        check_text(i, text, allowed)
        table.append(text)
    check_fits(table)
    write("strings0.str", encode_table(table))
    return table


# --------------------------------------------------------------------------------------------
# Question pools. loadStringArray reads group s at entries 5s..5s+4; the pools are the poolSize
# arguments 131 / 186 / 209 (GameCanvas2.java) and the flag arrays in prepareUsedFlags.
# The game shows the three answers in a shuffled order (shuffleAnswers in GameCanvas2.java), so the
# right one is told by its text: "GIUSTA" is right, "SBAGLIATA" and "ERRATA" are wrong.
# Questions and answers are drawn raw (no getExpandedText): no placeholders.
# --------------------------------------------------------------------------------------------
POOLS = [
    ("Questions_Easy0.str", "FACILE", 131),
    ("Questions_Medium0.str", "MEDIA", 186),
    ("Questions_Hard0.str", "DIFFICILE", 209),
]
RIGHT, WRONG1, WRONG2 = "GIUSTA", "SBAGLIATA", "ERRATA"


def make_questions():
    counts = {}
    for name, word, groups in POOLS:
        strings = []
        for g in range(groups):
            question = "%s %d: QUALE RISPOSTA VA BENE?" % (word, g + 1)
            right = g % 3                       # 0, 1, 2 in turn: codes "1", "2", "3"
            answers = [WRONG1, WRONG2]
            answers.insert(right, RIGHT)
            group = [question] + answers + [str(right + 1)]
            for s in group:
                check_text(-1, s, S)
                if "##" in s:
                    raise SystemExit("placeholder in a question")
            strings += group
        assert len(strings) == 5 * groups
        write(name, encode_table(strings))
        counts[name] = len(strings)
    return counts


# --------------------------------------------------------------------------------------------
# Images: one plain colour each, sized for where the code draws them.
# --------------------------------------------------------------------------------------------
def png(width, height, rgba):
    r, g, b, a = rgba
    if a == 255:
        colour_type, pixel = 2, bytes((r, g, b))
    else:
        colour_type, pixel = 6, bytes((r, g, b, a))
    raw = b"".join(b"\x00" + pixel * width for _ in range(height))

    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)

    ihdr = struct.pack(">IIBBBBB", width, height, 8, colour_type, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr) + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


IMAGES = [
    # name, width, height, colour (RGBA)
    ("getMore.png", 64, 12, (255, 160, 0, 255)),            # "more games" menu item, a menu row
    ("new.png", 20, 10, (220, 0, 0, 255)),                  # blinking badge left of that item
    ("endemolLogo.png", 120, 60, (70, 90, 160, 255)),       # splash logo, centred (88,104)
    ("Igm.png", 13, 9, (200, 200, 200, 255)),               # corner mark at (163,199)
    ("helpScreenSeperator.png", 160, 2, (180, 180, 180, 255)),  # lines at y 37 and 186
    ("spotlite.png", 40, 40, (255, 255, 160, 96)),          # spotlight, see-through
]


def make_images():
    for name, w, h, colour in IMAGES:
        write(name, png(w, h, colour))


# --------------------------------------------------------------------------------------------
# Sounds /0../13 (trackTypes in GameCanvas2.java: 0 = MIDI, 1 = AMR; /14 is type -1, never read)
# --------------------------------------------------------------------------------------------
TRACK_TYPES = [0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, -1]


def midi(note):
    """Format 0, one track, 96 ticks per quarter: one note of a quarter, then end of track."""
    events = bytes([
        0x00, 0xC0, 0x00,               # program change: piano
        0x00, 0x90, note, 0x50,         # note on
        0x60, 0x80, note, 0x40,         # 96 ticks later: note off
        0x00, 0xFF, 0x2F, 0x00,         # end of track
    ])
    header = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
    return header + b"MTrk" + struct.pack(">I", len(events)) + events


def amr(frames=25):
    """AMR-NB storage format (RFC 4867 sec. 5): magic, then frames. Each frame is mode 0
    (MR475, 4.75 kbit/s): header byte 0x04 (FT 0, Q 1) and 12 payload bytes, all zero. 25 frames
    of 20 ms = 0.5 s."""
    return b"#!AMR\n" + (b"\x04" + b"\x00" * 12) * frames


def make_sounds():
    made = []
    for i, kind in enumerate(TRACK_TYPES):
        if kind == -1:
            break
        write(str(i), midi(60 + i) if kind == 0 else amr())
        made.append((i, "midi" if kind == 0 else "amr"))
    return made


def main():
    table = make_strings()
    counts = make_questions()
    make_images()
    sounds = make_sounds()
    print("strings0.str: %d texts" % len(table))
    for name, n in counts.items():
        print("%s: %d strings (%d groups)" % (name, n, n // 5))
    print("images: " + ", ".join(n for n, _, _, _ in IMAGES))
    print("sounds: " + ", ".join("/%d %s" % s for s in sounds))


if __name__ == "__main__":
    main()
