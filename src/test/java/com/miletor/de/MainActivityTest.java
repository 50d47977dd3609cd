/*
 * Drives MainActivity under Robolectric through its first launch and its settings screen, checking
 * the state each step leaves behind. The first test answers both language dialogs through
 * chooseLanguage, then checks the three tab roots and the phrase book rows. It also checks that
 * back pops a pushed screen first and finishes the activity only from a tab root. The second test
 * opens settings from the options menu and changes a font factor there. It expects the Extras
 * title that is already shown to rescale.
 */
package com.miletor.de;

import static com.miletor.de.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import com.miletor.viewcontrollers.ExtrasMenuViewController;
import com.miletor.viewcontrollers.LessonIndexsViewController;
import com.miletor.viewcontrollers.LessonOptionsViewController;
import com.miletor.viewcontrollers.ScoreViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MainActivityTest {

	@Test
	public void firstStartAsksBothLanguagesThenShowsTabsAndLessons() {
		MainActivity activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.select_native_language), shadowOf(dialog).getTitle().toString());
		assertEquals("English", shadowOf(dialog).getItems()[0].toString());
		chooseLanguage(activity, "en");
		assertEquals(activity.getString(R.string.select_learning_language), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		chooseLanguage(activity, "de");

		assertEquals(3, activity.tabWidget.getChildCount());
		assertTrue(top(activity, 0) instanceof LessonIndexsViewController);
		assertTrue(top(activity, 1) instanceof ExtrasMenuViewController);
		assertTrue(top(activity, 2) instanceof ScoreViewController);
		ListView lessons = ((LessonIndexsViewController) top(activity, 0)).listView;
		// Five lesson rows are expected, each labelled with its number and title joined by two
		// spaces.
		assertEquals(5, lessons.getAdapter().getCount());
		assertEquals("1  Greetings", lessons.getAdapter().getItem(0));

		shadowOf(lessons).performItemClick(0);
		idle();
		assertTrue(top(activity, 0) instanceof LessonOptionsViewController);
		activity.onBackPressed();
		assertTrue(top(activity, 0) instanceof LessonIndexsViewController);
		// The first back press only pops the lesson options screen, so the activity stays open.
		// The second press comes at the tab root and finishes it.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherFontFactorFromSettingsRescalesExtrasTitle() {
		MainActivity activity = start("en", "de");
		TextView title = ((ExtrasMenuViewController) top(activity, 1)).titleTextView;
		assertEquals(activity.getTextSize3(), title.getTextSize(), 0.01);

		shadowOf(activity).clickMenuItem(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		((ListPreference) settings.findPreference("KEY_FONT_FACTOR_OTHERS")).setValue("1.5");

		// The title is read again with no further call on the main activity, so the new factor has
		// to reach the live view. For example, a base size of 20 becomes 30.
		assertEquals(activity.getTextSize3() * 1.5f, title.getTextSize(), 0.01);
	}
}
