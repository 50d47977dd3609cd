/*
 * Builds a grid menu of extra features for the current learning and native language pair and sends
 * each tap to the matching screen, web page or background job. The constructor reads the language
 * codes, licence state and alphabet info from the database, fills the shared items vector in
 * display order, and binds it to the grid through EfficientAdapter. A tap reaches onListItemClick,
 * which switches on the tile's drawable id. The vocabulary and alphabet flows first work out which
 * zip files are still needed, ask for confirmation, and then run a MyAsyncTask that downloads and
 * extracts them behind a two-level progress dialog before pushing the target controller. The reset
 * flow clears the stored language codes, and can first delete downloaded media.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.Canceller;
import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadInfo;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.bappi.utils.MyAsyncTask;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.DownloadAndUnzipListener;
import com.miletor.de.R;

import java.io.File;
import java.io.FilenameFilter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The extras menu controller, shows a grid of extra features such as
 * vocabulary, alphabet, quizzes and external links
 */
public class ExtrasMenuViewController extends AbstractViewController
{

    /**
     * Sets up the whole screen in one pass: text sizes, buttons, feature flags, the ordered tile
     * list and the adapter. Any exception, for example a JSONException from getInt when the
     * alphabet info lacks "count" or "images", stops the setup at that point and shows an alert
     * instead of throwing.
     */
    public ExtrasMenuViewController(AbstractTabRootManager manager, Bundle args)
    {
        super(manager, R.layout.rd_extras_menu);
        try
        {
            // Lets the user's rotation setting apply while this menu is open; onDestroy sets
            // portrait again.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            this.args = args;
            this.textSize3 = getActivity().getTextSize3();
            // Grids with two columns get the larger size-2 text and all other column counts get
            // size 0. The chosen base is kept in textSize0 so later font-factor changes can
            // rescale it.
            textSize0 = getResources().getInteger(R.integer.number_of_column_main_menu) == 2 ? getActivity().getTextSize2() : getActivity().getTextSize0();
            // Label size in pixels for every grid cell, read by EfficientAdapter.getView on each
            // bind. For example, a base of 20 px and a factor of 1.5 give 30 px labels.
            size = textSize0 * getActivity().getOtherTextFontSizeFactor();
            float sizeFactor = getActivity().getOtherTextFontSizeFactor();
            titleTextView = (TextView) findViewById(R.id.title_text_view);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFactor * textSize3);
            buttonBuyTheBook = (Button) findViewById(R.id.button_buy);
            gridView = (GridView) findViewById(R.id.gridview);
            // Opens the book purchase URL in whatever app handles ACTION_VIEW; a failure, such as
            // no app to handle it, is only printed.
            buttonBuyTheBook.setOnClickListener(new OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.BUY_BOOK_URL));
                        getActivity().startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            List<String> vocabBlocked = Arrays.asList(Constants.VOCABULARY_BLOCKED);
            learningLanguageCode = Utils.getLearingLanguageCode();
            nativeLanguageCode = Utils.getUserNativeLanguageCode();
            // Vocabulary is blocked if either the learning or the native code is on the blocked
            // list, so one blocked side is enough to hide the vocabulary and game tiles.
            isVocabularyBlocked = vocabBlocked.contains(learningLanguageCode) || vocabBlocked.contains(nativeLanguageCode);
            isCrosswordPuzzlesAvailable = Arrays.asList(Constants.CROSSWORD_PUZZLE_SUPPORTED).contains(nativeLanguageCode);
            isOppositeAvailable = Arrays.asList(Constants.OPPOSITES_LANGUAGES).contains(Utils.getLearingLanguageCode());
            // Kept as a field so the same instance can later be removed by reference from items
            // once the learning language is licensed. It is added first so that, when present, it
            // is the first tile.
            removeAd = new ListItem(R.drawable.icon_remove_ads, getString(R.string.remove_ads));
            if (!getActivity().isLicensed(learningLanguageCode))
                items.add(removeAd);
            items.add(new ListItem(R.drawable.selectlanguage, getString(R.string.reset_language_preferance)));
            items.add(new ListItem(R.drawable.phrasebook, getString(R.string.phrase_book)));
            items.add(new ListItem(R.drawable.downloadmp3, getString(R.string.download_bilingual_audios)));
            // A null result means the learning language has no alphabet data. The count then stays
            // 0, no alphabet tile is added, and numberOfImages and both URLs keep their defaults
            // of 0 and null.
            JSONObject infoAlphabet = getActivity().getDatabaseAccessor().getAlphabetInfo(learningLanguageCode);
            if (infoAlphabet == null)
            {
                alphabetCount = 0;
            }
            else
            {
                alphabetCount = infoAlphabet.getInt("count");
                numberOfImages = infoAlphabet.getInt("images");
                // optString yields an empty string rather than null when the key is absent, and
                // later checks treat an empty URL the same as a missing one.
                alphabetImagesUrl = infoAlphabet.optString("imagesUrl");
                alphabetAudiosUrl = infoAlphabet.optString("audiosUrl");
            }
            if (alphabetCount > 0)
                items.add(new ListItem(R.drawable.alphabet, getString(R.string.alphabet)));
            items.add(new ListItem(R.drawable.number, getString(R.string.number_1_to_100)));
            // The vocabulary and play-game tiles share the blocked check, so they always appear or
            // disappear together.
            if (!this.isVocabularyBlocked)
            {
                items.add(new ListItem(R.drawable.vocabulary, getString(R.string.vocabulary)));
                items.add(new ListItem(R.drawable.play_game, getString(R.string.play_game)));
            }
            items.add(new ListItem(R.drawable.vocabulary_more, getString(R.string.vocabulary_more)));
            items.add(new ListItem(R.drawable.tests, getString(R.string.tests)));
            if (this.isCrosswordPuzzlesAvailable)
                items.add(new ListItem(R.drawable.crossword_puzzles, getString(R.string.crossword_puzzles)));
            if (this.isOppositeAvailable)
                items.add(new ListItem(R.drawable.opposites, getString(R.string.opposites)));
            items.add(new ListItem(R.drawable.languageandgeo, getString(R.string.language_quiz)));
            items.add(new ListItem(R.drawable.translate, getString(R.string.translate)));
            items.add(new ListItem(R.drawable.studyplan, getString(R.string.tab_study_plan)));
            items.add(new ListItem(R.drawable.score, getString(R.string.tab_your_score)));
            items.add(new ListItem(R.drawable.sos, getString(R.string.emergency_numbers)));
            items.add(new ListItem(R.drawable.radiostations, getString(R.string.radio_stations)));
            items.add(new ListItem(R.drawable.other, getString(R.string.tab_others)));
            // The column count comes from a resource that can differ by configuration.
            // onConfigurationChanged reads it again on rotation.
            gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));
            adap = new EfficientAdapter(getActivity());
            gridView.setAdapter(adap);
        }
        catch (Exception e)
        {
            // Shows both the message and Utils.getException's text for the failure; the grid may
            // then hold only the tiles added before the exception.
            DialogUtils.showAlertMessage(getActivity(), e.getMessage(), Utils.getException(e));
            e.printStackTrace();
        }
    }

    /**
     * Reacts to two kinds of preference changes. The font-factor key rescales the title and cell
     * labels. Any other key may mean a purchase just went through, so the remove-ads tile is
     * dropped if the language is now licensed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        try
        {
            if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
            {
                float sizeFactor = getActivity().getOtherTextFontSizeFactor();
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFactor * textSize3);
                // Recomputed from the stored base so repeated factor changes do not compound. The
                // adapter refresh below makes getView apply the new size to visible cells.
                size = textSize0 * sizeFactor;
                adap.notifyDataSetChanged();
            }
            else if (getActivity().isLicensed(learningLanguageCode) && items.remove(removeAd))
            {
                adap.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only the column count is re-read on a configuration change. Text sizes chosen in the
     * constructor stay as they were.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the licence check from the preference listener, covering a purchase completed while
     * this controller was not in front.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            if (getActivity().isLicensed(learningLanguageCode) && items.remove(removeAd))
            {
                adap.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the constructor's SCREEN_ORIENTATION_USER by forcing portrait when this controller is
     * destroyed.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One grid tile. imageId also serves as the tile's identity: onListItemClick switches on it,
     * and getView widens the cell for one specific drawable.
     */
    public class ListItem
    {
        public int imageId;
        public String lable;

        public ListItem(int imageId, String lable)
        {
            this.imageId = imageId;
            this.lable = lable;
        }
    }

    /**
     * Grid adapter over the outer items vector. It uses the view-holder pattern so recycled cells
     * skip inflation and view lookups.
     */
    public class EfficientAdapter extends BaseAdapter
    {

        public LayoutInflater mInflater;
        public Context context;
        public int imageSize;


        public EfficientAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            // Square icon side in pixels, read once from a dimension resource. getView uses it for
            // both width and height.
            imageSize = getResources().getDimensionPixelSize(R.dimen.main_menu_grid_image_dimen);
        }

        @Override public int getCount()
        {
            // items is created at field initialisation, so the null guard only matters if the
            // field is replaced with null.
            return items != null ? items.size() : 0;
        }

        @Override public Object getItem(int position)
        {
            // Returns the tile's label, not the ListItem. getItemId below returns 0 for every
            // position, so the grid cannot tell items apart by id.
            return items != null ? items.get(position).lable : null;
        }

        @Override public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Inflates a cell only when no recycled view is supplied. After that it rebinds icon size,
         * bitmap, label, text size and click handler on every call, so a recycled cell never keeps
         * state from its previous tile.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;
            if (convertView == null)
            {
                // One of two cell layouts is chosen by Utils.isAbove4(). The inflated view is
                // stored with its holder as the tag for reuse.
                convertView = mInflater.inflate(Utils.isAbove4() ? R.layout.rd_gridview_content : R.layout.rd_gridview_content_4_4, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
                holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
                // The whole cell is made clickable and gets its own click listener, so taps are
                // handled per cell.
                convertView.setClickable(true);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            final ListItem listItem = items.get(position);
            // the third party logo is three times as wide as the other icons
            if (listItem.imageId == R.drawable.third_party_logo)
            {
                // With an icon size of 96 px this cell becomes 288 px wide and stays 96 px high.
                holder.imageView.getLayoutParams().width = 3 * imageSize;
            }
            else
            {
                // Reset on every bind because a recycled cell may have been widened for the
                // third-party logo before.
                holder.imageView.getLayoutParams().width = imageSize;
            }
            holder.imageView.getLayoutParams().height = imageSize;
            // The bitmap is decoded from resources again each time a cell is bound.
            holder.imageView.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), listItem.imageId));
            holder.listLable.setText(listItem.lable);
            // A new listener is attached on every bind and captures this position's ListItem, so a
            // recycled cell always reports its current tile.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    onListItemClick(listItem);
                }

            });
            // Applied on each bind so notifyDataSetChanged after a font-factor change resizes the
            // labels already on screen.
            holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            return convertView;
        }

        public class ViewHolder
        {
            public ImageView imageView;
            public TextView listLable;
        }

    }

    /**
     * Routes a tapped tile by its drawable id. Most cases push a new controller onto the tab stack
     * or start a flow directly. URL cases only fill in intent and context, and the activity is
     * started after the switch. Unknown ids fall through to default and do nothing.
     */
    public final void onListItemClick(final ListItem listItem)
    {
        try
        {
            Intent intent = null;
            Context context = null;
            switch (listItem.imageId)
            {
                case R.drawable.tab_unselected:
                    // Exports the preferences through a share chooser. The constructor shown here
                    // never adds a tile with this drawable.
                    printSharedPrefernaces();
                    break;
                case R.drawable.other:
                    pushViewController(new InfoViewController(getTabRootManager()));
                    break;
                case R.drawable.score:
                    pushViewController(new ScoreViewController(getTabRootManager()));
                    break;
                case R.drawable.sos:
                    pushViewController(new EmergencyNumbersContinentsViewController(getTabRootManager()));
                    break;
                case R.drawable.number:
                    // The number quiz, phrase book, opposites and language quiz controllers
                    // receive the constructor's args bundle; the other pushed controllers are
                    // built from the tab root manager alone.
                    pushViewController(new NumberQuizMenuViewController(getTabRootManager(), args));
                    break;
                case R.drawable.selectlanguage:
                    showResetOptions();
                    break;
                case R.drawable.radiostations:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RADIO_STATIONS_URL));
                    context = getActivity();
                    break;
                case R.drawable.phrasebook:
                    pushViewController(new LessonIndexsViewController(getTabRootManager(), args));
                    break;
                case R.drawable.crossword_puzzles:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.CORSSWORD_PUZZLES_URL));
                    context = getActivity();
                    break;
                case R.drawable.tests:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TESTS_URL));
                    context = getActivity();
                    break;
                case R.drawable.opposites:
                    pushViewController(new OppositesMenuViewController(getTabRootManager(), args));
                    break;
                case R.drawable.studyplan:
                    pushViewController(new StudyPlanViewController(getTabRootManager()));
                    break;
                case R.drawable.languageandgeo:
                    pushViewController(new LanguageQuizMenu1ViewController(getTabRootManager(), args));
                    break;
                case R.drawable.downloadmp3:
                    pushViewController(new Mp3MenuViewController(getTabRootManager()));
                    break;
                case R.drawable.alphabet:
                    showAlphabets();
                    break;
                case R.drawable.vocabulary:
                    // false opens the vocabulary topics and true opens the vocabulary test list.
                    // Both go through the same download check first.
                    vocabViewPressed(false);
                    break;
                case R.drawable.translate:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_TRANSLATE_URL));
                    context = getActivity();
                    break;
                case R.drawable.vocabulary_more:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MORE_VACABULARY_URL));
                    context = getActivity();
                    break;
                case R.drawable.play_game:
                    vocabViewPressed(true);
                    break;
                case R.drawable.icon_remove_ads:
                    // Passes this controller to the purchase dialog. The remove-ads tile
                    // disappears through onResume or the preference listener once the language
                    // counts as licensed.
                    getActivity().showPurchaseDialog(this);
                    break;
                case R.drawable.third_party_logo:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                    context = getActivity();
                    break;
                default:
                    break;
            }

            // Only the URL cases set both values, so controller pushes and dialogs never reach
            // startActivity. A failure to start, such as no app for the URI, is caught below and
            // only printed.
            if (intent != null && context != null)
            {
                context.startActivity(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works out which vocabulary zips are still missing. Pictures are tracked by one global flag.
     * Audio is tracked by a flag per language code and is only wanted when that code is listed in
     * VOCABULARY_AUDIOS. If nothing is pending, the target screen opens at once; otherwise the
     * download popup decides what happens next.
     */
    public final void vocabViewPressed(boolean pressedOnPlay)
    {
        try
        {
            String learingLanguageCode = Utils.getLearingLanguageCode();
            String nativeLanguageCode = Utils.getUserNativeLanguageCode();
            // Each flag is stored as true by forceDownloadFiles after its zip is processed, so a
            // false or missing flag means "still to download".
            boolean downloadVocabPics = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false);
            boolean downloadLearningLanguageVocabAudios = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + learingLanguageCode, false) && Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(learingLanguageCode);
            boolean downloadNativeLanguageVocabAudios = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + nativeLanguageCode, false) && Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(nativeLanguageCode);
            List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
            if (downloadVocabPics)
            {
                downloadInfos.add(new DownloadInfo(Constants.getVocabImgUrl(getActivity()), "vocab_", Constants.KEY_VOCAB_FILES_DOWNLOAD, "VOCAB"));
            }
            if (downloadLearningLanguageVocabAudios)
            {
                // The audio URL is the VOCABULARY_AUDIO_URL format filled with the language code.
                // The file prefix and preference key both end in that code, so each language keeps
                // its own files and its own done flag.
                downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, learingLanguageCode), learingLanguageCode + "vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + learingLanguageCode, learingLanguageCode));
            }
            if (downloadNativeLanguageVocabAudios)
            {
                downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, nativeLanguageCode), nativeLanguageCode + "vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + nativeLanguageCode, nativeLanguageCode));
            }
            if (downloadInfos.size() > 0)
            {
                showFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadInfos, pressedOnPlay);
            }
            else
            {
                // Reached when every needed flag is already true. It opens the same two targets as
                // the end of forceDownloadFiles.
                pushViewController(pressedOnPlay ? new VocabularyTestListViewController(getTabRootManager(), args) : new VocabularyTopicsViewController(getTabRootManager()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the wording of the confirmation dialog. If any queued zip is absent or empty in
     * local storage, the user is told a download is needed; otherwise the files only need
     * extracting. Confirming starts forceDownloadFiles with the dialog left open.
     */
    public final void showFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences, final List<DownloadInfo> downloadInfos, final boolean pressedOnPlay)
    {
        try
        {
            String message = null;
            boolean downloadVocabFile = false;
            for (DownloadInfo downloadInfo : downloadInfos)
            {
                String fileUrl = downloadInfo.getFileUrl();
                // The name keeps the leading slash because substring starts at lastIndexOf("/").
                // For example, ".../files/pics.zip" gives "/pics.zip", which getFiftyLangFile
                // resolves against the context.
                String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
                File file = FileUtils.getFiftyLangFile(fileName, context);
                if (!file.exists() || file.length() == 0)
                {
                    downloadVocabFile = true;
                    // One missing zip is enough to switch to the download wording, so the
                    // remaining entries are not checked.
                    break;
                }
            }
            final boolean downloadableFileFound = downloadVocabFile;
            if (downloadableFileFound)
            {
                message = StringUtils.getStringVocabularyDownloadMessage();
            }
            else
            {
                message = getString(R.string.vocabulary_extract_message);
            }
            DialogUtils.showAlertMessage(context, message, new DialogUtils.OnDialogButtonClickListener()
            {
                @Override public void onClick(Dialog dialog)
                {
                    // The connectivity check only applies when something must really be
                    // downloaded. If every zip is already on disk, extraction proceeds offline.
                    if (downloadableFileFound && !Utils.isDeviceOnline(getActivity()))
                    {
                        dialog.dismiss();
                        DialogUtils.showAlertMessage(getActivity(), getString(R.string.go_online_to_install_vocabulary));
                    }
                    else
                    {
                        // The confirmation dialog is not dismissed here. It is handed on to the
                        // progress dialog and closed only after all files succeed.
                        forceDownloadFiles(getActivity(), sharedPreferences, dialog, downloadInfos, pressedOnPlay);
                    }
                }
            }, new DialogUtils.OnDialogButtonClickListener()
            {
                @Override public void onClick(Dialog dialog)
                {
                    dialog.dismiss();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Downloads and extracts each queued zip in order on a MyAsyncTask. Progress and message state
     * live in the task's fields: the background loop writes them and publishProgress hands them to
     * onProgressUpdate for the dialog. A Canceller shared with the cancel button stops the loop
     * between steps and is also passed to FileUtils. On success it marks each file's preference
     * key and pushes the vocabulary screen.
     */
    public final void forceDownloadFiles(final Context context, final SharedPreferences sharedPreferences, final Dialog dialog, final List<DownloadInfo> downloadInfos, final boolean pressedOnPlay)
    {
        try
        {
            new MyAsyncTask()
            {
                Canceller canceller;
                DialogUtils.HorizontalProgressDialog progressDialog;
                String exception;
                String message;
                private boolean isMessageChanged;
                private int secondaryPercent;
                private int currentIndex;
                private int primaryPercent;
                private int size;
                private boolean isUnzipping;

                @Override
                public void onPreExecute()
                {
                    try
                    {
                        // Progress state is reset before the loop. size is fixed from the list
                        // here, and the percentage formulas below divide by it.
                        secondaryPercent = 0;
                        currentIndex = 0;
                        primaryPercent = 0;
                        size = downloadInfos.size();
                        isMessageChanged = false;
                        isUnzipping = false;
                        canceller = new Canceller();
                        message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));
                        // The cancel button only flips the canceller and closes the progress
                        // dialog. The loop notices the flag at its next check, and onPostExecute
                        // then returns without any message.
                        progressDialog = DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(), new OnClickListener()
                        {
                            @Override public void onClick(View v)
                            {
                                canceller.cancel();
                                progressDialog.dismiss();
                            }
                        });
                        // Keeps the display awake for the length of the transfer; onPostExecute
                        // clears the flag again.
                        getActivity().getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void doInBackground()
                {
                    try
                    {
                        for (int i = 0; i < size; i++)
                        {
                            if (canceller.isCanclled())
                            {
                                return;
                            }
                            currentIndex = i;
                            // Overall progress at the start of file i. For example, with 3 files
                            // and i = 1 this gives 33.
                            primaryPercent = currentIndex * 100 / size;
                            message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));
                            isMessageChanged = true;
                            publishProgress();
                            DownloadInfo downloadInfo = downloadInfos.get(i);
                            // This call blocks until the zip is downloaded and extracted,
                            // reporting through the listener below. Its callbacks run on the
                            // background thread and only change fields and publish.
                            FileUtils.downloadAndExtractZippedFiles(downloadInfo.getFileUrl(), context, canceller, new DownloadAndUnzipListener()
                            {
                                @Override public void unzippingCompleted()
                                {
                                    isUnzipping = false;
                                }

                                @Override public void progress(int percentage)
                                {
                                    if (secondaryPercent != percentage)
                                    {
                                        secondaryPercent = percentage;
                                        // While downloading, a file's share is scaled into its
                                        // slot. For example, with 2 files, i = 1 and 50% done this
                                        // gives 50 + 25 = 75. During extraction the bar jumps to
                                        // the end of the slot, 100 for the last file.
                                        primaryPercent = isUnzipping ? (currentIndex + 1) * 100 / size : ((currentIndex * 100 / size) + secondaryPercent / size);
                                        publishProgress();
                                    }
                                }

                                @Override public void downloadedCompleted()
                                {
                                    // The secondary bar restarts at 0 for extraction. isUnzipping
                                    // is set only after the message update, so later progress
                                    // calls use the extraction formula.
                                    secondaryPercent = 0;
                                    message = String.format(getString(R.string.extracting), getString(R.string.vocab_files));
                                    isMessageChanged = true;
                                    publishProgress();
                                    isUnzipping = true;
                                }
                            }, downloadInfo.getFilePrefix(), downloadInfo.getSubfolder());
                            // A cancel during the transfer skips marking this file as done, so it
                            // is offered again next time.
                            if (canceller.isCanclled())
                            {
                                return;
                            }
                            // The flag is written after each file, not at the end. If a later file
                            // fails, the earlier ones stay marked and are not downloaded again.
                            sharedPreferences.edit().putBoolean(downloadInfo.getKey(), true).commit();
                        }
                    }
                    catch (UnknownHostException e)
                    {
                        exception = StringUtils.getStringGoOnlineToInstallVocabulary();
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        this.exception = e.getLocalizedMessage();
                    }
                }

                @Override
                public void onProgressUpdate(String... values)
                {
                    // Updates that arrive after cancelling are ignored, since the progress dialog
                    // has already been dismissed.
                    if (!canceller.isCanclled())
                    {
                        if (isMessageChanged)
                        {
                            isMessageChanged = false;
                            progressDialog.setMessage(message);
                        }
                        // The primary value is only set when it changed. The secondary value is
                        // pushed on every update.
                        if (progressDialog.getProgress() != primaryPercent)
                        {
                            progressDialog.setProgress(primaryPercent);
                        }
                        progressDialog.setSecondaryProgress(secondaryPercent);
                    }
                }

                @Override
                public void onPostExecute()
                {
                    try
                    {
                        // Clears the keep-screen-on flag set in onPreExecute, also after cancelling.
                        getActivity().getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // A cancelled run ends silently; the cancel button has already closed the
                        // progress dialog.
                        if (canceller.isCanclled())
                        {
                            return;
                        }
                        if (exception != null)
                        {
                            // On failure the error is shown through the confirmation dialog, which
                            // stays the parent, and no screen is pushed.
                            DialogUtils.showAlertMessage(context, dialog, exception);
                        }
                        else if (!canceller.isCanclled())
                        {
                            dialog.dismiss();
                            AbstractViewController viewController = null;
                            if (pressedOnPlay)
                            {
                                viewController = new VocabularyTestListViewController(getTabRootManager(), args);
                            }
                            else
                            {
                                viewController = new VocabularyTopicsViewController(getTabRootManager());
                            }
                            pushViewController(viewController);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tile list and view state shared by the constructor, the adapter and the click handlers.
     * items is a Vector so removing the remove-ads tile and the adapter's reads share one
     * synchronized list.
     */
    public EfficientAdapter adap;
    public Button buttonBuyTheBook;
    public GridView gridView;
    public TextView titleTextView;
    public Vector<ListItem> items = new Vector<ListItem>();
    public Bundle args;
    public float textSize3;
    /**
     * Current label size in pixels, derived as textSize0 times the font factor; the adapter reads
     * it on each bind.
     */
    public float size;
    public float textSize0;
    public ListItem removeAd;
    public String learningLanguageCode;
    public String nativeLanguageCode;
    public boolean isVocabularyBlocked;
    public boolean isCrosswordPuzzlesAvailable;
    public boolean isOppositeAvailable;
    /**
     * Set from the database alphabet info in the constructor. alphabetCount drives whether the
     * alphabet tile exists, and together with numberOfImages it gives the file counts
     * showAlphabets expects. For example, 26 letters with 2 images each means 52 pngs.
     */
    public int alphabetCount;
    public int numberOfImages;
    public String alphabetImagesUrl;
    public String alphabetAudiosUrl;

    /**
     * Builds a JSON array of {"k","v"} pairs and offers it through an ACTION_SEND chooser
     * addressed to Constants.RECIPIENTS. The array starts with one entry per language, holding the
     * code from column index 2 and the no-argument isLicensed() result, which is the same for
     * every row. Then it adds one entry for each stored preference, with the value as its toString
     * text.
     */
    public final void printSharedPrefernaces()
    {
        try
        {
            Map<String, ?> dataMap = getSharedPreferences().getAll();
            JSONArray jsonArray = new JSONArray();
            List<String[]> languageList = getActivity().getDatabaseAccessor().getLanguageList();
            for (int i = 0; i < languageList.size(); i++)
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("k", languageList.get(i)[2]);
                jsonObject.put("v", getActivity().isLicensed());
                jsonArray.put(jsonObject);
            }
            for (Entry<String, ?> entry : dataMap.entrySet())
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("k", entry.getKey());
                jsonObject.put("v", entry.getValue().toString());
                jsonArray.put(jsonObject);
            }
            String values = jsonArray.toString();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, values);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, Constants.RECIPIENTS);
            getActivity().startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether unused audio files should be deleted before the language choice is reset. The
     * three listeners pair with the labels given last: yes deletes and resets, cancel just closes
     * the dialog, and no resets without deleting.
     */
    public final void showResetOptions()
    {
        // Calls the activity's downloadAndUnzipFiles with an empty list before the dialog appears.
        getActivity().downloadAndUnzipFiles(new ArrayList<DownloadInfo>());
        DialogUtils.showAlertMessage(getActivity(), null, getString(R.string.dialog_default_title), getString(R.string.delete_unused_mp3_files), new DialogUtils.OnDialogButtonClickListener()
        {
            @Override public void onClick(Dialog dialog)
            {
                dialog.dismiss();
                resetLanguages(true);
            }
        }, new DialogUtils.OnDialogButtonClickListener()
        {
            @Override public void onClick(Dialog dialog)
            {
                dialog.dismiss();
            }
        }, new DialogUtils.OnDialogButtonClickListener()
        {
            @Override public void onClick(Dialog dialog)
            {
                dialog.dismiss();
                resetLanguages(false);
            }
        }, getString(R.string.yes), getString(R.string.cancel), getString(R.string.no));
    }

    /**
     * Both branches finish the same way: both language codes are cleared and the current time is
     * stored under KEY_RESET_LANGUAGES_CODE. With delete set, that happens only after a background
     * pass has removed the media files, under a spinner dialog.
     */
    public final void resetLanguages(boolean delete)
    {
        if (delete)
        {
            new MyAsyncTask()
            {
                DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                @Override
                public void onPreExecute()
                {
                    spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity(), getString(R.string.reorganizing_sound_files), getString(R.string.message_will_take_some_minutes));
                    spinnerProgressDialog.show();
                }

                @Override
                public void doInBackground()
                {
                    try
                    {
                        List<String[]> languageList = getActivity().getDatabaseAccessor().getLanguageList();
                        List<String> languageCodes = new ArrayList<String>();
                        // The loop body is the single add below: it collects the code from column
                        // index 2 of each language row.
                        for (int i = 0, length = languageList.size(); i < length; i++)

                            languageCodes.add(languageList.get(i)[2]);
                        FileUtils.deleteLanguageFolders(languageCodes);
                        // Extensions are compared after lowercasing, so "A.MP3" matches as well as
                        // "a.mp3". The filter accepts .jpg, .png, .mp3, .mid and .ogg.
                        FileUtils.deleteFiles(new FilenameFilter()
                        {
                            @Override public boolean accept(File dir, String filename)
                            {
                                filename = filename.toLowerCase();
                                return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".mp3") || filename.endsWith(".mid") || filename.endsWith(".ogg");
                            }
                        });
                        // The matching preference state is cleared for each language once its
                        // files are gone, so lessons and vocabulary audio are offered for download
                        // again.
                        for (int i = 0, length = languageCodes.size(); i < length; i++)
                        {
                            String lang = languageCodes.get(i);
                            Utils.markLessonsNotInSDCard(getSharedPreferences(), lang);
                            Utils.markVocabularyAudioNotInSDCard(getSharedPreferences(), lang);
                            getSharedPreferences().edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + lang, false).commit();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPostExecute()
                {
                    try
                    {
                        spinnerProgressDialog.dismiss();
                        // The codes are cleared in onPostExecute, after the background deletion
                        // has finished. If the deletion throws, the exception is caught and
                        // printed there, and the reset still happens here.
                        Utils.setUserNativeLanguageCode(null);
                        Utils.setLearingLanguageCode(null);
                        Utils.putValue(Constants.KEY_RESET_LANGUAGES_CODE, System.currentTimeMillis());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        else
        {
            try
            {
                Utils.setUserNativeLanguageCode(null);
                Utils.setLearingLanguageCode(null);
                Utils.putValue(Constants.KEY_RESET_LANGUAGES_CODE, System.currentTimeMillis());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks in the background whether the alphabet audio and image files for the learning
     * language are complete. It opens the alphabet menu if they are, or offers the download popup
     * if not. Completeness is judged only by counting matching files, because these DownloadInfo
     * entries carry a null preference key.
     */
    public final void showAlphabets()
    {
        try
        {
            // For a learning code "xx" the prefix is "alphabet_xx". It is used both to match
            // existing files and as the file prefix for new downloads.
            final String prefix = String.format(Locale.ENGLISH, "alphabet_%s", learningLanguageCode);
            final List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
            new MyAsyncTask()
            {
                Exception exception;
                DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
                List<String[]> phonetics;

                @Override
                public void onPreExecute()
                {
                    spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                    spinnerProgressDialog.show();
                }

                @Override
                public void doInBackground()
                {
                    try
                    {
                        if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0)
                        {
                            // Matches the prefix plus two or three digits and ".mp3", such as
                            // "alphabet_xx07.mp3" or "alphabet_xx112.mp3"; "alphabet_xx7.mp3" does
                            // not match.
                            final Pattern AUDIO_ALPHABET_PATTERN = Pattern.compile(prefix + "[0-9]{2,3}\\.mp3");
                            String[] audios = FileUtils.getFileList(learningLanguageCode, new FilenameFilter()
                            {
                                @Override
                                public boolean accept(File dir, String filename)
                                {
                                    return AUDIO_ALPHABET_PATTERN.matcher(filename).matches();
                                }
                            });
                            // With alphabetCount 26 and only 25 matching mp3 files, the whole
                            // audio zip is queued again.
                            if (audios.length < alphabetCount)
                            {
                                downloadInfos.add(new DownloadInfo(alphabetAudiosUrl, prefix, null, learningLanguageCode));
                            }
                        }
                        if (alphabetImagesUrl != null && alphabetImagesUrl.length() > 0)
                        {
                            // Images need two or three digits followed by exactly one lowercase
                            // letter, such as "alphabet_xx07a.png". That allows several images per
                            // letter.
                            final Pattern IMAGES_ALPHABET_PATTERN = Pattern.compile(prefix + "[0-9]{2,3}[a-z]{1,1}\\.png");
                            String[] images = FileUtils.getFileList(learningLanguageCode, new FilenameFilter()
                            {
                                @Override
                                public boolean accept(File dir, String filename)
                                {
                                    return IMAGES_ALPHABET_PATTERN.matcher(filename).matches();
                                }
                            });
                            // The expected count is letters times images per letter. For example,
                            // 26 × 2 = 52 pngs; 51 or fewer queues the image zip.
                            if (images.length < alphabetCount * numberOfImages)
                            {
                                downloadInfos.add(new DownloadInfo(alphabetImagesUrl, prefix, null, learningLanguageCode));
                            }
                        }
                        // Phonetics are only loaded when nothing is missing. The download path
                        // loads them itself after finishing.
                        if (downloadInfos.size() <= 0)
                        {
                            phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
                        }
                    }
                    catch (Exception e)
                    {
                        // The exception is kept so onPostExecute can report it on the UI side
                        // after closing the spinner.
                        this.exception = e;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPostExecute()
                {
                    try
                    {
                        spinnerProgressDialog.dismiss();
                        if (exception != null)
                        {
                            DialogUtils.showAlertMessage(getActivity(), Utils.getException(exception));
                        }
                        else if (downloadInfos.size() > 0)
                        {
                            showAlphabetFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadInfos, alphabetCount, numberOfImages);
                        }
                        else
                        {
                            // The boolean tells AlphabetMenuViewController whether an audio URL
                            // exists, which is true only for a non-null, non-empty
                            // alphabetAudiosUrl.
                            if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0)
                            {
                                pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, true, phonetics));
                            }
                            else
                            {
                                pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, false, phonetics));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same confirmation logic as the vocabulary popup: an absent or empty local zip switches to
     * the download wording. Unlike that popup, there is no connectivity check before
     * forceDownloadAlphabetFiles starts. The dialog stays open and is handed on to the progress
     * task.
     */
    public final void showAlphabetFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences, final List<DownloadInfo> downloadInfos, final int alphabetCount, final int numberOfImages)
    {
        try
        {
            String message = null;
            boolean downloadableFileFound = false;
            for (int i = 0; i < downloadInfos.size(); i++)
            {
                String fileUrl = downloadInfos.get(i).getFileUrl();
                // The name keeps the leading slash from lastIndexOf("/"), matching how the
                // vocabulary popup resolves its files.
                String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
                File file = FileUtils.getFiftyLangFile(fileName, context);
                if (!file.exists() || file.length() == 0)
                {
                    downloadableFileFound = true;
                    break;
                }
            }
            if (!downloadableFileFound)
            {
                message = getString(R.string.alphabet_extract_message);
            }
            else
            {
                message = getString(R.string.alphabet_download_message);
            }
            DialogUtils.showAlertMessage(context, message, new DialogUtils.OnDialogButtonClickListener()
            {
                @Override public void onClick(Dialog dialog)
                {
                    forceDownloadAlphabetFiles(getActivity(), sharedPreferences, dialog, downloadInfos, alphabetCount, numberOfImages);
                }
            }, new DialogUtils.OnDialogButtonClickListener()
            {
                @Override public void onClick(Dialog dialog)
                {
                    dialog.dismiss();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same sequential download, extraction and two-level progress scheme as
     * forceDownloadFiles, but writes no preference flags. Later checks rely on file counts in
     * showAlphabets instead. After the last file it loads the alphabet phonetics and pushes the
     * alphabet menu.
     */
    public final void forceDownloadAlphabetFiles(final Context context, final SharedPreferences sharedPreferences, final Dialog dialog, final List<DownloadInfo> downloadInfos, final int alphabetCount, final int numberOfImages)
    {
        try
        {
            new MyAsyncTask()
            {
                Canceller canceller;
                DialogUtils.HorizontalProgressDialog progressDialog;
                String exception;
                String message;
                private boolean isMessageChanged;
                private int secondaryPercent;
                private int currentIndex;
                private int primaryPercent;
                private int size;
                private boolean isUnzipping;
                List<String[]> phonetics;

                @Override
                public void onPreExecute()
                {
                    try
                    {
                        secondaryPercent = 0;
                        currentIndex = 0;
                        primaryPercent = 0;
                        size = downloadInfos.size();
                        isMessageChanged = false;
                        isUnzipping = false;
                        canceller = new Canceller();
                        message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));
                        // Cancel flips the shared canceller and closes the progress dialog; the
                        // background loop exits at its next check.
                        progressDialog = DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(), new OnClickListener()
                        {
                            @Override public void onClick(View v)
                            {
                                canceller.cancel();
                                progressDialog.dismiss();
                            }
                        });
                        getActivity().getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void doInBackground()
                {
                    try
                    {
                        for (int i = 0; i < size; i++)
                        {
                            if (canceller.isCanclled())
                            {
                                return;
                            }
                            currentIndex = i;
                            DownloadInfo downloadInfo = downloadInfos.get(i);
                            String fileUrl = downloadInfo.getFileUrl();
                            // The prefix is "alphabet_" plus the learning code, and the subfolder
                            // is the learning code itself, as set in showAlphabets. This matches
                            // where FileUtils.getFileList looks for the files.
                            String prefix = downloadInfo.getFilePrefix();
                            message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));
                            isMessageChanged = true;
                            publishProgress();
                            FileUtils.downloadAndExtractZippedFiles(fileUrl, context, canceller, new DownloadAndUnzipListener()
                            {
                                @Override public void unzippingCompleted()
                                {
                                    isUnzipping = false;
                                }

                                @Override public void progress(int percentage)
                                {
                                    if (secondaryPercent != percentage)
                                    {
                                        secondaryPercent = percentage;
                                        // Same slot scheme as the vocabulary task. For example,
                                        // with 2 zips and the first at 40% downloaded this gives 0
                                        // + 20 = 20; extraction of that zip jumps to 50.
                                        primaryPercent = isUnzipping ? (currentIndex + 1) * 100 / size : ((currentIndex * 100 / size) + secondaryPercent / size);
                                        publishProgress();
                                    }
                                }

                                @Override public void downloadedCompleted()
                                {
                                    secondaryPercent = 0;
                                    message = String.format(getString(R.string.extracting), getString(R.string.alphabet_files));
                                    isMessageChanged = true;
                                    publishProgress();
                                    isUnzipping = true;
                                }
                            }, prefix, downloadInfo.getSubfolder());
                            if (canceller.isCanclled()) { return; }
                        }
                        // Phonetics are skipped after a cancel, and onPostExecute returns early in
                        // that case anyway.
                        if (!canceller.isCanclled())
                        {
                            phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
                        }
                    }
                    catch (UnknownHostException e)
                    {
                        // A host lookup failure during any zip is reported as the
                        // alphabet-specific go-online message.
                        this.exception = getString(R.string.go_online_to_install_alphabet);
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        this.exception = e.getLocalizedMessage();
                    }
                }

                @Override
                public void onProgressUpdate(String... values)
                {
                    if (!canceller.isCanclled())
                    {
                        if (isMessageChanged)
                        {
                            isMessageChanged = false;
                            progressDialog.setMessage(message);
                        }
                        // Unchanged primary values are skipped, as in the vocabulary task.
                        if (progressDialog.getProgress() != primaryPercent)
                            progressDialog.setProgress(primaryPercent);
                        progressDialog.setSecondaryProgress(secondaryPercent);
                    }
                }

                @Override
                public void onPostExecute()
                {
                    try
                    {
                        getActivity().getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // A cancelled run leaves without a message, after the keep-screen-on flag
                        // has been cleared above.
                        if (canceller.isCanclled())
                        {
                            return;
                        }
                        if (exception != null)
                        {
                            DialogUtils.showAlertMessage(context, dialog, exception);
                        }
                        else if (!canceller.isCanclled())
                        {
                            dialog.dismiss();
                            if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0)
                            {
                                // The outer fields are named explicitly because the method
                                // parameters of the same names shadow them. In the call path shown
                                // they hold the same values.
                                pushViewController(new AlphabetMenuViewController(getTabRootManager(), ExtrasMenuViewController.this.alphabetCount, ExtrasMenuViewController.this.numberOfImages, true, phonetics));
                            }
                            else
                            {
                                pushViewController(new AlphabetMenuViewController(getTabRootManager(), ExtrasMenuViewController.this.alphabetCount, ExtrasMenuViewController.this.numberOfImages, false, phonetics));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
