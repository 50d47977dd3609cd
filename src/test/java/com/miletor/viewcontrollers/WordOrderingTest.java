/*
 * Tests the word-ordering exercise reached through lesson options row 2 and its test list. It
 * covers sentence display, shuffled word buttons with distractors, answers by tap and drag,
 * navigation, audio playback, saving a score, and the layout while the exercise is open. The
 * helpers read the controller's fields directly. buttons collects the visible Buttons,
 * stringIndexes maps each correct word to its positions, and solve taps a matching button for each
 * position from itemCount up to totalItemsCount.
 */
package com.miletor.viewcontrollers;

import static com.miletor.de.AppTestHelper.*;
import static com.miletor.viewcontrollers.LessonsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Utils;
import com.miletor.de.MainActivity;
import com.miletor.de.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WordOrderingTest {

	static WordOrderingViewController open(MainActivity a, int lesson) {
		click(openLesson(a, lesson), 2);
		return openTest(a);
	}

	/**
	 * Tapping the first row of the test list and idling leaves the exercise on top of tab 0.
	 */
	static WordOrderingViewController openTest(MainActivity a) {
		shadowOf((ListView) top(a, 0).findViewById(R.id.list_view)).performItemClick(0);
		idle();
		return (WordOrderingViewController) top(a, 0);
	}

	static List<Button> buttons(WordOrderingViewController wo) {
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < wo.layout.getChildCount(); i++) {
			// Only visible buttons count, so words that are no longer shown drop out.
			if (wo.layout.getChildAt(i) instanceof Button && wo.layout.getChildAt(i).getVisibility() == View.VISIBLE) {
				buttons.add((Button) wo.layout.getChildAt(i));
			}
		}
		return buttons;
	}

	static Button button(WordOrderingViewController wo, String text) {
		for (Button b : buttons(wo)) {
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		return null;
	}

	static List<String> distractors(WordOrderingViewController wo) {
		List<String> words = new ArrayList<String>();
		for (Button b : buttons(wo)) {
			// Any word missing from stringIndexes is a distractor. Sorting makes the result
			// independent of the shuffle.
			if (!wo.stringIndexes.containsKey(b.getText().toString())) {
				words.add(b.getText().toString());
			}
		}
		Collections.sort(words);
		return words;
	}

	static void solve(WordOrderingViewController wo) {
		for (int i = wo.itemCount; i < wo.totalItemsCount; i++) {
			for (Button b : buttons(wo)) {
				// A word may sit at several positions, as a does at 0 and 2 in "a b a", so the
				// positions are searched with contains.
				List<?> at = (List<?>) wo.stringIndexes.get(b.getText().toString());
				if (at != null && at.contains(i)) {
					b.performClick();
					break;
				}
			}
		}
		idle();
	}

	static void solveAll(WordOrderingViewController wo) {
		// One solve and one Next per sentence; the Next after the last sentence ends the exercise.
		for (int i = 0; i < wo.wordlists.size(); i++) {
			solve(wo);
			wo.nextButton.performClick();
			idle();
		}
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void showsNativeSentenceAndShuffledWordsWithDistractors() {
		WordOrderingViewController wo = open(start("en", "de"), 0);
		assertNotNull(findText(latestDialog().getWindow().getDecorView(), "Word ordering of lessons 001-005"));
		// The title shows the sentence number over the count, and the first lesson block has six
		// sentences.
		assertEquals("1/6", text(wo.titleTextView));
		assertEquals("Good morning", text(wo.topTextView));
		assertEquals(2, wo.totalItemsCount);
		assertNotNull(button(wo, "Guten"));
		assertNotNull(button(wo, "Morgen"));
		assertFalse(distractors(wo).isEmpty());
		assertEquals(buttons(wo).size(), 2 + distractors(wo).size());
	}

	@Test
	public void rightWordsInOrderByTapOrDropCompleteSentenceWrongOneCountsError() {
		WordOrderingViewController wo = open(start("en", "de"), 0);
		Button morgen = button(wo, "Morgen"), guten = button(wo, "Guten");
		morgen.performClick();
		assertEquals("1", text(wo.errorCountVirew));
		// A wrong tap counts an error and turns that button red for about a second, after which
		// the normal background returns.
		assertEquals(R.drawable.button_word_ordering_background_red, shadowOf(morgen.getBackground()).getCreatedFromResId());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(R.drawable.button_word_ordering_background, shadowOf(morgen.getBackground()).getCreatedFromResId());
		// A drag up by 10000 pixels is rejected: the button stays and no success is counted. A
		// drag down places the word on the answer line.
		drag(guten, -10000);
		assertEquals(View.VISIBLE, guten.getVisibility());
		assertEquals("0", text(wo.successCountView));
		drag(guten, 10000);
		assertEquals("Guten", text(wo.bottomTextView));
		morgen.performClick();
		idle();
		assertEquals("Guten Morgen", text(wo.bottomTextView));
		assertEquals("2", text(wo.successCountView));
		assertEquals("1", text(wo.errorCountVirew));
		assertEquals(View.VISIBLE, wo.nextButton.getVisibility());
		assertEquals(View.VISIBLE, wo.playButton.getVisibility());
	}

	static void drag(Button b, float y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Down at y 1, then move and up at y, with x fixed at 1, makes a vertical drag of y -
			// 1.
			b.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, action == MotionEvent.ACTION_DOWN ? 1 : y, 0));
		}
	}

	@Test
	public void nextAndPreviousChangeSentenceKeepingCounts() {
		WordOrderingViewController wo = open(start("en", "de"), 0);
		wo.prevButton.performClick();
		assertEquals("1/6", text(wo.titleTextView));
		assertEquals(View.GONE, wo.nextButton.getVisibility());
		solve(wo);
		wo.nextButton.performClick();
		assertEquals("2/6", text(wo.titleTextView));
		assertEquals("How are you", text(wo.topTextView));
		assertEquals(View.GONE, wo.nextButton.getVisibility());
		// Next clears the answer line and hides itself until the new sentence is solved, but the
		// success count carries over.
		assertEquals("", text(wo.bottomTextView));
		assertEquals("2", text(wo.successCountView));
		assertNotNull(button(wo, "dir"));
		wo.prevButton.performClick();
		assertEquals("1/6", text(wo.titleTextView));
		assertNotNull(button(wo, "Guten"));
	}

	@Test
	public void playUsesLocalFileFetchesMissingOneOrTellsWhyNot() throws Exception {
		// Every source gets a one-second duration, so any downloaded file can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity a = start("en", "de");
		WordOrderingViewController wo = open(a, 0);
		solve(wo);
		File file = new File(a.getExternalFilesDir(null), "de/0.mp3");
		wo.playButton.performClick();
		idle();
		// The cached copy must match the server's sentence file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(CONTENT, "sentences/de/0.mp3").toPath()), Files.readAllBytes(file.toPath()));
		assertPlaying(file);
		// Changing field 2 of the first sentence makes the fetch fail with a toast, and no extra
		// file is left in the folder.
		wo.wordlists.get(0)[2] = "5";
		wo.playButton.performClick();
		idle();
		assertEquals("The server can't be reached. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, file.getParentFile().list().length);
		wo.wordlists.get(0)[2] = "1";
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Utils.stopPlaying();
		wo.playButton.performClick();
		assertPlaying(file);
		// Once the cached file is gone, offline play only shows a toast and writes nothing.
		file.delete();
		wo.playButton.performClick();
		assertEquals("Please go online to hear this sentence.", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
	}

	static void assertPlaying(File file) {
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(Utils.mediaPlayer).getDataSource());
		assertTrue(Utils.mediaPlayer.isPlaying());
	}

	@Test
	public void afterLastSentenceNameSavesScoreAndOtherButtonSavesNothing() {
		MainActivity a = start("en", "de");
		WordOrderingViewController wo = open(a, 0);
		// One wrong tap before solving is why the saved score reads 95 % rather than 100.
		button(wo, "Morgen").performClick();
		solveAll(wo);
		clickInDialog("Save");
		assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
		((EditText) ((ViewGroup) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).setText("Ann");
		clickInDialog("Save");
		// Saving switches to the score tab, whose row joins name, percent, language and 0 with two
		// spaces.
		assertEquals(2, a.currentTabIndex);
		ListView scores = ((ScoreViewController) top(a, 2)).listView;
		assertEquals("Ann  95 %  de  0", scores.getAdapter().getItem(0));
		a.tabWidget.getChildAt(0).performClick();
		solveAll(openTest(a));
		// Cancel returns to the test list and stores no score.
		clickInDialog("Cancel");
		assertTrue(top(a, 0) instanceof TestListViewController);
		assertEquals(1, a.getDatabaseAccessor().getScores().size());
		a.onBackPressed();
		idle();
		// Back on lesson options, the word ordering row now shows 20.
		assertEquals(20, rating((LessonOptionsViewController) top(a, 0), 2));
	}

	@Test
	public void portraitAndHiddenTabBarWhileOpenRestoredOnClose() {
		MainActivity a = start("en", "de");
		open(a, 0);
		assertEquals(View.GONE, a.tabWidget.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.tabWidget.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, a.getRequestedOrientation());
	}

	@Test
	public void distractorsAreFirstUnusedWordsOfSecondSentenceOneOnlyForLongSentences() {
		WordOrderingViewController wo = open(start("en", "de"), 0);
		Set<Integer> counts = new HashSet<Integer>();
		for (int i = 0; i < 100; i++) {
			// A sentence of eight words gets exactly one distractor, the first word of the second
			// string that the sentence does not use, here x.
			wo.setString("a b c d e f g h", "a x y z");
			assertEquals(Arrays.asList("x"), distractors(wo));
			// A three-word sentence gets between one and five distractors, always taken in order
			// from q, r, s, t, u. A hundred rounds make every count appear.
			wo.setString("a b a", "b q a r s t u v");
			List<String> words = distractors(wo);
			assertEquals(Arrays.asList("q", "r", "s", "t", "u").subList(0, words.size()), words);
			assertEquals(3 + words.size(), buttons(wo).size());
			counts.add(words.size());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5)), counts);
		for (String word : new String[] { "a", "b", "a" }) {
			// The repeated a is accepted at both of its positions, so three taps give three
			// successes and no error.
			button(wo, word).performClick();
		}
		assertEquals("3", text(wo.successCountView));
		assertEquals("0", text(wo.errorCountVirew));
	}

	@Test
	public void sentencesAndNoticeComeFromTheFiveLessonBlock() {
		MainActivity a = start("en", "de");
		// List position 4 still falls in block 001-005, so the sentences start with the first
		// lesson's.
		WordOrderingViewController wo = open(a, 4);
		assertEquals("Lessons 001-005", text(wo.lessonNumbers));
		assertEquals(6, wo.wordlists.size());
		assertEquals("Good morning", text(wo.topTextView));
		Bundle args = new Bundle();
		args.putString("SORT_NO", "6");
		// A controller built for SORT_NO 6 shows block 006-010, which has no sentences, and a
		// notice dialog for that block.
		wo = new WordOrderingViewController(wo.getTabRootManager(), args);
		idle();
		assertEquals("Lessons 006-010", text(wo.lessonNumbers));
		assertTrue(wo.wordlists.isEmpty());
		assertNotNull(findText(latestDialog().getWindow().getDecorView(), "Word ordering of lessons 006-010"));
	}
}
