CREATE TABLE language (id INTEGER PRIMARY KEY, name TEXT NOT NULL, code TEXT NOT NULL UNIQUE);
CREATE TABLE lesson (language_id INTEGER NOT NULL, sort_no INTEGER NOT NULL, name TEXT NOT NULL, PRIMARY KEY (language_id, sort_no));
CREATE TABLE sentence (id INTEGER PRIMARY KEY, language_id INTEGER NOT NULL, lesson_no INTEGER NOT NULL, sentence_no INTEGER NOT NULL, text TEXT NOT NULL);
CREATE TABLE alphabet (language_code TEXT PRIMARY KEY, info TEXT NOT NULL);
CREATE TABLE alphabet_letter (language_code TEXT NOT NULL, number INTEGER NOT NULL, letter TEXT NOT NULL, phonetics TEXT NOT NULL);
CREATE TABLE progress (language_code TEXT NOT NULL, sort_no TEXT NOT NULL, word_list INTEGER NOT NULL DEFAULT 0, flash_card INTEGER NOT NULL DEFAULT 0, take_test INTEGER NOT NULL DEFAULT 0, did_you_know INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (language_code, sort_no));
CREATE TABLE score (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, score TEXT NOT NULL, language_code TEXT NOT NULL, lesson_index TEXT NOT NULL);
