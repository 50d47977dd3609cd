/*
 * The lesson rows are read from the database off the UI thread for the native language, and the
 * adapter is set once they arrive. A tap turns the chosen row's sort number into arguments and
 * pushes LessonOptionsViewController onto the same tab.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Utils;
import com.bappi.utils.MyAsyncTask;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The phrase book: the lessons, named in the native language. A tap opens the lesson's options.
 */
public class LessonIndexsViewController extends AbstractViewController {
	public ListView listView;
	/**
	 * Null until the background load ends; no tap can come earlier, since the list has no adapter
	 * until then.
	 */
	public List<String[]> lessons;

	public LessonIndexsViewController(AbstractTabRootManager manager, Bundle args) {
		super(manager, R.layout.rd_lessons_menu);
		((TextView) findViewById(R.id.title_text_view)).setText(R.string.phrase_book);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
		new MyAsyncTask() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {
				// Each row holds the sort number as text at index 0 and the lesson name at index
				// 1.
				lessons = getActivity().getDatabaseAccessor().getLessons(Utils.getUserNativeLanguageCode());
			}

			@Override
			public void onPostExecute() {
				List<String> labels = new ArrayList<String>();
				for (String[] lesson : lessons) {
					labels.add(lesson[0] + "  " + lesson[1]);
				}
				listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.rd_listview_content, R.id.list_label, labels));
			}
		}.start();
	}

	/**
	 * LESSON_INDEX and LIST_INDEX are the lesson's tens and units counted from 0, so that "did you
	 * know" gets back the lesson's number.
	 */
	public void onListItemClick(int position) {
		// The sort number must parse as an integer; other text throws NumberFormatException.
		int sortNo = Integer.parseInt(lessons.get(position)[0]);
		Bundle args = new Bundle();
		args.putString("KEY_CATEGORY_NAME", lessons.get(position)[1]);
		args.putString("SORT_NO", Integer.toString(sortNo));
		// For example, sortNo 23 gives LESSON_INDEX 2 and LIST_INDEX 2, and sortNo 10 gives 0 and
		// 9.
		args.putInt("LESSON_INDEX", (sortNo - 1) / 10);
		args.putInt("LIST_INDEX", (sortNo - 1) % 10);
		pushViewController(new LessonOptionsViewController(getTabRootManager(), args));
	}
}
