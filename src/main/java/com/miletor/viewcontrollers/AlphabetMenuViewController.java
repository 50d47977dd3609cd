/*
 * Builds one row per letter from the phonetics rows and finds each letter's image and sound in the
 * language folder through getLetterFile. The code and folder are read once, when the screen is
 * built, so a language change needs a new screen.
 */
package com.miletor.viewcontrollers;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The letters of the learning language's alphabet with their phonetics and first image; with
 * audio, a tap plays the letter.
 */
public class AlphabetMenuViewController extends AbstractViewController {
	/**
	 * Folder of the learning language at construction time; every letter file is resolved inside
	 * it.
	 */
	public File folder;
	public String code;

	public AlphabetMenuViewController(AbstractTabRootManager manager, int alphabetCount, int numberOfImages, final boolean hasAudio, List<String[]> phonetics) {
		super(manager, R.layout.rd_lessons_menu);
		((TextView) findViewById(R.id.title_text_view)).setText(R.string.alphabet);
		code = Utils.getLearingLanguageCode();
		folder = FileUtils.getLanguageFolder(code);
		// Shows phonetics columns 0 and 1 for each letter; phonetics must hold at least
		// alphabetCount rows.
		String[] labels = new String[alphabetCount];
		for (int i = 0; i < alphabetCount; i++) {
			labels[i] = phonetics.get(i)[0] + "  " + phonetics.get(i)[1];
		}
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.rd_listview_content, R.id.list_label, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Row 0 looks for alphabet_<code>01a.png. The image is decoded each time a row is
				// drawn, and a missing file sets a null bitmap so a recycled row loses its old
				// image.
				File image = getLetterFile(position, "a.png");
				((ImageView) view.findViewById(R.id.list_image)).setImageBitmap(image.exists() ? BitmapFactory.decodeFile(image.getPath()) : null);
				return view;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (hasAudio) {
					// Without audio, a tap does nothing; with audio, row 0 plays
					// alphabet_<code>01.mp3.
					Utils.playFile(getLetterFile(position, ".mp3"), getActivity(), null);
				}
			}
		});
	}

	/**
	 * The file of a letter, numbered from 01, such as alphabet_ar01.mp3.
	 */
	public File getLetterFile(int position, String suffix) {
		return new File(folder, String.format(Locale.ENGLISH, "alphabet_%s%02d%s", code, position + 1, suffix));
	}
}
