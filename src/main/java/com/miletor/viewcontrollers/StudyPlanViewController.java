package com.miletor.viewcontrollers;

import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

/**
 * A plain screen under the title of the item that opens it.
 */
public class StudyPlanViewController extends AbstractViewController {

	public StudyPlanViewController(AbstractTabRootManager manager) {
		super(manager, R.layout.rd_plain);
		((TextView) findViewById(R.id.title_text_view)).setText(R.string.tab_study_plan);
	}
}
