/*
 * Tests the lesson options screen opened from the phrase book list: its rows, each row's rating
 * bar read from stored progress, and the screens the rows open. openLesson taps a lesson row and
 * idles, so the pushed controller is on top of tab 0. row builds a fresh view from the adapter, so
 * rating and click always see the adapter's current data.
 */
package com.miletor.viewcontrollers;

import static com.miletor.de.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.miletor.de.MainActivity;
import com.miletor.de.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

	static LessonOptionsViewController openLesson(MainActivity a, int position) {
		shadowOf(((LessonIndexsViewController) top(a, 0)).listView).performItemClick(position);
		idle();
		return (LessonOptionsViewController) top(a, 0);
	}

	static View row(LessonOptionsViewController options, int i) {
		return options.adap.getView(i, null, options.listView);
	}

	static int rating(LessonOptionsViewController options, int i) {
		return ((RatingBar) row(options, i).findViewById(R.id.rating_bar)).getProgress();
	}

	static void click(LessonOptionsViewController options, int i) {
		row(options, i).findViewById(R.id.clickable_view).performClick();
		idle();
	}

	@Test
	public void lessonTapShowsOptionRowsWithProgressOfThatLessonAndLearningLanguage() {
		MainActivity a = start("en", "de");
		// Progress is stored per learning language and per lesson number as a string, and lesson
		// "2" is list position 1. The did-you-know value for lesson 1 and the Arabic value must
		// not show here, so only the German word ordering value 20 does.
		a.getDatabaseAccessor().setWordOrderValue("de", "2", 20);
		a.getDatabaseAccessor().setDidYouKnowValue("de", "1", 20);
		a.getDatabaseAccessor().setWordOrderValue("ar", "2", 10);
		LessonOptionsViewController options = openLesson(a, 1);
		assertEquals("Travel", options.titleTextView.getText().toString());
		assertEquals(4, options.listView.getAdapter().getCount());
		assertEquals(0, rating(options, 0));
		assertEquals(0, rating(options, 1));
		assertEquals(20, rating(options, 2));
		assertEquals(0, rating(options, 3));
	}

	@Test
	public void didYouKnowRowOnlyForListedNativeLanguage() {
		MainActivity a = start("en", "de");
		assertNotNull(findText(row(openLesson(a, 0), 3), "Did you know?"));
		a.onBackPressed();
		Utils.setUserNativeLanguageCode("de");
		// With German as the native language the did-you-know row is left out, leaving three rows.
		assertEquals(3, openLesson(a, 0).listView.getAdapter().getCount());
	}

	@Test
	public void wordListAndFlashCardRowsOpenTheirScreens() {
		MainActivity a = start("de", "en");
		LessonOptionsViewController options = openLesson(a, 0);
		click(options, 0);
		assertTrue(top(a, 0) instanceof WordListViewController);
		assertNotNull(findText(top(a, 0).getView(), "Word list"));
		a.onBackPressed();
		click(options, 1);
		assertTrue(top(a, 0) instanceof FlashCardViewController);
	}

	@Test
	public void didYouKnowLoadsPageOfNativeLanguageAndLessonThenRatesIt() {
		MainActivity a = start("en", "de");
		LessonOptionsViewController options = openLesson(a, 2);
		click(options, 3);
		ShowWebViewController web = (ShowWebViewController) top(a, 0);
		// The page URL is built from the native code and the lesson number, so list position 2
		// loads didyouknow/en/3.html.
		assertEquals(Constants.SERVER_URL + "didyouknow/en/3.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertNotNull(findText(web.getView(), "Did you know?"));
		a.onBackPressed();
		idle();
		// Opening the page is enough to rate it 20, which appears once back has been pressed and
		// the looper has idled.
		assertEquals(20, rating(options, 3));
	}

	@Test
	public void resumeReloadOffTheUiThreadChangesNoRowBeforeTheListIsTold() {
		MainActivity a = start("en", "de");
		LessonOptionsViewController options = openLesson(a, 0);
		// The executor runs the reload on another thread and waits for it, so the data is loaded
		// before the check while the row update is still queued on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			Thread thread = new Thread(command);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		a.getDatabaseAccessor().setDidYouKnowValue("de", "1", 20);
		options.onResume();
		// Rows keep their old values until the posted update runs, so the adapter never shows data
		// the list has not been told about.
		assertEquals(0, rating(options, 3));
		idle();
		assertEquals(20, rating(options, 3));
	}
}
