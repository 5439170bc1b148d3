#!/usr/bin/env python3
# Makes src/main/assets/data, the zip whose first entry is data_v64.db (the database DefaultDatabase
# reads), from schema.sql and rows.txt beside this script; the same input gives the same bytes.
# Run: python3 src/main/db/build.py   (needs the `cryptography` module)
import base64, os, re, sqlite3, tempfile, zipfile
from cryptography.hazmat.primitives import padding
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes

HERE = os.path.dirname(os.path.abspath(__file__))
SRC = os.path.join(HERE, "..", "java", "com", "cylerix", "kanji")
OUT = os.path.join(HERE, "..", "assets", "data")
read = lambda *p: open(os.path.join(*p), encoding="utf-8").read()
LANGS = re.findall(r'data = "(\w+)"', read(SRC, "entry", "Language.kt"))
UTIL = read(SRC, "utils", "EncryptionUtils.kt")  # the key and IV are decrypt's default arguments
KEY, IV = (re.search(n + r': String = "([^"]*)"', UTIL)[1].encode() for n in ("key", "initVector"))


def enc(text):  # the format EncryptionUtils.decrypt reads: Base64 of AES/CBC/PKCS5
    p = padding.PKCS7(128).padder()
    e = Cipher(algorithms.AES(KEY), modes.CBC(IV)).encryptor()
    return base64.b64encode(e.update(p.update(text.encode()) + p.finalize()) + e.finalize()).decode()


KANA = ("あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほ"
        "まみむめもやゆよらりるれろわをんがぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽ")
ROMA = ("a i u e o ka ki ku ke ko sa shi su se so ta chi tsu te to na ni nu ne no ha hi fu he ho ma mi "
        "mu me mo ya yu yo ra ri ru re ro wa wo n ga gi gu ge go za ji zu ze zo da ji zu de do ba bi "
        "bu be bo pa pi pu pe po").split()


def romaji(kana):  # hiragana or katakana to Hepburn, for the dictionary search text
    out, double = "", False
    for ch in kana:
        ch = chr(ord(ch) - 0x60) if "ァ" <= ch <= "ヶ" else ch
        if ch == "っ":
            double = True
        elif ch in "ゃゅょ":
            base = out[:-1] if out.endswith(("shi", "chi", "ji")) else out[:-1] + "y"
            out = base + "auo"["ゃゅょ".index(ch)]
        elif ch in KANA:
            r = ROMA[KANA.index(ch)]
            out += (r[0] if double else "") + r
            double = False
        else:
            out += " " if ch == "/" else ""
    return out


rows, sec = {}, None
for line in read(HERE, "rows.txt").splitlines():
    if line.startswith("["):
        sec = line[1:line.index("]")]
        rows[sec] = []
    elif line and not line.startswith("#"):
        rows[sec].append(line.split("|"))

shapes = {r[0]: r[1] for r in rows["shape"]}
shapes.update((r[1], r[14]) for r in rows["kanji"])
for r in rows["radical"]:
    shapes.setdefault(r[0], r[5])


def strokes(spec):  # path data of each stroke; "@X a b sx sy" reuses shape X moved and scaled
    out = []
    for s in spec.split(";"):
        if not s.startswith("@"):
            out.append(s)
            continue
        name, *t = s[1:].split()
        a, b, sx, sy = map(float, t) if t else (0, 0, 1, 1)
        move = lambda m: "%d,%d" % (round(a + sx * float(m[1])), round(b + sy * float(m[2])))
        out += [re.sub(r"(-?[\d.]+),(-?[\d.]+)", move, d) for d in strokes(shapes[name])]
    return out


svg = lambda spec: "".join('<path d="%s"/>' % d for d in strokes(spec))
tmpdir = tempfile.TemporaryDirectory()
tmp = os.path.join(tmpdir.name, "data_v64.db")
db = sqlite3.connect(tmp)
db.executescript("".join("".join(line.replace("{l}", l) for l in LANGS) if "{l}" in line else line
                         for line in read(HERE, "schema.sql").splitlines(True)))


