/*
 * loadScores reads all score rows off the UI thread and replaces the list's adapter once they
 * arrive. It runs when the screen is built and again whenever the score-changed preference key is
 * written.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.bappi.utils.MyAsyncTask;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved scores: name, score, language and lesson. Reloaded when a score is saved.
 */
public class ScoreViewController extends AbstractViewController {
	public ListView listView;

	public ScoreViewController(AbstractTabRootManager manager) {
		super(manager, R.layout.rd_lessons_menu);
		((TextView) findViewById(R.id.title_text_view)).setText(R.string.tab_your_score);
		listView = (ListView) findViewById(R.id.list_view);
		loadScores();
	}

	public void loadScores() {
		new MyAsyncTask() {
			// Each load has its own label list, so two loads never mix rows.
			List<String> labels = new ArrayList<String>();

			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {
				for (String[] score : getActivity().getDatabaseAccessor().getScores()) {
					// Four columns, shown in order and separated by two spaces.
					labels.add(score[0] + "  " + score[1] + "  " + score[2] + "  " + score[3]);
				}
			}

			@Override
			public void onPostExecute() {
				listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.rd_listview_content, R.id.list_label, labels));
			}
		}.start();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored; only a new score-changed value reloads the list.
		if (Constants.KEY_SCORE_DATA_CHANGED_TIME.equals(key)) {
			loadScores();
		}
	}
}
