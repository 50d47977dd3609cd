/*
 * Each language dialog is read from the latest shadowed alert dialog before chooseLanguage answers
 * it, so the printed title and items always belong to the question being answered.
 */
package com.miletor.de;

import static com.miletor.de.AppTestHelper.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListAdapter;

import com.miletor.viewcontrollers.LessonIndexsViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Launches MainActivity under Robolectric, the app's host here, and prints what it shows: the two
 * language questions, answered with -Dnative and -Dlearning (default en and de), then the tabs and
 * the phrase book's lessons. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

	@Test
	public void start() {
		MainActivity activity = launch();
		// The native code is answered first and the learning code second, the order in which the
		// dialogs appear. Swapping the two would answer the wrong question.
		for (String code : new String[] { System.getProperty("native", "en"), System.getProperty("learning", "de") }) {
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			System.out.println(dialog.getTitle() + ": " + String.join(", ", dialog.getItems()) + " -> " + code);
			chooseLanguage(activity, code);
		}
		for (int i = 0; i < activity.tabWidget.getChildCount(); i++) {
			// Tab indicators are cast to Button to read their labels, so this relies on every tab
			// widget child being a Button.
			System.out.println("Tab " + i + ": " + ((Button) activity.tabWidget.getChildAt(i)).getText());
		}
		ListAdapter lessons = ((LessonIndexsViewController) top(activity, 0)).listView.getAdapter();
		for (int i = 0; i < lessons.getCount(); i++) {
			System.out.println("  " + lessons.getItem(i));
		}
	}
}
