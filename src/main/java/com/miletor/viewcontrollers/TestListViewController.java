/*
 * Offers a single test, word ordering, and passes the lesson's bundle on unchanged.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

/**
 * The tests of a lesson: word ordering.
 */
public class TestListViewController extends AbstractViewController {

	public TestListViewController(AbstractTabRootManager manager, final Bundle args) {
		super(manager, R.layout.rd_lessons_menu);
		((TextView) findViewById(R.id.title_text_view)).setText(R.string.lesson_home_take_test);
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.rd_listview_content, R.id.list_label, new String[] { getString(R.string.word_ordering) }));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any row opens word ordering, and it receives the same args, so it sees the
				// lesson's keys set by the screen that opened this one.
				pushViewController(new WordOrderingViewController(getTabRootManager(), args));
			}
		});
	}
}
