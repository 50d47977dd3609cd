/*
 * Opens one SQLite file at version 1; on the first open, onCreate runs the schema and then the
 * seed from raw resources, split into single statements. Every query goes through query, which
 * returns each column as text, and queryValue takes its first cell. Progress rows are created on
 * demand by setProgressValue, and sentences of two languages are paired by lesson and sentence
 * number.
 */
package com.bappi.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.utils.Constants;
import com.miletor.de.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The app's SQLite database: languages, lessons, sentences, alphabets, progress and scores. It is
 * built from the schema and seed in res/raw on first use.
 */
public class DatabaseAccessor extends SQLiteOpenHelper {
	private final Resources resources;

	public DatabaseAccessor(Context context) {
		super(context, "miletor.db", null, 1);
		resources = context.getResources();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The schema runs first because the seed inserts into its tables.
		execute(db, R.raw.schema);
		execute(db, R.raw.seed);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void execute(SQLiteDatabase db, int rawId) {
		// A statement ends at a semicolon followed by optional spaces and a line break, so
		// "A;\nB;\n" gives A and B; a semicolon in the middle of a line does not split.
		for (String statement : read(rawId).split(";\\s*\n")) {
			// Skips the blank piece that whitespace after the last statement can leave.
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	private String read(int rawId) {
		try (InputStream in = resources.openRawResource(rawId)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// Decoded only after all bytes are read, so a multi-byte character split across two
			// buffers stays whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// An unreadable resource makes onCreate fail with an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The rows of a query, each column as text.
	 */
	public List<String[]> query(String sql, String... args) {
		List<String[]> rows = new ArrayList<String[]>();
		// args bind the ? placeholders in order.
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// Numeric columns come back as their text form.
					row[i] = cursor.getString(i);
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	private String queryValue(String sql, String... args) {
		List<String[]> rows = query(sql, args);
		// Returns null when the query returns no row.
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	/**
	 * Rows [id, name, code].
	 */
	public List<String[]> getLanguageList() {
		return query("SELECT id, name, code FROM language ORDER BY id");
	}

	public String getLanguageId(String languageCode) {
		return queryValue("SELECT id FROM language WHERE code = ?", languageCode);
	}

	/**
	 * Rows [sort number, name in the native language].
	 */
	public List<String[]> getLessons(String nativeLanguageCode) {
		return query("SELECT l.sort_no, l.name FROM lesson l JOIN language g ON g.id = l.language_id WHERE g.code = ? ORDER BY l.sort_no", nativeLanguageCode);
	}

	/**
	 * The native sentences of the five-lesson block that holds sortNo, in lesson and sentence
	 * order. Each row has nine slots: [0] sentence id, [1] language id, [2] sentence number in its
	 * lesson, [3] text, [4] lesson number; loadCorrespondingString fills [8]. The seed holds no
	 * transliterations, so showTransliteration changes nothing.
	 */
	public Vector<String[]> getWordOrderData(String nativeLanguageId, String sortNo, String nativeLanguageCode, boolean showTransliteration) {
		// The start of the five-lesson block: sortNo "7" gives (7 - 1) / 5 * 5 + 1 = 6, so lessons
		// 6 to 10; sortNo "5" gives 1, so lessons 1 to 5.
		int firstLesson = (Integer.parseInt(sortNo) - 1) / 5 * 5 + 1;
		Vector<String[]> rows = new Vector<String[]>();
		for (String[] row : query("SELECT id, language_id, sentence_no, text, lesson_no FROM sentence WHERE language_id = ? AND lesson_no BETWEEN ? AND ? ORDER BY lesson_no, sentence_no",
				nativeLanguageId, Integer.toString(firstLesson), Integer.toString(firstLesson + 4))) {
			String[] slots = new String[9];
			// Copies the five selected columns; slots 5 to 7 stay null, and slot 8 waits for
			// loadCorrespondingString.
			System.arraycopy(row, 0, slots, 0, row.length);
			rows.add(slots);
		}
		return rows;
	}

	/**
	 * Puts the target language's sentence with the row's lesson and sentence number into [8].
	 */
	public void loadCorrespondingString(String[] row, String targetLanguageId, String targetLanguageCode, boolean showTransliteration) {
		// row[4] is the lesson number and row[2] the sentence number; the result is null when the
		// target language lacks that sentence.
		row[8] = queryValue("SELECT text FROM sentence WHERE language_id = ? AND lesson_no = ? AND sentence_no = ?", targetLanguageId, row[4], row[2]);
	}

	/**
	 * Word list, flash card, take test and did-you-know progress of one lesson; 0 where none is
	 * stored.
	 */
	public int[] getWordListFlashCardTakeTestDidYouKnowProgressValue(String languageCode, String sortNo) {
		int[] values = new int[4];
		List<String[]> rows = query("SELECT word_list, flash_card, take_test, did_you_know FROM progress WHERE language_code = ? AND sort_no = ?", languageCode, sortNo);
		// Runs only when a row exists; each of the four columns must then hold a number, since
		// parseInt reads it.
		for (int i = 0; !rows.isEmpty() && i < values.length; i++) {
			values[i] = Integer.parseInt(rows.get(0)[i]);
		}
		return values;
	}

	public void setDidYouKnowValue(String languageCode, String sortNo, int value) {
		setProgressValue("did_you_know", languageCode, sortNo, value);
	}

	public void setWordOrderValue(String languageCode, String sortNo, int value) {
		setProgressValue("take_test", languageCode, sortNo, value);
	}

	private void setProgressValue(String column, String languageCode, String sortNo, int value) {
		SQLiteDatabase db = getWritableDatabase();
		// Inserts a row for the lesson unless it conflicts with an existing one, then updates only
		// the one column, so the other progress values keep theirs.
		db.execSQL("INSERT OR IGNORE INTO progress (language_code, sort_no) VALUES (?, ?)", new Object[] { languageCode, sortNo });
		// column is joined into the SQL because placeholders can't name columns; it only ever
		// comes from the two setters above.
		db.execSQL("UPDATE progress SET " + column + " = ? WHERE language_code = ? AND sort_no = ?", new Object[] { value, languageCode, sortNo });
	}

	public void saveScore(String name, String score, String languageCode, String lessonIndex) {
		getWritableDatabase().execSQL("INSERT INTO score (name, score, language_code, lesson_index) VALUES (?, ?, ?, ?)", new Object[] { name, score, languageCode, lessonIndex });
	}

	/**
	 * Rows [name, score, language code, lesson index], oldest first.
	 */
	public List<String[]> getScores() {
		return query("SELECT name, score, language_code, lesson_index FROM score ORDER BY id");
	}

	/**
	 * count, images (per letter) and the archives' addresses imagesUrl and audiosUrl, or null
	 * when the language has no alphabet.
	 */
	public JSONObject getAlphabetInfo(String languageCode) throws Exception {
		// info is JSON text stored in a single column.
		String info = queryValue("SELECT info FROM alphabet WHERE language_code = ?", languageCode);
		if (info == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(info);
		for (String key : new String[] { "imagesUrl", "audiosUrl" }) {
			if (jsonObject.has(key)) {
				jsonObject.put(key, Constants.SERVER_URL + jsonObject.getString(key));
			}
		}
		return jsonObject;
	}

	/**
	 * Rows [letter, phonetics] in alphabet order.
	 */
	public List<String[]> getAlphabetPhonetics(String languageCode) {
		return query("SELECT letter, phonetics FROM alphabet_letter WHERE language_code = ? ORDER BY number", languageCode);
	}
}
