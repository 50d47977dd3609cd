/*
 * Lists, in the learning language's folder, the file names that begin with the given prefix, and
 * sorts them. A tap plays the chosen file, and leaving the screen stops playback.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The audio files of one downloaded lesson (KEY_LESSON_PREFIX); a tap plays one.
 */
public class PlayLessonsViewController extends AbstractViewController {
	/**
	 * File names only, sorted, in the same order as the rows, so a row position indexes them
	 * directly.
	 */
	public String[] files;

	public PlayLessonsViewController(AbstractTabRootManager manager, Bundle args) {
		super(manager, R.layout.rd_lessons_menu);
		final String prefix = args.getString(Constants.KEY_LESSON_PREFIX);
		((TextView) findViewById(R.id.title_text_view)).setText(prefix.substring(8));
		files = FileUtils.getFileList(Utils.getLearingLanguageCode(), new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(prefix);
			}
		});
		// Sorted as text, so a name ending in _10 comes before one ending in _2 unless the numbers
		// are zero-padded.
		Arrays.sort(files);
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.rd_listview_content, R.id.list_label, files));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The folder is looked up again at tap time from the current learning language.
				Utils.playFile(new File(FileUtils.getLanguageFolder(Utils.getLearingLanguageCode()), files[position]), getActivity(), null);
			}
		});
	}

	@Override
	public void onDestroy() {
		Utils.stopPlaying();
	}
}
