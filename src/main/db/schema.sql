-- The tables and columns that DefaultDatabase reads. A line holding {l} is repeated once for
-- every language code of entry/Language.kt. ENCTEXT (TEXT affinity) marks the columns that the
-- app passes through EncryptionUtils.decrypt: build.py stores those encrypted, the rest plain.
CREATE TABLE lesson (
 "title_{l}" TEXT,
 id INTEGER PRIMARY KEY, N INTEGER, "order" INTEGER);
CREATE TABLE kanji (
 "mean_{l}" ENCTEXT, "explanation_{l}" TEXT,
 id INTEGER PRIMARY KEY, N INTEGER, lesson_id INTEGER, radical_id INTEGER, kanji ENCTEXT,
 kunyomi ENCTEXT, onyomi ENCTEXT, parts ENCTEXT, path ENCTEXT, search ENCTEXT,
 explanation_image ENCTEXT);
CREATE TABLE relation (
 "{l}" ENCTEXT,
 id INTEGER PRIMARY KEY, kanji INTEGER, word ENCTEXT, hiragana ENCTEXT);
CREATE TABLE radical (
 "{l}" TEXT,
 id INTEGER PRIMARY KEY, radical TEXT, reading TEXT, path TEXT, variants TEXT);
CREATE TABLE kanji_radical (kanji INTEGER, radical INTEGER);
CREATE TABLE jlpt (
 "question_{l}" ENCTEXT, "answer_{l}" ENCTEXT,
 id INTEGER PRIMARY KEY, N INTEGER, question ENCTEXT, answer ENCTEXT, a TEXT, b TEXT, c TEXT,
 d TEXT, title TEXT, kanji TEXT);
