/*
 * The first row starts the download of the learning language's lesson archive through
 * MainActivity.downloadAndUnzipFiles. The second row opens LessonMenuViewController. The language
 * code is read at tap time, so the current choice is always used.
 */
package com.miletor.viewcontrollers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DownloadInfo;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * The learning language's audio lessons: download them, or open the downloaded ones.
 */
public class Mp3MenuViewController extends AbstractViewController {

	public Mp3MenuViewController(AbstractTabRootManager manager) {
		super(manager, R.layout.rd_lessons_menu);
		((TextView) findViewById(R.id.title_text_view)).setText(R.string.download_bilingual_audios);
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.rd_listview_content, R.id.list_label, new String[] { getString(R.string.download), getString(R.string.lessons) }));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					String code = Utils.getLearingLanguageCode();
					// The code fills the LESSONS_URL pattern. Files get the "LESSONS_" prefix and
					// go into a subfolder named by the code, and the preference key is
					// KEY_LESSONS_DOWNLOAD followed by the code, set true once the archive is
					// extracted.
					getActivity().downloadAndUnzipFiles(Arrays.asList(new DownloadInfo(String.format(Locale.ENGLISH, Constants.LESSONS_URL, code), "LESSONS_", Constants.KEY_LESSONS_DOWNLOAD + code, code)));
				} else {
					pushViewController(new LessonMenuViewController(getTabRootManager()));
				}
			}
		});
	}
}
