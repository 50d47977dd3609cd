/*
 * Shows the study options for one lesson: word list, flash cards, test and, for some native
 * languages, a did-you-know page, each with a progress rating read from the database. The caller's
 * args bundle supplies the title (KEY_CATEGORY_NAME) and the SORT_NO used for the progress query.
 * The same bundle is passed on to whichever controller a row opens. The constructor loads the rows
 * in a background task, and onResume reloads them so progress changed by pushed screens shows on
 * return. Row taps dispatch on the row's drawable id; the did-you-know row also builds a web URL
 * and records a value in the database.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.bappi.utils.MyAsyncTask;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

public class LessonOptionsViewController extends AbstractViewController {
	public View v;

	public EfficientAdapter adap;
	public ListView listView;
	/**
	 * Rows as ListItem objects; filled in the background by the constructor's task, then replaced
	 * as a whole by onResume's task.
	 */
	public Vector items = new Vector();
	public Bundle args;
	public TextView titleTextView;
	public String learningLanguageCode;
	public float textSize3;
	public float textSize5;
	public float size;
	/**
	 * Set in the constructor's task and reused by onResume's task, so whether the fourth row
	 * appears is decided once per controller.
	 */
	public boolean isDidYouKnowEnabled;

	public LessonOptionsViewController(AbstractTabRootManager manager, Bundle args) {
		super(manager, R.layout.rd_lesson_options);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float sizeFactor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * sizeFactor;

			this.args = args;

			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);

			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * sizeFactor);
			titleTextView.setTypeface(Utils.getTypeface());
			titleTextView.setText(args.getString("KEY_CATEGORY_NAME"));

			learningLanguageCode = Utils.getLearingLanguageCode();
			new MyAsyncTask() {

				public void onPreExecute() {
					try {
						// The adapter is created on the UI thread before rows are loaded; it reads
						// items live, so rows added in doInBackground appear once it is attached
						// in onPostExecute.
						adap = new EfficientAdapter(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void doInBackground() {
					try {
						// The progress array is read by position (0 word list, 1 flash card, 2
						// test, 3 did-you-know), matching the order in which rows are added below.
						isDidYouKnowEnabled = Arrays.asList(Constants.DID_YOU_KONOW_LANGUAGES).contains(Utils.getUserNativeLanguageCode());
						int[] progressValues = getActivity().getDatabaseAccessor().getWordListFlashCardTakeTestDidYouKnowProgressValue(learningLanguageCode,
								LessonOptionsViewController.this.args.getString("SORT_NO"));

						items.add(new ListItem(R.drawable.word_list, getString(R.string.lesson_home_wordlist), progressValues[0]));
						items.add(new ListItem(R.drawable.flash_card, getString(R.string.lesson_home_flash_card), progressValues[1]));
						items.add(new ListItem(R.drawable.take_test, getString(R.string.lesson_home_take_test), progressValues[2]));

						if (isDidYouKnowEnabled) {
							items.add(new ListItem(R.drawable.did_you_know, getString(R.string.did_you_know), progressValues[3]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onPostExecute() {
					try {
						listView.setAdapter(adap);
					} catch (Exception e) {
						// Here a failure is shown as a long toast with the exception message
						// instead of only being logged.
						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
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
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onListItemClick(final int position) {
		AbstractViewController viewController = null;
		// Rows are told apart by drawable id rather than position, so dispatch works whether or
		// not the did-you-know row is present.
		int resId = ((ListItem) items.get(position)).imageId;

		switch (resId) {
		case R.drawable.word_list:
			viewController = new WordListViewController(getTabRootManager(), args);
			break;
		case R.drawable.flash_card:
			viewController = new FlashCardViewController(getTabRootManager(), args);
			break;
		case R.drawable.take_test:
			viewController = new TestListViewController(getTabRootManager(), args);
			break;
		case R.drawable.did_you_know:
			// This branch writes WEB_VIEW_TYPE, KEY_TARGET_URL and KEY_TITLE into the shared args
			// bundle, so these keys stay in it for later taps and for any controller given args
			// afterwards.
			args.putInt("WEB_VIEW_TYPE", 3);
			// Worked example: LESSON_INDEX 2 and LIST_INDEX 3 give lesson id 24 for the URL.
			int lessonId = args.getInt("LESSON_INDEX", 0) * 10 + args.getInt("LIST_INDEX", 0) + 1;

			// The format takes the native language code and the lesson id; Locale.ENGLISH keeps
			// numeric fields in ASCII digits whatever the device locale.
			String url = String.format(Locale.ENGLISH, Constants.DID_YOU_KNOW_URL, Utils.getUserNativeLanguageCode(), lessonId);
			args.putString("KEY_TARGET_URL", url);
			args.putString("KEY_TITLE", getString(R.string.did_you_know));
			viewController = new ShowWebViewController(getTabRootManager(), args);
			pushViewController(viewController);

			// After the web view is pushed, the did-you-know value is stored as 20 for this
			// lesson's SORT_NO in the background; onResume's reload later reads it back into the
			// row's rating.
			new MyAsyncTask() {

				public void onPreExecute() {

				}

				public void doInBackground() {
					try {
						getActivity().getDatabaseAccessor().setDidYouKnowValue(Utils.getLearingLanguageCode(),
								LessonOptionsViewController.this.args.getString("SORT_NO"), 20);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onPostExecute() {
				}

			}.start();

			// Return here because this branch already pushed its controller; falling through would
			// push it a second time.
			return;
		}

		if (viewController != null) {
			pushViewController(viewController);
		}
	}

	/**
	 * One option row: imageId doubles as the row's identity for click dispatch, and progressValue
	 * feeds the RatingBar.
	 */
	public class ListItem {
		public int imageId;
		public String lable;
		public int progressValue;

		public ListItem(int imageId, String lable, int progressValue) {
			this.imageId = imageId;
			this.lable = lable;
			this.progressValue = progressValue;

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
				return ((ListItem) items.get(position)).lable;
			} else {
				return null;
			}
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			try {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.rd_lesson_options_content, null);
					holder = new ViewHolder();
					holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
					holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
					holder.listLable = (TextView) convertView.findViewById(R.id.list_label);

					holder.clickableView = convertView.findViewById(R.id.clickable_view);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The icon bitmap is decoded from resources on every bind, including for recycled
				// rows.
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), ((ListItem) items.get(position)).imageId);
				holder.imageView.setImageBitmap(bm);
				// The stored progress value goes to the RatingBar unchanged.
				holder.ratingBar.setProgress(((ListItem) items.get(position)).progressValue);
				holder.listLable.setText(((ListItem) items.get(position)).lable);

				View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						onListItemClick(position);
					}
				};

				holder.clickableView.setOnClickListener(onClickListener);

				holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				// Only clickableView handles taps; clearing the row's own listener leaves the
				// listener set above as the single click path.
				convertView.setOnClickListener(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public View clickableView;
			public TextView listLable;
			public RatingBar ratingBar;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {

			new MyAsyncTask() {
				// Rows are built here in the background and swapped into items on the UI thread,
				// where the list reads them.
				Vector loaded = new Vector();

				public void onPreExecute() {

				}

				public void doInBackground() {
					try {
						int[] progressValues = getActivity().getDatabaseAccessor().getWordListFlashCardTakeTestDidYouKnowProgressValue(learningLanguageCode,
								LessonOptionsViewController.this.args.getString("SORT_NO"));
						loaded.add(new ListItem(R.drawable.word_list, getString(R.string.lesson_home_wordlist), progressValues[0]));
						loaded.add(new ListItem(R.drawable.flash_card, getString(R.string.lesson_home_flash_card), progressValues[1]));
						loaded.add(new ListItem(R.drawable.take_test, getString(R.string.lesson_home_take_test), progressValues[2]));

						if (isDidYouKnowEnabled) {
							loaded.add(new ListItem(R.drawable.did_you_know, getString(R.string.did_you_know), progressValues[3]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPostExecute() {
					try {
						// A failing query adds no row, so the old rows are kept. Clearing before
						// adding keeps rows from doubling on each resume.
						if (!loaded.isEmpty()) {
							items.clear();
							items.addAll(loaded);
						}
						adap.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		try {
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				// Both sizes are recomputed from their base values so repeated factor changes
				// don't compound; notifyDataSetChanged makes getView reapply size to each visible
				// row.
				float sizeFactor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * sizeFactor);
				size = sizeFactor * textSize5;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
