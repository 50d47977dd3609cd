/*
 * Lists the lesson files downloaded for the learning language as a menu and opens a lesson when a
 * row is tapped. The constructor sizes the title and starts a background task. That task reads
 * file names beginning with LESSONS_, folds them into unique 12-character prefixes and fills items
 * with {prefix, label, text} arrays. The UI-thread completion step then attaches an
 * EfficientAdapter, or shows an alert when no file is found. The adapter renders items, a row tap
 * hands the stored prefix to PlayLessonsViewController, and font or configuration changes refresh
 * the rows through the shared size field and adapter.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.bappi.utils.MyAsyncTask;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LessonMenuViewController extends AbstractViewController {

	public EfficientAdapter adap;
	public ListView listView;
	/**
	 * Each element is a String[] of {12-character file prefix, display label, last two prefix
	 * characters}; it stays null until the background task finds at least one file, and the
	 * adapter then reports zero rows.
	 */
	public Vector items;
	public View v;
	public TextView titleTextView;
	public float textSize3;
	public float textSize5;
	/**
	 * Row text size in pixels, textSize5 times the user's font factor; getView reads it on every
	 * bind, so updating it and notifying the adapter resizes the rows.
	 */
	public float size;

	public LessonMenuViewController(AbstractTabRootManager manager) {
		super(manager, R.layout.rd_lessons_menu);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float sizeFactor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * sizeFactor;

			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);

			titleTextView = (TextView) v.findViewById(R.id.title_text_view);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * sizeFactor);

			// The spinner is shown before the file scan and dismissed in onPostExecute; an
			// exception inside doInBackground is caught there, so the completion step still runs
			// and decides from lessonFiles alone.
			new MyAsyncTask() {
				public DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				public String[] lessonFiles;

				public void onPreExecute() {
					try {
						spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
						spinnerProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void doInBackground() {
					try {
						// collect the downloaded lesson files
						lessonFiles = FileUtils.getFileList(Utils.getLearingLanguageCode(), new FilenameFilter() {

							@Override
							public boolean accept(File dir, String filename) {
								return filename.startsWith("LESSONS_");
							}
						});

						if ((lessonFiles != null) && (lessonFiles.length > 0)) {
							List soundFileNameList = new ArrayList();
							items = new Vector();
							for (int i = 0; i < lessonFiles.length; i++) {
								// Several files can share a lesson prefix; keeping the first 12
								// characters and skipping repeats yields one row per prefix, in
								// file-list order. A name shorter than 12 characters throws here,
								// and the catch below then stops filling items.
								String prefix = lessonFiles[i].substring(0, 12);

								if (!soundFileNameList.contains(prefix)) {
									soundFileNameList.add(prefix);
								}
							}

							for (int index = 0; index < soundFileNameList.size(); index++) {
								// Worked example: prefix LESSONS_07ab gives lessonWithnum 07ab
								// (the characters after the 8-character LESSONS_), text ab and
								// label 07 > ab.
								String lessonWithnum = ((String) soundFileNameList.get(index)).substring(8);
								String text = lessonWithnum.substring(2);
								String lable = lessonWithnum.substring(0, 2) + " > " + text;
								items.add(new String[] { (String) soundFileNameList.get(index), lable, text });
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onPostExecute() {
					try {
						// show the lessons if any lesson file exists
						if ((lessonFiles != null) && (lessonFiles.length > 0)) {
							adap = new EfficientAdapter(getActivity());
							listView.setAdapter(adap);
						} else {
							// With no lesson file the user sees the alert, whose button also
							// closes this controller.
							showNoSoundfileDownloadedAlert();
						}
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A fresh adapter makes the list rebind every row against the current configuration's
			// resources.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onListItemClick(int position) {
		try {
			Bundle bundle = new Bundle();

			// Element 0 is the full 12-character prefix, which PlayLessonsViewController receives
			// under KEY_LESSON_PREFIX; the adapter position indexes items directly.
			String lessonToFollow = ((String[]) items.get(position))[0];
			bundle.putString(Constants.KEY_LESSON_PREFIX, lessonToFollow);

			AbstractViewController viewController = new PlayLessonsViewController(getTabRootManager(), bundle);
			pushViewController(viewController);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		public LayoutInflater mInflater;

		public Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			if (items != null) {
				return items.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			if (items != null) {
				return ((String[]) items.get(position))[1];
			} else {
				return null;
			}
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through a ViewHolder stored as the view's tag, so every field bound
		 * below is set again on each call.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);

				holder.clickableView = convertView.findViewById(R.id.clickable_view);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Lower-cased to match resource naming. An id of 0 means no such raw resource, and the
			// image is then cleared, so a recycled row keeps no other lesson's image.
			String resourceName = ((String[]) items.get(position))[2].toLowerCase();
			int resId = context.getResources().getIdentifier(resourceName, "raw",

					getActivity().getClass().getPackage().getName());
			if (resId != 0) {
				holder.imageView.setImageResource(resId);
			} else {
				holder.imageView.setImageDrawable(null);
			}

			// The typeface is chosen from the same two-character text that named the image.
			Typeface tf = Utils.getTypeface(context, ((String[]) items.get(position))[2]);
			holder.listLable.setTypeface(tf);

			String name = ((String[]) items.get(position))[1];

			holder.listLable.setText(name);

			// The listener captures this call's position, so a recycled row is re-wired to its
			// current item; only clickableView reacts, as the row's own listener is cleared below.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					onListItemClick(position);
				}
			};

			holder.clickableView.setOnClickListener(onClickListener);

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			convertView.setOnClickListener(null);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public View clickableView;
			public TextView listLable;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the other-text font factor affects this screen; title and row sizes are
			// recomputed from their stored base sizes, so repeated changes don't compound.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float sizeFactor = getActivity().getOtherTextFontSizeFactor();

				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * sizeFactor);
				size = sizeFactor * textSize5;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onPostExecute on the UI thread when no lesson file exists; the message text
	 * comes from StringUtils.
	 */
	public final void showNoSoundfileDownloadedAlert() {
		try {
			String msg = StringUtils.getStringLessonsNotDownloaded();
			DialogUtils.showAlertMessage(getActivity(), msg, new DialogUtils.OnDialogButtonClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
