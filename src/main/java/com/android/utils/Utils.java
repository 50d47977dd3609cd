/*
 * Keeps app-wide state in static fields: the application context that init sets and that every
 * preference and resource lookup reads, and the single MediaPlayer that playFile replaces and
 * stopPlaying releases. Preference writes use commit, so each write is on storage when the call
 * returns.
 */
package com.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * The chosen languages and other values in the default preferences, per-language text settings,
 * and the one player for sound files. init must run before the other members.
 */
@SuppressWarnings("deprecation")
public class Utils {
	public static Context context;
	/**
	 * At most one player exists, because playFile releases the previous one before it creates the
	 * next.
	 */
	public static MediaPlayer mediaPlayer;

	public static void init(Context applicationContext) {
		context = applicationContext;
	}

	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getLearingLanguageCode() {
		// Returns null until a learning language has been saved.
		return getPreferences().getString(Constants.KEY_LEARNING_LANGUAGE_CODE, null);
	}

	public static void setLearingLanguageCode(String code) {
		getPreferences().edit().putString(Constants.KEY_LEARNING_LANGUAGE_CODE, code).commit();
	}

	public static String getUserNativeLanguageCode() {
		return getPreferences().getString(Constants.KEY_NATIVE_LANGUAGE_CODE, null);
	}

	public static void setUserNativeLanguageCode(String code) {
		getPreferences().edit().putString(Constants.KEY_NATIVE_LANGUAGE_CODE, code).commit();
	}

	public static void putValue(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public static void markLessonsNotInSDCard(SharedPreferences sharedPreferences, String languageCode) {
		// The key is the prefix plus the code, for example KEY_LESSONS_DOWNLOAD_de; false marks
		// that language's lessons as not installed.
		sharedPreferences.edit().putBoolean(Constants.KEY_LESSONS_DOWNLOAD + languageCode, false).commit();
	}

	public static void markVocabularyAudioNotInSDCard(SharedPreferences sharedPreferences, String languageCode) {
		// The same pattern with the vocabulary audio prefix, for example
		// KEY_VOCAB_AUDIO_FILES_DOWNLOAD_en.
		sharedPreferences.edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + languageCode, false).commit();
	}

	/**
	 * The native language's typeface; every language uses the default one.
	 */
	public static Typeface getTypeface() {
		return getTypeface(context, getUserNativeLanguageCode());
	}

	public static Typeface getTypeface(Context context, String languageCode) {
		// Both arguments are ignored.
		return Typeface.DEFAULT;
	}

	/**
	 * The native language's text gravity.
	 */
	public static int getGravity() {
		return getGravity(context, getUserNativeLanguageCode());
	}

	public static int getGravity(Context context, String languageCode) {
		// "ar" gives Gravity.RIGHT; any other code, or null, gives Gravity.LEFT.
		return Arrays.asList(Constants.RIGHT_TO_LEFT_LANGUAGES).contains(languageCode) ? Gravity.RIGHT : Gravity.LEFT;
	}

	public static float getDPIFactor(Context context) {
		// Pixels per density-independent pixel, for example 2.0 on an xhdpi screen.
		return context.getResources().getDisplayMetrics().density;
	}

	public static boolean isAbove4() {
		// True from API level 20 on, since KITKAT is level 19.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
	}

	public static boolean isDeviceOnline(Context context) {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void playFile(File file, Context context, OnCompletionListener onCompletionListener) {
		try {
			// Releasing the old player first keeps two sounds from overlapping.
			stopPlaying();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(file.getAbsolutePath());
			mediaPlayer.setOnCompletionListener(onCompletionListener);
			// prepare is synchronous, so start runs only once the file is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopPlaying() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Cleared so that a second call does nothing.
			mediaPlayer = null;
		}
	}

	public static String getException(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
