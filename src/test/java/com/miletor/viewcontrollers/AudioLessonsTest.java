/*
 * Tests the bilingual audio screens reached from the Extras tab: the lesson archive download, the
 * lesson menu built from files in the learning-language folder, playback, and what a cancel or a
 * server error leaves behind. openMenu must run first in each test. It starts the activity with
 * English and German, sets the shared activity and folder fields, and opens the audio menu.
 * tapRow, flag and lessonFiles all rely on that state. Extracted files are compared with the
 * lessons archive under CONTENT, and the HTTP server SERVER gets an extra route to control when a
 * download answers.
 */
package com.miletor.viewcontrollers;

import static com.miletor.de.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import com.android.utils.Canceller;
import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.miletor.de.DownloadAndUnzipListener;
import com.miletor.de.MainActivity;
import com.miletor.de.R;
import com.sun.net.httpserver.HttpContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AudioLessonsTest {
	MainActivity activity;
	File folder;

	/**
	 * The download item is found by comparing each label with the localized string rather than by
	 * its position, because the grid's items depend on the chosen languages.
	 */
	void openMenu() {
		activity = start("en", "de");
		folder = FileUtils.getLanguageFolder("de");
		activity.tabWidget.getChildAt(1).performClick();
		GridView grid = ((ExtrasMenuViewController) top(activity, 1)).gridView;
		for (int i = 0; i < grid.getCount(); i++) {
			if (activity.getString(R.string.download_bilingual_audios).equals(grid.getAdapter().getItem(i))) {
				grid.getAdapter().getView(i, null, grid).performClick();
			}
		}
		assertTrue(top(activity, 1) instanceof Mp3MenuViewController);
	}

	void tapRow(int row) {
		shadowOf((ListView) top(activity, 1).findViewById(R.id.list_view)).performItemClick(row);
		idle();
	}

	/**
	 * The per-language flag defaults to false when it was never written, so a missing key and a
	 * cleared one read the same.
	 */
	boolean flag(String code) {
		return Utils.getPreferences().getBoolean(Constants.KEY_LESSONS_DOWNLOAD + code, false);
	}

	/**
	 * The files are created empty, because the lesson menu is built from file names alone.
	 */
	void lessonFiles(String... names) throws Exception {
		folder.mkdirs();
		for (String name : names) {
			new File(folder, name).createNewFile();
		}
	}

	@Test
	public void downloadLeavesLessonFilesInLanguageFolderAndSetsFlag() throws Exception {
		openMenu();
		tapRow(0);
		ZipFile zip = new ZipFile(new File(CONTENT, "lessons/de.zip"));
		for (String name : new String[] { "01de_1.mp3", "01de_2.mp3", "02de_1.mp3" }) {
			// Each extracted entry gets the LESSONS_ prefix, so 01de_1.mp3 becomes
			// LESSONS_01de_1.mp3 with the size of its archive entry.
			assertEquals(zip.getEntry(name).getSize(), new File(folder, "LESSONS_" + name).length());
		}
		assertEquals(3, folder.list().length);
		// The downloaded archive stays in the app folder, while its entries are written to the
		// language folder.
		assertTrue(new File(FileUtils.getAppFolder(), "de.zip").isFile());
		assertTrue(flag("de"));
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void lessonMenuHasOneRowPerLessonElseAlertThatClosesIt() throws Exception {
		openMenu();
		tapRow(1);
		assertTrue(top(activity, 1) instanceof LessonMenuViewController);
		assertNotNull(findText(latestDialog().getWindow().getDecorView(), activity.getString(R.string.lessons_not_downloaded)));
		clickInDialog("OK");
		assertTrue(top(activity, 1) instanceof Mp3MenuViewController);

		// The unprefixed 02de_3.mp3 must be ignored, so the three LESSONS_ files give two rows.
		lessonFiles("LESSONS_02de_1.mp3", "LESSONS_01de_1.mp3", "LESSONS_01de_2.mp3", "02de_3.mp3");
		tapRow(1);
		LessonMenuViewController menu = (LessonMenuViewController) top(activity, 1);
		// The expected rows come from folder.list, because listing order is not fixed. Each
		// LESSONS_ name adds its two-digit lesson number once: characters 8 and 9 of
		// LESSONS_01de_2.mp3 give 01 > de.
		LinkedHashSet<String> firstSeen = new LinkedHashSet<String>();
		for (String name : folder.list()) {
			if (name.startsWith("LESSONS_")) {
				firstSeen.add(name.substring(8, 10) + " > de");
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < menu.adap.getCount(); i++) {
			rows.add(menu.adap.getItem(i));
		}
		assertEquals(new ArrayList<Object>(firstSeen), rows);
		assertEquals(2, rows.size());
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void lessonRowListsItsFilesAndTapPlaysOne() throws Exception {
		openMenu();
		lessonFiles("LESSONS_01de_2.mp3", "LESSONS_02de_1.mp3", "LESSONS_01de_1.mp3");
		tapRow(1);
		LessonMenuViewController menu = (LessonMenuViewController) top(activity, 1);
		// Row order follows the folder listing, so the row showing lesson 01 is looked up rather
		// than assumed.
		int row = "01 > de".equals(menu.adap.getItem(0)) ? 0 : 1;
		menu.adap.getView(row, null, menu.listView).findViewById(R.id.clickable_view).performClick();
		PlayLessonsViewController play = (PlayLessonsViewController) top(activity, 1);
		// Only lesson 01's files are passed on, in name order, even though LESSONS_01de_2.mp3 was
		// created first.
		assertArrayEquals(new String[] { "LESSONS_01de_1.mp3", "LESSONS_01de_2.mp3" }, play.files);

		DataSource source = DataSource.toDataSource(new File(folder, "LESSONS_01de_2.mp3").getAbsolutePath());
		// Robolectric's media player prepares only sources that have registered media info, so a
		// duration is added before the row is tapped.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
		tapRow(1);
		assertEquals(source, shadowOf(Utils.mediaPlayer).getDataSource());
		assertTrue(Utils.mediaPlayer.isPlaying());
		activity.onBackPressed();
		assertNull(Utils.mediaPlayer);
	}

	@Test
	public void cancelledOrFailedDownloadStopsAndSetsNoFlag() throws Exception {
		openMenu();
		// asked signals that the request reached the server. cancelled holds the response back
		// until Cancel has been tapped.
		final Semaphore asked = new Semaphore(0), cancelled = new Semaphore(0);
		// the server answers only after Cancel is tapped during the download
		HttpContext context = SERVER.createContext("/lessons/zz.zip", exchange -> {
			asked.release();
			try {
				// The wait is bounded, so the handler still answers after nine seconds if Cancel
				// never comes.
				cancelled.tryAcquire(9, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// A length of -1 sends no body, so the task receives an empty 200 response after the
			// cancel.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		final Thread[] work = new Thread[1];
		// The task runs on a real thread, so the test thread can tap Cancel while the request
		// blocks. work keeps that thread so it can be joined.
		ShadowPausedAsyncTask.overrideExecutor(command -> (work[0] = new Thread(command)).start());
		// Switching the learning code to zz sends the download to the blocking route created
		// above.
		Utils.setLearingLanguageCode("zz");
		tapRow(0);
		assertTrue(asked.tryAcquire(9, TimeUnit.SECONDS));
		clickInDialog(activity.getString(R.string.cancel));
		cancelled.release();
		work[0].join();
		// Joining the worker and then idling lets the task's completion run on the main looper
		// before the checks.
		idle();
		SERVER.removeContext(context);
		assertFalse(latestDialog().isShowing());
		assertFalse(flag("zz"));
		assertEquals(0, FileUtils.getAppFolder().list().length);

		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(FileUtils.getAppFolder(), "kept.zip")))) {
			out.putNextEntry(new ZipEntry("01de_1.mp3"));
			out.putNextEntry(new ZipEntry("01de_2.mp3"));
		}
		// the server has no kept.zip: the kept archive is extracted, and the cancel stops it
		final Canceller canceller = new Canceller();
		FileUtils.downloadAndExtractZippedFiles(Constants.SERVER_URL + "kept.zip", activity, canceller, new DownloadAndUnzipListener() {
			public void progress(int percentage) {
				// Cancelling on the first progress report lets one entry be written before
				// extraction stops. That gives one file in the language folder and no call to
				// unzippingCompleted.
				canceller.cancel();
			}

			public void downloadedCompleted() {
			}

			public void unzippingCompleted() {
				fail();
			}
		}, "LESSONS_", "de");
		assertEquals(1, folder.list().length);

		// Running tasks inline makes the next download finish, with its 404 error, before tapRow
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		tapRow(0);
		assertNotNull(findText(latestDialog().getWindow().getDecorView(), "404 Not Found: " + String.format(Constants.LESSONS_URL, "zz")));
		assertFalse(flag("zz"));
	}
}
