/*
 * Tests the Extras grid: which items it offers for a language pair and purchase state, where each
 * item leads, and the download, extract, reset and purchase flows behind those items. Tests act by
 * label. click finds the label's position through labels, builds that cell from the adapter,
 * clicks it, and idles so queued work runs. Dialog text is read from the latest dialog's custom
 * view: its first child is the message, and in download dialogs its second child is a progress
 * bar. put and zip place files in the app folder to set up archives that are present, missing or
 * broken.
 */
package com.miletor.viewcontrollers;

import static com.miletor.de.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.miletor.de.MainActivity;
import com.miletor.de.R;
import com.store.billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExtrasMenuTest {
	/**
	 * The grid is matched by its English label text, so any change to these strings changes what
	 * the tests find.
	 */
	static final String VOCAB = "Vocabulary", ALPHABET = "Alphabet", RESET = "Reset language preference", ADS = "Remove ads";

	static ExtrasMenuViewController extras(MainActivity a) {
		return (ExtrasMenuViewController) top(a, 1);
	}

	/**
	 * Each cell is built from the adapter with no recycled view, so the labels follow adapter
	 * order rather than what is on screen.
	 */
	static List<String> labels(ExtrasMenuViewController c) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < c.adap.getCount(); i++) {
			labels.add(((TextView) c.adap.getView(i, null, c.gridView).findViewById(R.id.list_label)).getText().toString());
		}
		return labels;
	}

	static void click(MainActivity a, String label) {
		ExtrasMenuViewController c = extras(a);
		c.adap.getView(labels(c).indexOf(label), null, c.gridView).performClick();
		idle();
	}

	/**
	 * The dialog's custom view is the first child of its content frame, and the message and
	 * progress bar sit inside that view.
	 */
	static ViewGroup content() {
		return (ViewGroup) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	static String message() {
		return ((TextView) content().getChildAt(0)).getText().toString();
	}

	static File file(String path) {
		return new File(FileUtils.getAppFolder(), path);
	}

	/**
	 * One byte is enough where only a file's presence matters, and it makes a .zip file that is
	 * not a valid archive.
	 */
	static void put(String path) throws Exception {
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), new byte[] { 1 });
	}

	static void zip(String path, String entry) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file(path)))) {
			out.putNextEntry(new ZipEntry(entry));
		}
	}

	/**
	 * After a reset the native-language question appears again and both language codes are null.
	 */
	static void asked(MainActivity a) {
		assertEquals(a.getString(R.string.select_native_language), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(Utils.getUserNativeLanguageCode());
		assertNull(Utils.getLearingLanguageCode());
	}

	static boolean flag(String key) {
		return Utils.getPreferences().getBoolean(key, false);
	}

	@Test
	public void gridShowsItemsOfEnglishLearningGerman() {
		// The order is checked exactly: Remove ads and Reset come first, and with English and
		// German there is no Alphabet item.
		assertEquals(Arrays.asList(ADS, RESET, "Phrase book", "Download bilingual audios", "Numbers 1 to 100", VOCAB, "Play game", "More vocabulary", "Tests",
				"Crossword puzzles", "Opposites", "Language quiz", "Translate", "Study plan", "Your score", "Emergency numbers", "Radio stations", "Info"),
				labels(extras(start("en", "de"))));
	}

	static List<String> labels(MainActivity a, String nativeCode, String learningCode) {
		Utils.setUserNativeLanguageCode(nativeCode);
		Utils.setLearingLanguageCode(learningCode);
		// A fresh controller on tab 1's manager reads the languages just set, without going
		// through the dialogs.
		return labels(new ExtrasMenuViewController(a.tabRootManagers.get(1), new Bundle()));
	}

	@Test
	public void itemsFollowLanguageListsAlphabetInfoAndLearningLanguageLicence() {
		MainActivity a = start("en", "de");
		List<String> l = labels(a, "ar", "de");
		assertTrue(l.contains("Opposites") && !l.contains(VOCAB) && !l.contains("Play game") && !l.contains("Crossword puzzles") && !l.contains(ALPHABET));
		l = labels(a, "de", "ar");
		assertTrue(l.contains(ALPHABET) && !l.contains(VOCAB) && !l.contains("Opposites"));
		// A licence for the learning language English hides Remove ads. The same licence leaves
		// the item shown when English is only the native language.
		BillingService.setPurchased("licence_en", true);
		try {
			l = labels(a, "de", "en");
			assertTrue(l.contains(VOCAB) && !l.contains("Crossword puzzles") && !l.contains("Opposites") && !l.contains(ALPHABET) && !l.contains(ADS));
			assertTrue(labels(a, "en", "de").contains(ADS));
		} finally {
			// The purchase is reset in finally, because BillingService state may otherwise carry
			// into later tests.
			BillingService.setPurchased("licence_en", false);
		}
	}

	@Test
	public void buyButtonAndLinkItemsStartBrowserForTheirUrl() {
		MainActivity a = start("en", "de");
		extras(a).buttonBuyTheBook.performClick();
		List<String> urls = new ArrayList<String>();
		// The buy button's URL is kept whole. The item URLs have SERVER_URL removed, so the list
		// compares page names.
		urls.add(shadowOf(a).getNextStartedActivity().getDataString());
		for (String label : new String[] { "Radio stations", "Crossword puzzles", "Tests", "Translate", "More vocabulary" }) {
			click(a, label);
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			urls.add(intent.getDataString().replace(Constants.SERVER_URL, ""));
		}
		assertEquals(Arrays.asList(Constants.SERVER_URL + "book.html", "radio.html", "crossword.html", "tests.html", "translate.html", "vocabulary.html"), urls);
	}

	@Test
	public void screenItemsOpenTheirScreens() {
		MainActivity a = start("en", "de");
		// Selecting tab 1 makes each back press pop the Extras stack back to the grid before the
		// next item is tried.
		a.tabWidget.getChildAt(1).performClick();
		Object[][] screens = { { "Info", InfoViewController.class }, { "Your score", ScoreViewController.class },
				{ "Emergency numbers", EmergencyNumbersContinentsViewController.class }, { "Numbers 1 to 100", NumberQuizMenuViewController.class },
				{ "Phrase book", LessonIndexsViewController.class }, { "Opposites", OppositesMenuViewController.class }, { "Study plan", StudyPlanViewController.class },
				{ "Language quiz", LanguageQuizMenu1ViewController.class }, { "Download bilingual audios", Mp3MenuViewController.class } };
		for (Object[] screen : screens) {
			click(a, (String) screen[0]);
			assertEquals(screen[1], top(a, 1).getClass());
			a.onBackPressed();
		}
	}

	@Test
	public void vocabularyDownloadsExtractsStoresFlagsThenPlayGameOpensAtOnce() {
		MainActivity a = start("en", "de");
		a.tabWidget.getChildAt(1).performClick();
		click(a, VOCAB);
		assertEquals("Download the vocabulary files now?", message());
		clickInDialog("OK");
		// Progress reads 100 once all three archives are done: the images and the audio for each
		// of the two languages.
		assertEquals(100, ((ProgressBar) content().getChildAt(1)).getProgress());
		assertFalse(latestDialog().isShowing());
		assertTrue(top(a, 1) instanceof VocabularyTopicsViewController);
		assertTrue(flag(Constants.KEY_VOCAB_FILES_DOWNLOAD) && flag(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "de") && flag(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "en"));
		assertTrue(file("VOCAB/vocab_001.png").exists() && file("de/devocab_003.mp3").exists() && file("en/envocab_001.mp3").exists());
		a.onBackPressed();
		// Once the flags are set, Play game opens its screen directly without asking.
		click(a, "Play game");
		assertTrue(top(a, 1) instanceof VocabularyTestListViewController);
	}

	@Test
	public void offlineVocabularyAsksToGoOnlineUnlessAllArchivesAreThereToExtractThenPlayGameOpens() throws Exception {
		MainActivity a = start("en", "de");
		// With no active network, only archives already in the app folder can be used.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		zip("images.zip", "009.png");
		zip("de_audio.zip", "009.mp3");
		click(a, VOCAB);
		clickInDialog("OK");
		// Two of the three archives are not enough, so the user is asked to go online.
		assertEquals("Please go online to install the vocabulary.", message());
		zip("en_audio.zip", "009.mp3");
		click(a, "Play game");
		assertEquals("The vocabulary files are here. Extract them now?", message());
		clickInDialog("OK");
		assertTrue(top(a, 1) instanceof VocabularyTestListViewController);
		// The entry 009.png lands as VOCAB/vocab_009.png, and 009.mp3 from en_audio.zip lands as
		// en/envocab_009.mp3.
		assertTrue(file("VOCAB/vocab_009.png").exists() && file("en/envocab_009.mp3").exists() && flag(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "en"));
	}

	@Test
	public void cancelledVocabularyDownloadFetchesAndStoresNothing() {
		MainActivity a = start("en", "de");
		List<Runnable> jobs = new ArrayList<Runnable>();
		// Tasks are collected instead of run, so Cancel is tapped while the download is still
		// pending. Running the task afterwards shows whether it honours the cancel.
		ShadowPausedAsyncTask.overrideExecutor(jobs::add);
		click(a, VOCAB);
		clickInDialog("OK");
		assertEquals("Downloading vocabulary files…", message());
		clickInDialog("Cancel");
		assertFalse(latestDialog().isShowing());
		jobs.get(0).run();
		idle();
		assertFalse(file("images.zip").exists() || flag(Constants.KEY_VOCAB_FILES_DOWNLOAD));
		assertTrue(top(a, 1) instanceof ExtrasMenuViewController);
		// The window must not keep the screen on once the cancelled download has ended.
		assertEquals(0, a.getWindow().getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void cancelledAlphabetDownloadLetsTheScreenTurnOff() {
		MainActivity a = start("de", "ar");
		click(a, ALPHABET);
		List<Runnable> jobs = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(jobs::add);
		clickInDialog("OK");
		clickInDialog("Cancel");
		jobs.get(0).run();
		idle();
		assertEquals(0, a.getWindow().getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void brokenThirdArchiveStopsAtTwoThirdsWithFlagsOfTheFirstTwoAndShowsError() throws Exception {
		MainActivity a = start("en", "de");
		// A one-byte en_audio.zip is not a valid archive, so the third step fails after the images
		// and the German audio succeed. Two of three steps gives 2 * 100 / 3 = 66 percent.
		put("en_audio.zip");
		click(a, VOCAB);
		findText(latestDialog().getWindow().getDecorView(), "OK").performClick();
		// The bar is taken before idling, so the same bar is read after the work has run.
		ProgressBar bar = (ProgressBar) content().getChildAt(1);
		idle();
		assertEquals(66, bar.getProgress());
		assertTrue(flag(Constants.KEY_VOCAB_FILES_DOWNLOAD) && flag(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "de"));
		assertFalse(flag(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "en"));
		assertTrue(latestDialog().isShowing() && message().length() > 0 && findText(content(), "OK") != null);
		assertTrue(top(a, 1) instanceof ExtrasMenuViewController);
	}

	@Test
	public void alphabetDownloadsThenListsLettersWithImageAndPlaysAudio() {
		MainActivity a = start("de", "ar");
		click(a, ALPHABET);
		assertEquals("Download the alphabet files now?", message());
		clickInDialog("OK");
		assertFalse(latestDialog().isShowing());
		ListView list = (ListView) top(a, 1).findViewById(R.id.list_view);
		// Each row joins the letter and its name with two spaces.
		assertEquals(Arrays.asList("ا  alif", "ب  ba", "ت  ta"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2)));
		assertNotNull(((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.list_image)).getDrawable());
		// Row 1, the second letter, plays alphabet_ar02.mp3, because the file numbers start at 01.
		String audio = file("ar/alphabet_ar02.mp3").getAbsolutePath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(100, 0));
		shadowOf(list).performItemClick(1);
		assertEquals(DataSource.toDataSource(audio), shadowOf(Utils.mediaPlayer).getDataSource());
		assertTrue(Utils.mediaPlayer.isPlaying());
		Utils.stopPlaying();
	}

	@Test
	public void alphabetQueuesOnlyArchivesWithTooFewMatchingFiles() throws Exception {
		MainActivity a = start("de", "ar");
		// 3a.png lacks the leading zero, so it does not count as image 03. The images are one
		// short while all three audio files are present, so only the image archive is queued.
		for (String name : new String[] { "01.mp3", "02.mp3", "03.mp3", "01a.png", "02a.png", "3a.png" }) {
			put("ar/alphabet_ar" + name);
		}
		zip("ar_images.zip", "03a.png");
		click(a, ALPHABET);
		assertEquals("The alphabet files are here. Extract them now?", message());
		clickInDialog("OK");
		assertTrue(top(a, 1) instanceof AlphabetMenuViewController);
		assertTrue(file("ar/alphabet_ar03a.png").exists());
		// No audio archive was fetched, because the audio files were already complete.
		assertFalse(file("ar_audios.zip").exists());
	}

	@Test
	public void failedAlphabetDownloadShowsItsMessageInTheDialogAndNoAudioPlaysWithoutAudioUrl() throws Exception {
		MainActivity a = launch();
		// The alphabet row is rewritten before the languages are chosen. Its image archive now
		// points at a path the server lacks, and it has no audio URL.
		a.getDatabaseAccessor().getWritableDatabase().execSQL("UPDATE alphabet SET info = '{\"count\": 3, \"images\": 1, \"imagesUrl\": \"alphabet/none.zip\"}'");
		chooseLanguage(a, "de");
		chooseLanguage(a, "ar");
		click(a, ALPHABET);
		clickInDialog("OK");
		assertTrue(latestDialog().isShowing() && message().contains("404"));
		for (String name : new String[] { "01a.png", "02a.png", "03a.png" }) {
			put("ar/alphabet_ar" + name);
		}
		click(a, ALPHABET);
		// Stopping any player first means a non-null mediaPlayer afterwards could only come from
		// the tap.
		Utils.stopPlaying();
		shadowOf((ListView) top(a, 1).findViewById(R.id.list_view)).performItemClick(0);
		assertNull(Utils.mediaPlayer);
	}

	@Test
	public void resetCancelKeepsNoAndYesClearLanguagesAndYesDeletesFilesAndFlags() throws Exception {
		MainActivity a = start("en", "de");
		put("de/LESSONS_0101.mp3");
		put("VOCAB/vocab_001.png");
		put("images.zip");
		Utils.getPreferences().edit().putBoolean(Constants.KEY_LESSONS_DOWNLOAD + "de", true).putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "en", true).commit();
		click(a, RESET);
		clickInDialog("Cancel");
		assertEquals("de", Utils.getLearingLanguageCode());
		click(a, RESET);
		clickInDialog("No");
		asked(a);
		assertTrue(file("de/LESSONS_0101.mp3").exists());
		chooseLanguage(a, "en");
		chooseLanguage(a, "de");
		click(a, RESET);
		// No clears only the languages. Yes also deletes the language folders, the extracted
		// vocabulary and the download flags, while archives in the app folder stay.
		clickInDialog("Yes");
		asked(a);
		assertFalse(file("de").exists() || file("VOCAB/vocab_001.png").exists());
		assertTrue(file("images.zip").exists());
		assertFalse(flag(Constants.KEY_LESSONS_DOWNLOAD + "de") || flag(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "en"));
	}

	@Test
	public void removeAdsStaysUnpaidAndGoesOnPurchaseChangeAndOnResume() {
		MainActivity a = start("en", "de");
		// A second activity b shows that the purchase state is reread on resume. Activity a keeps
		// its grid until its own Remove ads click.
		ActivityController<MainActivity> b = Robolectric.buildActivity(MainActivity.class).setup();
		click(a, ADS);
		assertEquals(a.getString(R.string.purchase_not_completed), message());
		assertTrue(labels(extras(a)).contains(ADS));
		BillingService.setPurchased("licence_de", true);
		try {
			// Pausing and resuming rebuilds b's menu from the new purchase state.
			b.pause().resume();
			assertFalse(labels(extras(b.get())).contains(ADS));
			assertTrue(labels(extras(a)).contains(ADS));
			click(a, ADS);
			assertFalse(labels(extras(a)).contains(ADS));
		} finally {
			BillingService.setPurchased("licence_de", false);
		}
	}

	@Test
	public void rotationRereadsColumnsAndOrientationIsUserUntilExtrasClose() {
		MainActivity a = start("en", "de");
		ExtrasMenuViewController c = extras(a);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, a.getRequestedOrientation());
		// measure(0, 0) makes the grid apply the column count from the current resources: 3 in
		// portrait and 4 after the +land qualifier.
		c.gridView.measure(0, 0);
		assertEquals(3, c.gridView.getNumColumns());
		RuntimeEnvironment.setQualifiers("+land");
		// onConfigurationChanged is called by hand, because changing the qualifiers alone does not
		// reach the live activity.
		a.onConfigurationChanged(a.getResources().getConfiguration());
		c.gridView.measure(0, 0);
		assertEquals(4, c.gridView.getNumColumns());
		c.onDestroy();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}
}
