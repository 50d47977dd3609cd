/*
 * onCreate sets up Utils and the database, registers for preference changes, and then either shows
 * the tabs or asks for the two languages through chained dialogs. Each tab is an
 * AbstractTabRootManager holding a stack of screens. The back key pops the current tab's stack,
 * and only the top screen of each tab is told of a resume. Preference edits reach every stacked
 * screen, so writing a key is how the activity and the screens signal each other. Purchases and
 * finished downloads write such keys, and a language reset rebuilds the tabs.
 */
package com.miletor.de;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.utils.Canceller;
import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadInfo;
import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.bappi.db.DatabaseAccessor;
import com.bappi.utils.MyAsyncTask;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.viewcontrollers.ExtrasMenuViewController;
import com.miletor.viewcontrollers.LessonIndexsViewController;
import com.miletor.viewcontrollers.ScoreViewController;
import com.store.billing.BillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the native and the learning language when none is stored, then shows the tabs: phrase
 * book, extras and your score, each a stack of screens. Configuration and preference changes and
 * resumes are passed on to the screens.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements OnSharedPreferenceChangeListener {
	/**
	 * Holds one button per tab, added in the same order as tabRootManagers, so a button's child
	 * index is its manager's index.
	 */
	public LinearLayout tabWidget;
	public FrameLayout tabContent;
	/**
	 * Index into tabRootManagers of the tab whose container is shown; onBackPressed pops this
	 * tab's stack.
	 */
	public int currentTabIndex;
	/**
	 * Rebuilt from empty by showTabs; stays empty while the language dialogs are open.
	 */
	public final List<AbstractTabRootManager> tabRootManagers = new ArrayList<AbstractTabRootManager>();
	/**
	 * Opened in onCreate and closed in onDestroy; screens reach it through getDatabaseAccessor.
	 */
	public DatabaseAccessor databaseAccessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: getSharedPreferences and the language codes all go through Utils.
		Utils.init(getApplicationContext());
		databaseAccessor = new DatabaseAccessor(this);
		setContentView(R.layout.main);
		tabWidget = (LinearLayout) findViewById(R.id.tab_widget);
		tabContent = (FrameLayout) findViewById(R.id.tab_content);
		// Registered before any tab exists, so a language reset arriving later still reaches
		// showTabsOrAskLanguages; unregistered in onDestroy.
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		showTabsOrAskLanguages();
	}

	@Override
	protected void onDestroy() {
		getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		databaseAccessor.close();
		super.onDestroy();
	}

	public SharedPreferences getSharedPreferences() {
		return Utils.getPreferences();
	}

	public void showTabsOrAskLanguages() {
		// Either code missing restarts both questions, beginning with the native language.
		if (Utils.getUserNativeLanguageCode() == null || Utils.getLearingLanguageCode() == null) {
			askLanguage(true);
		} else {
			showTabs();
		}
	}

	/**
	 * Asks for the native language, then for the learning language, then shows the tabs.
	 */
	public void askLanguage(final boolean nativeLanguage) {
		// In each row, index 1 is the name shown and index 2 is the code stored.
		final List<String[]> languages = databaseAccessor.getLanguageList();
		String[] names = new String[languages.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = languages.get(i)[1];
		}
		// Not cancelable and with no item checked (-1), so the only way on is to pick a language.
		new AlertDialog.Builder(this).setTitle(nativeLanguage ? R.string.select_native_language : R.string.select_learning_language).setCancelable(false)
				.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissed before the next question opens, so only one language dialog is
						// ever visible.
						dialog.dismiss();
						if (nativeLanguage) {
							Utils.setUserNativeLanguageCode(languages.get(which)[2]);
							// The native choice leads to the learning question, and the learning
							// choice leads to showTabs.
							askLanguage(false);
						} else {
							Utils.setLearingLanguageCode(languages.get(which)[2]);
							showTabs();
						}
					}
				}).show();
	}

	public void showTabs() {
		// Both lists are emptied because addTab takes a button's index from the child count;
		// leftovers from an earlier call would shift every index.
		tabRootManagers.clear();
		tabWidget.removeAllViews();
		addTab(R.string.phrase_book, new AbstractTabRootManager(this) {
			@Override
			public AbstractViewController createRootViewController() {
				return new LessonIndexsViewController(this, new Bundle());
			}
		});
		addTab(R.string.tab_extras, new AbstractTabRootManager(this) {
			@Override
			public AbstractViewController createRootViewController() {
				return new ExtrasMenuViewController(this, new Bundle());
			}
		});
		addTab(R.string.tab_your_score, new AbstractTabRootManager(this) {
			@Override
			public AbstractViewController createRootViewController() {
				return new ScoreViewController(this);
			}
		});
		setCurrentTabIndex(0);
	}

	/**
	 * Pushes the root screen before the tab can be shown, so getContainer and the onResume peek
	 * always find a screen.
	 */
	public void addTab(int labelId, final AbstractTabRootManager manager) {
		tabRootManagers.add(manager);
		manager.pushViewController(manager.createRootViewController());
		// Read before the button is added, so the first tab gets 0, the second 1 and the third 2,
		// matching the manager's position in tabRootManagers.
		final int index = tabWidget.getChildCount();
		Button button = new Button(this);
		button.setText(labelId);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTabIndex(index);
			}
		});
		// Width 0 with weight 1 gives every tab button an equal share of the row.
		tabWidget.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Shows the tab's top screen; its button is marked selected.
	 */
	public void setCurrentTabIndex(int index) {
		currentTabIndex = index;
		// Only one tab's container is attached at a time; the others keep their stacks detached.
		tabContent.removeAllViews();
		tabContent.addView(tabRootManagers.get(index).getContainer());
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setSelected(i == index);
		}
	}

	public void hideTabWidget() {
		tabWidget.setVisibility(View.GONE);
	}

	public void showTabWidget() {
		tabWidget.setVisibility(View.VISIBLE);
	}

	public int getTabContentWidth() {
		return tabContent.getWidth();
	}

	@Override
	public void onBackPressed() {
		// When no tabs exist yet, or popViewController returns false, the press goes to the
		// activity's default handling.
		if (tabRootManagers.isEmpty() || !tabRootManagers.get(currentTabIndex).popViewController()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item opens settings, since the menu has only the one item.
		startActivity(new Intent(this, SettingsActivity.class));
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Loops over copies, so a screen that pushes or pops during the callback, or a reset that
		// rebuilds the tabs, does not disturb the iteration.
		for (AbstractTabRootManager manager : new ArrayList<AbstractTabRootManager>(tabRootManagers)) {
			for (AbstractViewController viewController : new ArrayList<AbstractViewController>(manager.viewControllers)) {
				viewController.onSharedPreferenceChanged(sharedPreferences, key);
			}
		}
		// Runs after the screens are notified. It either rebuilds fresh tabs or asks both
		// languages again if a code was cleared.
		if (Constants.KEY_RESET_LANGUAGES_CODE.equals(key)) {
			showTabsOrAskLanguages();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (AbstractTabRootManager manager : tabRootManagers) {
			for (AbstractViewController viewController : manager.viewControllers) {
				viewController.onConfigurationChanged(newConfig);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Empty before the tabs are shown, so a resume during the language dialogs does nothing.
		for (AbstractTabRootManager manager : tabRootManagers) {
			manager.viewControllers.peek().onResume();
		}
	}

	public float getTextSize0() {
		return getResources().getDimension(R.dimen.text_size_0);
	}

	public float getTextSize2() {
		return getResources().getDimension(R.dimen.text_size_2);
	}

	public float getTextSize3() {
		return getResources().getDimension(R.dimen.text_size_3);
	}

	public float getTextSize5() {
		return getResources().getDimension(R.dimen.text_size_5);
	}

	public float getOtherTextFontSizeFactor() {
		return getFontSizeFactor(Constants.KEY_FONT_FACTOR_OTHETRS);
	}

	public float getLearningLangFontSizeFactor() {
		return getFontSizeFactor(Constants.KEY_FONT_FACTOR_LEARNING);
	}

	public float getNativeLangFontSizeFactor() {
		return getFontSizeFactor(Constants.KEY_FONT_FACTOR_NATIVE);
	}

	public float getFontSizeFactor(String key) {
		// The factor is stored as text with a default of "1": "1.5" gives 1.5f, and text that is
		// not a number throws NumberFormatException.
		return Float.parseFloat(getSharedPreferences().getString(key, "1"));
	}

	public DatabaseAccessor getDatabaseAccessor() {
		return databaseAccessor;
	}

	/**
	 * Whether the store reports the licence of the language as bought.
	 */
	public boolean isLicensed(String languageCode) {
		return BillingService.isPurchased(getLicenceProductId(languageCode));
	}

	public boolean isLicensed() {
		return isLicensed(Utils.getLearingLanguageCode());
	}

	public String getLicenceProductId(String languageCode) {
		// For example, code "de" gives "licence_de".
		return "licence_" + languageCode;
	}

	/**
	 * Asks the store to buy the learning language's licence. A purchase stores its time, so the
	 * screens hear of it; otherwise a message says that nothing was bought.
	 */
	public void showPurchaseDialog(AbstractViewController viewController) {
		if (BillingService.purchase(this, getLicenceProductId(Utils.getLearingLanguageCode()))) {
			// The current time is written, so each purchase stores a new value for the preference
			// listener.
			Utils.putValue(Constants.KEY_PURCHASE_TIME, System.currentTimeMillis());
		} else {
			DialogUtils.showAlertMessage(this, getString(R.string.purchase_not_completed));
		}
	}

	/**
	 * Downloads and extracts each archive in order under a progress dialog, setting its key true
	 * once it is installed. A failure is shown in the dialog.
	 */
	public void downloadAndUnzipFiles(final List<DownloadInfo> downloadInfos) {
		new MyAsyncTask() {
			// Shared by the cancel button on the UI thread and the loop in the background.
			Canceller canceller = new Canceller();
			DialogUtils.HorizontalProgressDialog progressDialog;
			// Set in the background and read in onPostExecute; a non-null value marks a failure.
			String exception;
			// Carries the latest percentage to onProgressUpdate; publishProgress with no values
			// only refreshes the bar.
			int percent;

			@Override
			public void onPreExecute() {
				progressDialog = DialogUtils.getProgressDialog(MainActivity.this, null, getString(R.string.downloading, getString(R.string.lesson_files)), null,
						getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancelling stops the loop before the next archive and keeps the
								// current archive's key unset.
								canceller.cancel();
								progressDialog.dismiss();
							}
						});
			}

			@Override
			public void doInBackground() {
				try {
					// Archives are handled one after another, and a cancel ends the loop before
					// the next one starts.
					for (int i = 0; i < downloadInfos.size() && !canceller.isCanclled(); i++) {
						DownloadInfo downloadInfo = downloadInfos.get(i);
						FileUtils.downloadAndExtractZippedFiles(downloadInfo.getFileUrl(), MainActivity.this, canceller, new DownloadAndUnzipListener() {
							@Override
							public void progress(int percentage) {
								percent = percentage;
								publishProgress();
							}

							@Override
							public void downloadedCompleted() {
								// Passes one value, so onProgressUpdate also switches the message
								// to extracting.
								publishProgress(getString(R.string.extracting, getString(R.string.lesson_files)));
							}

							@Override
							public void unzippingCompleted() {
							}
						}, downloadInfo.getFilePrefix(), downloadInfo.getSubfolder());
						if (!canceller.isCanclled()) {
							// Committing the key sends onSharedPreferenceChanged to every screen,
							// which is how screens learn that content is installed.
							getSharedPreferences().edit().putBoolean(downloadInfo.getKey(), true).commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					exception = e.getLocalizedMessage();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
				if (values.length > 0) {
					progressDialog.setMessage(values[0]);
				}
				progressDialog.setProgress(percent);
			}

			@Override
			public void onPostExecute() {
				// A cancelled run leaves nothing to do here, because the cancel button already
				// dismissed the dialog.
				if (exception != null) {
					DialogUtils.showAlertMessage(MainActivity.this, progressDialog.dialog, exception);
				} else if (!canceller.isCanclled()) {
					progressDialog.dismiss();
				}
			}
		}.start();
	}
}
