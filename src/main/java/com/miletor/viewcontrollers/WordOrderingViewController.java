/*
 * Runs a sentence-building exercise: the learner sees a sentence on top and must rebuild the
 * matching target-language sentence by tapping or dragging shuffled word buttons in the right
 * order. The constructor wires the views, then loads the lesson's rows on a background task and,
 * once the layout has been measured, calls processString, which feeds setString and setButtons to
 * lay out the shuffled words plus a few distractor words from another row. Correct picks append to
 * the bottom text and raise the counters; once every word of the sentence is placed, manageNext
 * prepares the following row and shows the next and play buttons. currentIndex, testIndex,
 * itemCount, totalItemsCount and stringIndexes are shared by the touch, click and loading paths,
 * so they must stay consistent between calls.
 */
package com.miletor.viewcontrollers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.bappi.db.DatabaseAccessor;
import com.bappi.utils.MyAsyncTask;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.de.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Acts as the touch listener for every word button it creates, so that a button can be dragged as
 * a bitmap copy into the bottom drop zone as well as tapped.
 */
@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("deprecation")
public class WordOrderingViewController extends AbstractViewController implements
        OnTouchListener {

    public Bundle args;
    public View v;
    public ViewAnimator mainViewAnimator;

    /**
     * Rows for the current lesson as returned by the database; index 3 is the sentence shown on
     * top, index 8 the sentence split into word buttons, and indices 2 and 4 feed the audio file
     * number.
     */
    public Vector<String[]> wordlists;
    /**
     * currentIndex is the row being solved, testIndex the row whose words serve as distractors;
     * the two counters are cumulative over the whole session and totalItemsCount is the word count
     * of the current sentence.
     */
    public int currentIndex, testIndex, successCount, errorCount, totalItemsCount;

    public float textSize3;
    public float textSize5;

    public String nativeLanguageCode;
    public String targetLanguageCode;
    public String nativeLanguageId;
    public String targetLanguageId;
    public String sortNo;

    /**
     * Pixel spacing derived from the DPI factor in the constructor; spaceHorizontal is added to
     * each measured word width and spaceVertical to each new row's offset.
     */
    public float spaceHorizontal, spaceVertical, buttonTextSize, lowerTextViewTextSize;
    public float marginMiddelLayout;

    /**
     * Measured sizes of the word area and the bottom panel, filled in after layout so that drag
     * clamping and the drop-zone test use real values.
     */
    public int layoutWidth, bottomLayoutHeight, layoutHeight;

    public RelativeLayout layout, bottomLayout;
    public RelativeLayout.LayoutParams params;
    public TextView topTextView, bottomTextView;
    public TextView titleTextView,successCountView, errorCountVirew, notice1, progressTextView, lessonNumbers;
    public Button prevButton, nextButton, playButton;
    public ImageView image;

    // drag and drop
    public int itemWidth, itemHeight;
    /**
     * Offset between the raw touch point and the button's top-left margin, so the dragged copy
     * keeps the same grip point while moving.
     */
    public float initialX, initialY;
    public String currentText;
    /**
     * itemCount is how many words of the sentence have been placed so far; status is 0 while a
     * drag is in progress and 1 after release, which stops stray move events from repositioning
     * the copy.
     */
    public int itemCount, status;
    public Typeface bottomTypeface;
    public int bottomGravity;
    /**
     * Maps each word of the correct sentence to the list of positions where it occurs, so a
     * repeated word is accepted at any of its positions when that position is next.
     */
    public Map stringIndexes;

    public WordOrderingViewController(AbstractTabRootManager parent, final Bundle b) {
        super(parent, R.layout.word_ordering);
        try {
            getActivity().hideTabWidget();
            // Locked to portrait because the button layout is computed once from the measured
            // width; onDestroy restores the user orientation and the tab bar hidden here.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            textSize3 = getActivity().getTextSize3();
            textSize5 = getActivity().getTextSize5();

            float extraTextsFactor = getActivity().getOtherTextFontSizeFactor();
            float learningLangFactor = getActivity().getLearningLangFontSizeFactor();
            float nativeLangFactor = getActivity().getNativeLangFontSizeFactor();

            this.args = b;
            v = getView();
            mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);

            // Word buttons and the growing answer line use the learning-language font factor,
            // while the top sentence uses the native-language factor below.
            buttonTextSize = textSize3 * learningLangFactor;
            lowerTextViewTextSize = textSize3 * learningLangFactor;

            nativeLanguageCode = Utils.getUserNativeLanguageCode();
            targetLanguageCode = Utils.getLearingLanguageCode();
            nativeLanguageId = getActivity().getDatabaseAccessor().getLanguageId(nativeLanguageCode);
            targetLanguageId = getActivity().getDatabaseAccessor().getLanguageId(targetLanguageCode);

            layout = (RelativeLayout) v.findViewById(R.id.relative_layout);
            bottomLayout = (RelativeLayout) v.findViewById(R.id.bottom_layout);

            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            topTextView = (TextView) v.findViewById(R.id.top_text_view);
            bottomTextView = (TextView) v.findViewById(R.id.bottom_text_view);

            successCountView = (TextView) v.findViewById(R.id.success_count);
            errorCountVirew = (TextView) v.findViewById(R.id.error_count);
            notice1 = (TextView) v.findViewById(R.id.notice_1);
            progressTextView = (TextView) v.findViewById(R.id.progress_text_view);
            lessonNumbers = (TextView) v.findViewById(R.id.lesson_numbers);

            prevButton = (Button) v.findViewById(R.id.previous_button);
            nextButton = (Button) v.findViewById(R.id.next_button);
            playButton = (Button) v.findViewById(R.id.play_button);

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * extraTextsFactor);
            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * extraTextsFactor);
            successCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * extraTextsFactor);
            errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * extraTextsFactor);
            notice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * extraTextsFactor);
            topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * nativeLangFactor);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            // Both buttons stay hidden until a sentence is finished; manageNext reveals them and
            // the next button hides them again.
            nextButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);

            prevButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPreviousString();
                }
            });
            // On the last row this stores a word-order value of 20 for the lesson and asks for a
            // name; a non-empty name saves the score and switches to tab 2, an empty one only
            // shows a hint, and the second button just closes the screen.
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Utils.stopPlaying();
                        nextButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        // Comparing against size minus one means showNextString never steps past
                        // the last row; reaching the end leads to the name prompt instead.
                        if (currentIndex < wordlists.size() - 1) {
                            showNextString();
                        } else {
                            getActivity().getDatabaseAccessor().setWordOrderValue(Utils.getLearingLanguageCode(), args.getString("SORT_NO"), 20);
                            DialogUtils.popForName(getActivity(),
                                    new DialogUtils.OnNameInputButtonClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, String name) {
                                            if (name != null && name.length() > 0) {
                                                dialog.dismiss();
                                                saveData(name);
                                                finish();
                                                getActivity().setCurrentTabIndex(2);
                                            } else {
                                                DialogUtils.showToast(getActivity(),
                                                        getString(R.string.please_enter_your_name),
                                                        Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }, new DialogUtils.OnNameInputButtonClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, String name) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });

                        }
                    } catch (Exception e) {}
                }
            });
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound();
                }
            });

            topTextView.setTypeface(Utils.getTypeface());
            topTextView.setGravity(Utils.getGravity());

            // Pads lesson numbers to exactly three digits with no decimals, so 6 formats as 006.
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMinimumIntegerDigits(3);
            nf.setMaximumIntegerDigits(3);
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(0);

            sortNo = b.getString("SORT_NO");
            int currentNumber = Integer.parseInt(sortNo);
            // Groups lessons in blocks of five; for SORT_NO "7", block is 6 / 5 = 1 and minRange
            // is 6, so the label reads 006-010.
            int block = (currentNumber - 1) / 5;
            int minRange = block * 5 + 1;
            lessonNumbers.setText(StringUtils
                    .getStringLessonIndexes(nf.format(minRange) + "-" + nf.format(minRange + 5 - 1)));
            

            currentIndex = 0;
            bottomTypeface = Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode());
            bottomGravity = Utils.getGravity(getActivity(), Utils.getLearingLanguageCode());
            bottomTextView.setTypeface(bottomTypeface);
            bottomTextView.setGravity(bottomGravity);
            bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextViewTextSize);

            // A single ImageView is reused as the floating copy of whichever button is being
            // dragged; it is re-added to the layout after each rebuild because reset removes all
            // views.
            image = new ImageView(getActivity());
            image.setVisibility(View.GONE);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            float factor = Utils.getDPIFactor(getActivity());
            stringIndexes = new HashMap();
            // calculate layout width
            layoutWidth = getActivity().getTabContentWidth() - Math.round(20 * factor);
            spaceHorizontal = 20 * factor;
            // space between two buttons vertically
            spaceVertical = 27 * factor;
            marginMiddelLayout = 4 * factor;
            errorCount = 0;
            successCount = 0;
            // load words and set to views
            MyAsyncTask asyncTask = new MyAsyncTask() {
                @Override
                public void doInBackground() {
                    try {
                        wordlists = getActivity().getDatabaseAccessor()
                                .getWordOrderData(nativeLanguageId, sortNo,
                                        nativeLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
                        // Picks a second sentence for distractors, nudged one step up or down when
                        // it equals the current index and another sentence exists.
                        testIndex = (int) (wordlists.size() * Math.random());
                        // With one row the nudge is skipped, so testIndex equals currentIndex and
                        // the distractor pass finds only words already in the sentence and adds
                        // none.
                        if (testIndex == currentIndex && wordlists.size() > 1) {
                            if (testIndex >= wordlists.size() - 1) {
                                testIndex--;
                            } else {
                                testIndex++;
                            }
                        }
                        // Both the current row and the distractor row need their target-language
                        // text loaded before processString reads index 8 from them.
                        getActivity().getDatabaseAccessor()
                                .loadCorrespondingString(wordlists.get(currentIndex), targetLanguageId,
                                        targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
                        getActivity().getDatabaseAccessor()
                                .loadCorrespondingString(wordlists.get(testIndex), targetLanguageId,
                                        targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPostExecute() {
                    try {
                        // Child 0 of the animator is the loading view and child 1 the exercise;
                        // the switch happens before the post so the exercise layout can be
                        // measured.
                        mainViewAnimator.setDisplayedChild(1);

                        // Posting defers measurement until the layout pass has run; reading widths
                        // directly here could give zero and make every word wrap onto its own row.
                        layout.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    layoutWidth = layout.getWidth();
                                    layoutHeight = layout.getHeight();
                                    bottomLayoutHeight = bottomLayout.getHeight();
                                    processString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPreExecute() {
                    try {
                        mainViewAnimator.setDisplayedChild(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            asyncTask.start();
            // The hint shows the same lesson range as the label, for example 006-010, inserted
            // into the test_base string.
            DialogUtils.showAlertMessage(getActivity(), (String) null, String.format(getString(R.string.test_base), nf.format(minRange) + "-" + nf.format(minRange + 5 - 1)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions a button by top and left margins inside the RelativeLayout, which lets onTouch
     * read the margins back as the button's position.
     */
    public final void addButton(Button button, float leftMargin, float topMargin) {
        try {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(Math.round(leftMargin), Math.round(topMargin), 0, 0);

            layout.addView(button, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void addImageView() {
        try {
            layout.addView(image, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs when the last word of a sentence is placed: the pre step clears the buttons and shows
     * the full target sentence in a larger size, the background step loads text for the next row
     * and a new distractor row, and the post step reveals the next and play buttons.
     */
    public final void manageNext() {
        try {
            MyAsyncTask asyncTask = new MyAsyncTask() {
                @Override
                public void doInBackground() {
                    try {
                        // On the last row nothing is loaded, so the next button leads to the save
                        // prompt instead of another sentence.
                        if (currentIndex < wordlists.size() - 1) {
                            testIndex = (int) (wordlists.size() * Math.random());
                            // Checks the distractor against the upcoming row, currentIndex plus
                            // one, rather than the current row, because showNextString will
                            // advance currentIndex before processString runs.
                            if (testIndex == currentIndex + 1) {
                                if (testIndex >= wordlists.size() - 1) {
                                    testIndex--;
                                } else {
                                    testIndex++;
                                }
                            }
                            getActivity().getDatabaseAccessor()
                                    .loadCorrespondingString(wordlists.get(currentIndex + 1),
                                            targetLanguageId, targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
                            getActivity().getDatabaseAccessor()
                                    .loadCorrespondingString(wordlists.get(testIndex),
                                            targetLanguageId, targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPostExecute() {
                    try {
                        nextButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPreExecute() {
                    try {
                        // targetText was set by processString for the sentence just completed, so
                        // the bottom line shows the whole correct answer at 1.3 times the normal
                        // size.
                        layout.removeAllViews();
                        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextViewTextSize * 1.3f);
                        bottomTextView.setText(targetText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            asyncTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        try {
            getActivity().showTabWidget();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onTouch(final View view, MotionEvent me) {

        // On press, the button's drawing cache becomes the floating image, placed at the button's
        // margins through padding, and the real button is hidden while dragging.
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            status = 0;
            currentText = ((Button) view).getText().toString();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            itemWidth = view.getWidth();
            itemHeight = view.getHeight();
            // Stores the grip offset; a press at raw x 300 on a button with left margin 250 gives
            // 50, so later moves put the copy's left edge 50 pixels left of the finger.
            initialX = me.getRawX() - lp.leftMargin;
            initialY = me.getRawY() - lp.topMargin;

            image.setImageBitmap(view.getDrawingCache());
            image.setPadding(lp.leftMargin, lp.topMargin, 0, 0);
            view.setVisibility(View.INVISIBLE);
            image.setVisibility(View.VISIBLE);
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
            image.setVisibility(View.GONE);
            int index = -1;
            // The dropped word is correct only if one of its positions in the sentence equals
            // itemCount, the index of the next word expected.
            List list = (List) stringIndexes.get(currentText);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if ((Integer) list.get(i) == itemCount) {
                        index = itemCount;
                        break;
                    }
                }
            }
            // The drop counts only when the release point is in the lower part of the layout, at
            // or below layoutHeight minus the bottom panel height minus the button height;
            // otherwise the button reappears without any score change.
            if (me.getY() >= layoutHeight - bottomLayoutHeight - view.getHeight()) {
                if (index == itemCount) {
                    notice1.setVisibility(View.GONE);
                    bottomTextView.setVisibility(View.VISIBLE);
                    itemCount++;
                    successCount++;
                    // Once itemCount reaches totalItemsCount every word is placed, so the answer
                    // line is replaced by manageNext instead of appending the last word.
                    if (itemCount == totalItemsCount) {
                        manageNext();
                    } else {
                        // The first word sets the text outright, which removes any leftover
                        // content; later words are joined with a single space.
                        if (itemCount != 1) {
                            bottomTextView.setText(bottomTextView.getText().toString() + " " + currentText);
                        } else {
                            bottomTextView.setText(currentText);
                        }
                    }
                } else {
                    errorCount++;
                    view.setVisibility(View.VISIBLE);
                }
                successCountView.setText(Integer.toString(successCount));
                errorCountVirew.setText(Integer.toString(errorCount));
            } else {
                view.setVisibility(View.VISIBLE);

            }
            status = 1;

        } else if (me.getAction() == MotionEvent.ACTION_MOVE && status == 0) {
            // Clamps the copy so its top-left stays between 0 and the layout size minus the item
            // size, keeping the whole bitmap inside the word area.
            int maxX = layoutWidth - itemWidth;
            int maxY = layoutHeight - itemHeight;
            image.setPadding(Math.min(maxX, Math.max(0, (int) (me.getRawX() - initialX))), Math.min(maxY,
                    Math.max(0, (int) (me.getRawY() - initialY))), 0, 0);

            image.invalidate();
        }

        // Returning false leaves the event to the button's own handling, so a simple tap still
        // reaches the click listener set in setButtons.
        return false;
    }

    public final void playSound() {
        try {
            final OnCompletionListener oc = new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            };
            Utils.stopPlaying();
            // Builds a zero-based file number from two row fields; with index 4 equal to 2 and
            // index 2 equal to 5 it gives (1 * 20 + 5) - 1 = 24.
            int fileNumber = ((Integer.parseInt(wordlists.get(currentIndex)[4]) - 1) * 20 + Integer
                    .parseInt(wordlists.get(currentIndex)[2])) - 1;
            final File localFile = FileUtils.getLocalFile(getActivity(), fileNumber);
            // A cached file is played only when it exists and is non-empty; otherwise it is
            // downloaded to the same local path and played from there when the download succeeds.
            if (localFile.exists() && localFile.length() > 0) {
                Utils.playFile(localFile, getActivity(), oc);
            } else {
                if (Utils.isDeviceOnline(getActivity())) {
                    DialogUtils.showToast(getActivity(), String.format(Locale.ENGLISH, getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
                    String url = Constants.getLessonFileURL(fileNumber);
                    DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {

                        @Override
                        public void success() {
                            Utils.playFile(localFile, getActivity(), oc);
                        }

                        @Override
                        public void exception(Exception e) {
                            DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
                        }
                    };
                    FileUtils.downloadFile(getActivity(), localFile, downloadCompleteListener, url);

                } else {
                    DialogUtils.showToast(getActivity(),
                            getString(R.string.message_go_online),
                            Toast.LENGTH_LONG);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Target sentence of the current row, kept so manageNext can show the full answer after the
     * buttons are removed.
     */
    public String targetText;

    public final void processString() {
        try {
            // The title shows a one-based position such as 3/10 for currentIndex 2 out of ten
            // rows.
            titleTextView.setText((currentIndex + 1) + "/" + wordlists.size());
            topTextView
                    .setText(StringUtils.getFormattedString(wordlists.get(currentIndex)[3],
                            nativeLanguageCode));
            targetText = wordlists.get(currentIndex)[8];
            // Index 8 of the current row gives the words to arrange and index 8 of the testIndex
            // row supplies the distractors.
            setString(wordlists.get(currentIndex)[8], wordlists.get(testIndex)[8]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the buttons and the answer line and restarts the per-sentence word counter, while the
     * session success and error totals are kept and only redrawn.
     */
    public final void reset() {
        try {
            layout.removeAllViews();
            bottomTextView.setText("");
            successCountView.setText(Integer.toString(successCount));
            errorCountVirew.setText(Integer.toString(errorCount));
            itemCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void saveData(String name) {
        DatabaseAccessor dao = getActivity().getDatabaseAccessor();
        // Score is the share of correct placements in all attempts, rounded down by integer
        // division; 15 correct and 5 wrong give 15 * 100 / 20 = 75, saved as "75 %".
        int size = successCount + errorCount;
        int value = successCount * 100 / size;
        dao.saveScore(name, Integer.toString(value) + " %", targetLanguageCode, Integer.toString(args.getInt("LESSON_INDEX", 0)));
        Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());

    }

    /**
     * Creates one button per word in the order given and flows them left to right, wrapping to a
     * new row when the next word would not fit inside the margins.
     */
    public final void setButtons(final String[] array) {
        try {
            reset();
            float x = marginMiddelLayout, y = marginMiddelLayout;
            for (int i = 0; i < array.length; i++) {
                Button button = new Button(getActivity());
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
                button.setTypeface(bottomTypeface);
                button.setBackgroundResource(R.drawable.button_word_ordering_background);
                button.setTextColor(Color.WHITE);
                // The drawing cache must be enabled so onTouch can copy the button's current
                // bitmap into the floating image.
                button.setDrawingCacheEnabled(true);
                button.setOnTouchListener(this);
                final String text = array[i];
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            currentText = text;
                            int index = -1;
                            // Tapping uses the same position check as a drop: the word is accepted
                            // only when one of its sentence positions equals itemCount.
                            List list = (List) stringIndexes.get(currentText);
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    if ((Integer) list.get(i) == itemCount) {
                                        index = itemCount;
                                        break;
                                    }
                                }
                            }
                            if (index == itemCount) {
                                v.setVisibility(View.INVISIBLE);
                                notice1.setVisibility(View.GONE);
                                bottomTextView.setVisibility(View.VISIBLE);
                                itemCount++;
                                successCount++;
                                if (itemCount == totalItemsCount) {
                                    manageNext();
                                } else {
                                    if (itemCount != 1) {
                                        bottomTextView.setText(bottomTextView.getText().toString() + " " + currentText);
                                    } else {
                                        bottomTextView.setText(currentText);
                                    }
                                }
                            } else {
                                // A wrong tap flashes the red background for one second and counts
                                // an error, but the button stays visible and can be tried again.
                                v.setBackgroundResource(R.drawable.button_word_ordering_background_red);
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            v.setBackgroundResource(R.drawable.button_word_ordering_background);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);
                                errorCount++;
                            }
                            successCountView.setText(Integer.toString(successCount));
                            errorCountVirew.setText(Integer.toString(errorCount));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                button.setText(text);
                // Each slot is the text width plus spaceHorizontal; with a factor of 2 the margin
                // is 8 and the gap 40, so a 100 pixel word takes 140 pixels of the row.
                float widthOfText = button.getPaint().measureText(array[i]) + spaceHorizontal;
                if (x + widthOfText <= layoutWidth - marginMiddelLayout * 2) {
                    addButton(button, x, y);
                    x += widthOfText;
                } else {
                    float textSize = button.getPaint().getTextSize();
                    // Rows advance by the text size plus the vertical gap rather than the button's
                    // measured height, since the button is not laid out yet.
                    y += textSize + spaceVertical;
                    x = this.marginMiddelLayout;
                    addButton(button, x, y);
                    x += widthOfText;
                }

            }

            // Added last so the floating image is drawn above all word buttons while being
            // dragged.
            addImageView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setString(String currentString, String testString) {
        try {
            // Cleared first because the index map is shared with the tap and drop checks, and
            // entries from the previous sentence would accept wrong words.
            stringIndexes.clear();
            String[] correctArray = StringUtils.getSplittedStrings(currentString,
                    targetLanguageCode);
            List list = new ArrayList();
            for (int i = 0; i < correctArray.length; i++) {
                List indexList = (List) stringIndexes.get(correctArray[i]);
                if (indexList == null) {
                    indexList = new ArrayList();
                }
                // For "the cat saw the dog", "the" ends up mapped to [0, 3], so either button
                // reading "the" is accepted when position 0 or 3 is next.
                indexList.add(i);
                stringIndexes.put(correctArray[i], indexList);
                // Inserting each word at a random position among the size plus one slots builds a
                // shuffled order without a separate shuffle pass.
                list.add((int) (Math.random() * (list.size() + 1)), correctArray[i]);
            }
            // Taken before distractors are added, so only the sentence's own words have to be
            // placed to finish it.
            totalItemsCount = list.size();
            String[] wrongArray = StringUtils.getSplittedStrings(testString,
                    targetLanguageCode);
            // add a few distractor words taken from the second sentence
            int count = 1;
            // Sentences with fewer than eight words get one to five distractors; longer ones get
            // exactly one, if the other sentence has a word not already present.
            if (list.size() < 8) {
                count = (int) (Math.random() * 5) + 1;
            }
            for (int i = 0, addedCount = 0; i < wrongArray.length; i++) {
                // Words that also occur in the correct sentence are skipped, because such a button
                // would be accepted as correct.
                if (!stringIndexes.containsKey(wrongArray[i])) {
                    if (addedCount < count) {
                        addedCount++;
                        list.add((int) (Math.random() * (list.size() + 1)), wrongArray[i]);
                    } else {
                        break;
                    }
                }
            }

            String[] arr = new String[list.size()];
            list.toArray(arr);

            setButtons(arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the answer text size that manageNext enlarged, then moves forward but never past the
     * last row.
     */
    public final void showNextString() {
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextViewTextSize);
        currentIndex = Math.min(wordlists.size() - 1, currentIndex + 1);
        processString();
    }

    /**
     * Stays on the first row when already there, and processString rebuilds the buttons for that
     * row with the current testIndex.
     */
    public final void showPreviousString() {
        currentIndex = Math.max(0, currentIndex - 1);
        processString();
    }
}
