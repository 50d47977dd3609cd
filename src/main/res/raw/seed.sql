INSERT INTO language (id, name, code) VALUES (1, 'English', 'en'), (2, 'Deutsch', 'de'), (3, 'العربية', 'ar');
INSERT INTO lesson (language_id, sort_no, name) VALUES
(1, 1, 'Greetings'), (1, 2, 'Travel'), (1, 3, 'Numbers'), (1, 4, 'Food'), (1, 5, 'Time'),
(2, 1, 'Begrüßung'), (2, 2, 'Reisen'), (2, 3, 'Zahlen'), (2, 4, 'Essen'), (2, 5, 'Zeit'),
(3, 1, 'التحيات'), (3, 2, 'السفر'), (3, 3, 'الأرقام'), (3, 4, 'الطعام'), (3, 5, 'الوقت');
INSERT INTO sentence (language_id, lesson_no, sentence_no, text) VALUES
(1, 1, 1, 'Good morning'), (1, 1, 2, 'How are you'), (1, 1, 3, 'I am fine thank you'),
(1, 2, 1, 'Where is the station'), (1, 2, 2, 'I would like a coffee'), (1, 2, 3, 'The bill please'),
(2, 1, 1, 'Guten Morgen'), (2, 1, 2, 'Wie geht es dir'), (2, 1, 3, 'Mir geht es gut danke'),
(2, 2, 1, 'Wo ist der Bahnhof'), (2, 2, 2, 'Ich möchte einen Kaffee'), (2, 2, 3, 'Die Rechnung bitte'),
(3, 1, 1, 'صباح الخير'), (3, 1, 2, 'كيف حالك'), (3, 1, 3, 'أنا بخير شكرا'),
(3, 2, 1, 'أين المحطة'), (3, 2, 2, 'أريد قهوة من فضلك'), (3, 2, 3, 'الحساب من فضلك');
INSERT INTO alphabet (language_code, info) VALUES ('ar', '{"count": 3, "images": 1, "imagesUrl": "alphabet/ar_images.zip", "audiosUrl": "alphabet/ar_audios.zip"}');
INSERT INTO alphabet_letter (language_code, number, letter, phonetics) VALUES ('ar', 1, 'ا', 'alif'), ('ar', 2, 'ب', 'ba'), ('ar', 3, 'ت', 'ta');