def put(table, row):  # a key with {l} takes (English, Vietnamese); other languages repeat English
    cols = {}
    for k, v in row.items():
        for l in (LANGS if "{l}" in k else [None]):
            cols[k.replace("{l}", l) if l else k] = (v[l == "vi"] if l else v)
    types = {c[1]: c[2] for c in db.execute('PRAGMA table_info("%s")' % table)}
    assert set(types) == set(cols), (table, set(types) ^ set(cols))
    sql = 'INSERT INTO "%s" ("%s") VALUES (%s)' % (table, '","'.join(cols), ",".join("?" * len(cols)))
    db.execute(sql, [enc(v) if types[c] == "ENCTEXT" else v for c, v in cols.items()])


order = lambda code: (-int(code[0]), int(code[2:]))
lessons = sorted({r[0] for r in rows["kanji"]}, key=order)
rad = {}
for i, r in enumerate(rows["radical"], 1):
    rad.update((c, i) for c in [r[0]] + r[1].split())
    put("radical", {"id": i, "radical": r[0], "variants": r[1], "reading": r[2], "path": svg(r[5]),
                    "{l}": (r[3], r[4])})
kid = {}
for lid, code in enumerate(lessons, 1):
    n, o = int(code[0]), int(code[2:])
    title = ("N%d Lesson %d" % (n, o), "N%d Bài %d" % (n, o))
    put("lesson", {"id": lid, "N": n, "order": o, "title_{l}": title})
    for r in (r for r in rows["kanji"] if r[0] == code):
        i = kid[r[1]] = len(kid) + 1
        _, k, on, kun, en, vi, parts, radical, xen, xvi, word, reading, wen, wvi, path = r
        search = " ".join([k, on, kun, romaji(on), romaji(kun), en, vi]).replace("/", " ").replace(".", "")
        put("kanji", {"id": i, "N": n, "lesson_id": lid, "radical_id": rad[radical], "kanji": k,
                      "onyomi": on, "kunyomi": kun, "parts": parts, "path": svg(path),
                      "search": search.lower(), "explanation_image": "kanji_%d.png" % i,
                      "mean_{l}": (en, vi), "explanation_{l}": (xen, xvi)})
        put("relation", {"id": i, "kanji": i, "word": word, "hiragana": reading, "{l}": (wen, wvi)})
        for link in sorted({rad[radical]} | {rad[c] for c in parts.split() if c in rad}):
            put("kanji_radical", {"kanji": i, "radical": link})

TITLES = ("Choose the reading of the word in ( ).", "Choose the kanji for the word in ( ).")
qid = 0
for n in (5, 4, 3, 2, 1):
    level = [r for r in rows["jlpt"] if r[0] == str(n)]
    for kind in (0, 1):  # 0: the word is shown, its reading is asked; 1: the reverse
        for i, (_, sentence, reading, wen, wvi, sen, svi) in enumerate(level):
            word = re.search(r"\((.+?)\)", sentence)[1]
            pick = lambda r: re.search(r"\((.+?)\)", r[1])[1] if kind else r[2]
            answer = pick(level[i])
            near = sorted((j for j in range(len(level)) if j != i),
                          key=lambda j: (abs(len(pick(level[j])) - len(answer)), (j - i) % len(level)))
            choices = [pick(level[j]) for j in near[:3]]
            choices.insert((i + kind) % 4, answer)
            assert len(set(choices)) == 4
            qid += 1
            shown = sentence.replace("(%s)" % word, "(%s)" % reading) if kind else sentence
            put("jlpt", {"id": qid, "N": n, "question": shown,
                         "answer": answer, "a": choices[0], "b": choices[1], "c": choices[2], "d": choices[3],
                         "title": TITLES[kind], "kanji": ",".join(str(kid[c]) for c in word if c in kid),
                         "question_{l}": (sen, svi), "answer_{l}": (wen, wvi)})
db.commit()
db.execute("VACUUM")
db.close()
entry = zipfile.ZipInfo("data_v64.db", (1980, 1, 1, 0, 0, 0))
entry.compress_type, entry.external_attr = zipfile.ZIP_DEFLATED, 0o644 << 16
os.makedirs(os.path.dirname(OUT), exist_ok=True)
with zipfile.ZipFile(OUT, "w") as z:
    z.writestr(entry, open(tmp, "rb").read())
tmpdir.cleanup()
print("wrote", os.path.normpath(OUT), "-", qid, "questions,", len(kid), "kanji,", len(lessons), "lessons")
