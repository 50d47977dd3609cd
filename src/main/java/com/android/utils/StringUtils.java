/*
 * Looks up strings through Utils.context, so Utils.init must run first; the sentence helpers take
 * a language code but treat every language alike.
 */
package com.android.utils;

import com.miletor.de.R;

/**
 * Texts from the string resources, and the words of a sentence.
 */
public class StringUtils {

	public static String getString(int resId, Object... args) {
		// args fill the resource's format placeholders, as getStringLessonIndexes does with its
		// range.
		return Utils.context.getString(resId, args);
	}

	public static String getStringCancel() {
		return getString(R.string.cancel);
	}

	public static String getStringLessonsNotDownloaded() {
		return getString(R.string.lessons_not_downloaded);
	}

	public static String getStringServerDown() {
		return getString(R.string.server_down);
	}

	public static String getStringVocabularyDownloadMessage() {
		return getString(R.string.vocabulary_download_message);
	}

	public static String getStringGoOnlineToInstallVocabulary() {
		return getString(R.string.go_online_to_install_vocabulary);
	}

	public static String getStringLessonIndexes(String range) {
		return getString(R.string.lesson_indexes, range);
	}

	public static String getFormattedString(String text, String languageCode) {
		return text.trim();
	}

	public static String[] getSplittedStrings(String sentence, String languageCode) {
		// Trims, then splits on runs of whitespace: "  Ich bin  da " gives ["Ich", "bin", "da"],
		// and an empty sentence gives one empty string.
		return sentence.trim().split("\\s+");
	}
}
