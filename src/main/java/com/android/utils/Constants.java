/*
 * Central string constants: preference keys, language-code lists that callers test codes against,
 * and server addresses built by appending paths to one base. The base is read once, when the class
 * is first loaded, so a later change to the property leaves these addresses as they were.
 */
package com.android.utils;

/**
 * Preference keys, language lists and the addresses the app opens or downloads. Every address
 * starts with the content server's base, read from the system property server.url.
 */
public class Constants {
	/**
	 * Declared before the addresses so it is already set when their initializers run; the base
	 * must end with a slash, because every path is appended without one.
	 */
	public static final String SERVER_URL = System.getProperty("server.url", "http://localhost:8080/");

	public static final String KEY_NATIVE_LANGUAGE_CODE = "KEY_NATIVE_LANGUAGE_CODE";
	public static final String KEY_LEARNING_LANGUAGE_CODE = "KEY_LEARNING_LANGUAGE_CODE";
	public static final String KEY_FONT_FACTOR_OTHETRS = "KEY_FONT_FACTOR_OTHERS";
	public static final String KEY_FONT_FACTOR_LEARNING = "KEY_FONT_FACTOR_LEARNING";
	public static final String KEY_FONT_FACTOR_NATIVE = "KEY_FONT_FACTOR_NATIVE";
	public static final String KEY_LESSON_PREFIX = "KEY_LESSON_PREFIX";
	public static final String KEY_RESET_LANGUAGES_CODE = "KEY_RESET_LANGUAGES_CODE";
	public static final String KEY_SCORE_DATA_CHANGED_TIME = "KEY_SCORE_DATA_CHANGED_TIME";
	public static final String KEY_PURCHASE_TIME = "KEY_PURCHASE_TIME";
	public static final String KEY_LESSONS_DOWNLOAD = "KEY_LESSONS_DOWNLOAD_";
	public static final String KEY_VOCAB_FILES_DOWNLOAD = "KEY_VOCAB_FILES_DOWNLOAD";
	public static final String KEY_VOCAB_AUDIO_FILES_DOWNLOAD = "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_";

	/**
	 * Single-element lists that callers search for a language code, as Utils.getGravity does with
	 * RIGHT_TO_LEFT_LANGUAGES.
	 */
	public static final String[] DID_YOU_KONOW_LANGUAGES = { "en" };
	public static final String[] CROSSWORD_PUZZLE_SUPPORTED = { "en" };
	public static final String[] OPPOSITES_LANGUAGES = { "de" };
	public static final String[] VOCABULARY_BLOCKED = { "ar" };
	public static final String[] VOCABULARY_AUDIOS = { "en", "de" };
	public static final String[] RIGHT_TO_LEFT_LANGUAGES = { "ar" };
	public static final String[] RECIPIENTS = { "support@localhost" };

	public static final String BUY_BOOK_URL = SERVER_URL + "book.html";
	public static final String RADIO_STATIONS_URL = SERVER_URL + "radio.html";
	public static final String CORSSWORD_PUZZLES_URL = SERVER_URL + "crossword.html";
	public static final String TESTS_URL = SERVER_URL + "tests.html";
	public static final String GOOGLE_TRANSLATE_URL = SERVER_URL + "translate.html";
	public static final String MORE_VACABULARY_URL = SERVER_URL + "vocabulary.html";
	/** Native language code and lesson id. */
	public static final String DID_YOU_KNOW_URL = SERVER_URL + "didyouknow/%s/%d.html";
	/** Language code. */
	public static final String VOCABULARY_AUDIO_URL = SERVER_URL + "vocabulary/%s_audio.zip";
	/** Language code. */
	public static final String LESSONS_URL = SERVER_URL + "lessons/%s.zip";

	/**
	 * The context is not used, so every caller gets the same address.
	 */
	public static String getVocabImgUrl(android.content.Context context) {
		return SERVER_URL + "vocabulary/images.zip";
	}

	/**
	 * The learning language's audio of one sentence, named as FileUtils.getLocalFile names it.
	 */
	public static String getLessonFileURL(int fileNumber) {
		// The learning language is read from the preferences on every call, so the address follows
		// a language change; fileNumber 12 gives sentences/<code>/12.mp3 under the base.
		return SERVER_URL + "sentences/" + Utils.getLearingLanguageCode() + "/" + fileNumber + ".mp3";
	}
}
