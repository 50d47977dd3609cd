/*
 * Inflates the shared rd_plain layout and titles it with the language quiz string; the bundle
 * passed in is not consulted.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

/**
 * A plain screen under the title of the item that opens it.
 */
public class LanguageQuizMenu1ViewController extends AbstractViewController {

	public LanguageQuizMenu1ViewController(AbstractTabRootManager manager, Bundle args) {
		super(manager, R.layout.rd_plain);
		((TextView) findViewById(R.id.title_text_view)).setText(R.string.language_quiz);
	}
}
