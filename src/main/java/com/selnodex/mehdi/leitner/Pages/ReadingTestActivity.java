/*
 * Runs a paged reading test for one category, where each page is an AudioFiles entry with text,
 * optional audio, an optional Persian version and optional multiple-choice questions. onCreate
 * copies the category's pages and works out per-page audio and Persian availability before the
 * ViewPager adapter is attached. It then wires the play, seek, language, page navigation, page
 * list and font size controls. Most state lives in static fields indexed by page position, so it
 * outlives a single instance and is reset in onCreate. The end-test button moves each page from
 * the questions to a marked result view, and once every page with questions is answered on the
 * last page, it records the category as done and closes the activity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import model.AudioFiles;
import data.Book;
import data.Choice;
import data.Question;
import data.WordQueries;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.charts.PieChart;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.minibugdev.sheetselection.SheetSelection;
import com.minibugdev.sheetselection.SheetSelectionItem;
import com.selnodex.mehdi.leitner.G;

import playback.PlaybackCompletionListener;
import playback.PlaybackProgressTask;

import settings.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import adapters.ReadingPagesAdapter;

public class ReadingTestActivity extends BaseActivity {
    public static ImageView imgPlayState;
    public static ImageView imgShowReadingList;
    public static ImageView imgTogglePersianState;
    public static RelativeLayout relativeFastBackward;
    public static RelativeLayout relativeFastForward;
    public static RelativeLayout relativeShowReadingList;
    public static RelativeLayout relativeTogglePersian;
    public Button btnEndTest;
    public LinearLayout linearCurrentReading;
    public RelativeLayout relativeNext;
    public RelativeLayout relativePlay;
    public RelativeLayout relativePrev;
    public SeekBar seekBarFontSize;
    public SheetSelection.Builder sheetBuilder;
    public TextView txtCurrentReading;
    public ViewPager viewPager;
    /**
     * True only between a successful start from the play button and the next pause; the page
     * listeners read it to keep the play control visible while audio runs.
     */
    public static boolean isPlaying = false;
    public static MediaPlayer mediaPlayer = null;
    /**
     * Page whose audio the player holds; playCurrentAudio compares it with currentPage to choose
     * between making a new player and toggling the existing one.
     */
    public static int playingIndex = 0;
    public static int currentPage = 0;
    public static Handler handler = new Handler();
    /**
     * Seek position in milliseconds used by both seek buttons.
     */
    public static double playbackPosition = 0.0d;
    public static CircularSeekBar circularSeekBar = null;
    public static ImageView imgTogglePersian = null;
    public boolean isPersianMode = false;
    /**
     * The pages shown, one AudioFiles per ViewPager position; every other per-page list here uses
     * the same index.
     */
    public static ArrayList pages = null;
    /**
     * One Boolean per page, in the same order as pages, filled in onCreate.
     */
    public static ArrayList audioAvailable = new ArrayList();
    public static ArrayList persianAvailable = new ArrayList();
    public static PlaybackProgressTask progressRunnable = null;
    public static int fontSizeProgress = 50;
    /**
     * The view lists from here down are created empty in onCreate, and nothing in this class adds
     * to them; each entry's index must match its page's position.
     */
    public static ArrayList circularSeekBars = null;
    public static ArrayList playImages = null;
    public static ArrayList readingViews = null;
    public static ArrayList bodyViews = null;
    public static ArrayList optionViews = null;
    public static ArrayList titleViews = null;
    public static ArrayList persianTitles = null;
    public static ArrayList englishTitles = null;
    /**
     * Keyed by a page's wordId; each value maps a question id to the index of the chosen choice,
     * as read when marking results.
     */
    public static HashMap selectedChoices = null;
    public static HashMap pageResults = null;
    /**
     * Keyed by wordId; a TRUE value lets the end-test button mark that page's answers.
     */
    public static HashMap pageSubmitted = null;
    public String categoryId = "0";
    /**
     * wordIds of pages whose results have been shown, used by updateAnswerState to tell whether
     * every page with questions is answered.
     */
    public HashMap answeredPages = new HashMap();
    public boolean allAnswered = false;
    /**
     * Once set to true it is never cleared, so after it is reached, the end-test button finishes
     * the activity on any page.
     */
    public boolean canEndTest = false;
    /**
     * Stays true only while no page has questions, as set at the end of onCreate.
     */
    public boolean noQuestions = true;

    /**
     * Sets allAnswered to false if any page with at least one question has no entry in
     * answeredPages. For example, with questions on pages 0 and 2 and only page 0 answered, it is
     * false. canEndTest becomes true only when this runs on the last page with everything
     * answered, and it is never reset here.
     */
    public static void updateAnswerState(ReadingTestActivity activity) {
        activity.allAnswered = true;
        Iterator it = pages.iterator();
        while (it.hasNext()) {
            AudioFiles audioFiles = (AudioFiles) it.next();
            if (audioFiles.subItems.size() > 0 && !activity.answeredPages.containsKey(audioFiles.wordId)) {
                activity.allAnswered = false;
                break;
            }
        }
        if (currentPage == pages.size() - 1 && activity.allAnswered) {
            activity.canEndTest = true;
        }
    }

    /**
     * Moves back 5 s only when the result stays above zero. From 12000 the position goes to 7000
     * and the player seeks there. From 3000, or exactly 5000, nothing changes, so the position is
     * not clamped to 0.
     */
    public static void seekBackward() {
        double position = playbackPosition;
        if (position - 5000.0d > 0.0d) {
            playbackPosition = position - 5000.0d;
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                player.seekTo((int) playbackPosition);
            }
        }
    }

    /**
     * On a new page, or when there is no player, this resets every page's play icon and progress,
     * releases the previous player, and then creates and starts a player for the current page. On
     * the same page with a live player, it toggles between start and stop.
     */
    public static void playCurrentAudio() {
        try {
            AudioFiles audioFiles = (AudioFiles) pages.get(currentPage);
            String path = "";
            // The ".mp3" suffix is stripped before the path is built. For example, "story.mp3"
            // becomes downloadsDir + "/listening/story". If audio is unavailable, path stays "".
            if (((Boolean) audioAvailable.get(currentPage)).booleanValue()) {
                path = audioFiles.fileName;
                path = path.substring(0, path.lastIndexOf(".mp3"));
            }
            // A new page, or no player, takes the rebuild path. Only the same page with a live
            // player reaches the start and stop toggle below.
            if (playingIndex != currentPage || mediaPlayer == null) {
                Iterator it = playImages.iterator();
                while (it.hasNext()) {
                    ((ImageView) it.next()).setImageResource(R.drawable.ic_play);
                }
                Iterator it2 = circularSeekBars.iterator();
                while (it2.hasNext()) {
                    ((CircularSeekBar) it2.next()).setProgress(0.0f);
                }
                // playingIndex is updated before the player is created, so it points at this page
                // even if creation fails.
                playingIndex = currentPage;
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // MediaPlayer.create returns null when the file cannot be opened. The isPlaying
                // call just below then throws, the catch absorbs it, and mediaPlayer stays null,
                // which the play button's listener checks.
                mediaPlayer = MediaPlayer.create(G.context, Uri.parse(BaseActivity.downloadsDir + "/listening/" + path));
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(G.context, Uri.parse(BaseActivity.downloadsDir + "/listening/" + path));
                }
                mediaPlayer.start();
                // A listener is attached to each newly created player only. The toggle path reuses
                // the one already set.
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
                return;
            }
            // The toggle uses stop, not pause, to end playback here. Pausing from the play button
            // goes through that listener's own pause call instead.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showPlayControls() {
        relativeFastForward.setVisibility(View.VISIBLE);
        relativeFastBackward.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).delay(0L).duration(400L).playOn(relativeFastForward);
        YoYo.with(Techniques.SlideInUp).delay(0L).duration(400L).playOn(relativeFastBackward);
    }

    public static void hidePlayControls() {
        YoYo.with(Techniques.SlideOutDown).delay(100L).duration(200L).playOn(relativeFastForward);
        YoYo.with(Techniques.SlideOutDown).delay(100L).duration(200L).playOn(relativeFastBackward);
    }

    /**
     * Shows a 1-based position. For example, currentPage 2 of 5 pages gives " page 3 of 5" for
     * vocabulary books and " reading 3 of 5" otherwise, with Persian wording when the app language
     * is "fa".
     */
    public final void updatePageIndicator() {
        if (AppSettings.language.equals("fa")) {
            if (BaseActivity.selectedBookId == Book.VOCABULARY) {
                this.txtCurrentReading.setText(" صفحه " + (currentPage + 1) + " از " + pages.size());
                return;
            }
            this.txtCurrentReading.setText(" متن " + (currentPage + 1) + " از " + pages.size());
            return;
        }
        if (BaseActivity.selectedBookId == Book.VOCABULARY) {
            this.txtCurrentReading.setText(" page " + (currentPage + 1) + " of " + pages.size());
            return;
        }
        this.txtCurrentReading.setText(" reading " + (currentPage + 1) + " of " + pages.size());
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_reading_test);
        // The answer maps start empty for every new test, while answeredPages is a fresh instance
        // field.
        selectedChoices = new HashMap();
        pageResults = new HashMap();
        pageSubmitted = new HashMap();
        // The static page index persists from an earlier test, so it must be reset before any code
        // below reads it.
        currentPage = 0;
        this.categoryId = getIntent().getStringExtra("categoryId");
        if (BaseActivity.selectedBookId == Book.VOCABULARY) {
            // Vocabulary books start in Persian mode; the toggle button flips this flag.
            this.isPersianMode = true;
        }
        // Works on a copy of the category's list, so later per-page changes here do not go through
        // the shared category map.
        pages = new ArrayList(AudioFiles.copyList((List) AudioFiles.byCategory.get(this.categoryId)));
        audioAvailable = new ArrayList();
        persianAvailable = new ArrayList();
        Iterator it = pages.iterator();
        while (it.hasNext()) {
            AudioFiles audioFiles = (AudioFiles) it.next();
            persianAvailable.add(Boolean.valueOf(G.isAvailable(audioFiles.persianFile)));
            // Audio counts as available only if the name contains ".mp3", is not "null" in any
            // letter case, and the stripped file exists.
            if (!audioFiles.fileName.equals("") && !audioFiles.fileName.toLowerCase().equals("null") && audioFiles.fileName.contains(".mp3")) {
                String fileName = audioFiles.fileName;
                // The existence check uses the same stripped path that playCurrentAudio later
                // builds, so available audio always has a file at the path that will be played.
                String path = BaseActivity.downloadsDir + "/listening/" + fileName.substring(0, fileName.lastIndexOf(".mp3"));
                boolean exists = new File(path).exists();
                // This repeats the empty and "null" checks made by the enclosing condition, so
                // inside this branch only the file's existence decides the result.
                if (audioFiles.fileName.length() == 0 || audioFiles.fileName.toLowerCase().equals("null") || !exists) {
                    audioAvailable.add(Boolean.FALSE);
                } else {
                    audioAvailable.add(Boolean.TRUE);
                }
            } else {
                audioAvailable.add(Boolean.FALSE);
            }
        }
        circularSeekBars = new ArrayList();
        playImages = new ArrayList();
        readingViews = new ArrayList();
        bodyViews = new ArrayList();
        optionViews = new ArrayList();
        titleViews = new ArrayList();
        persianTitles = new ArrayList();
        englishTitles = new ArrayList();
        this.btnEndTest = findViewById(R.id.btn_endTest);
        this.btnEndTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer state is refreshed first, so the choice between finishing and showing
                // results uses current data.
                ReadingTestActivity.updateAnswerState(ReadingTestActivity.this);
                if (!ReadingTestActivity.this.allAnswered || !ReadingTestActivity.this.canEndTest) {
                    AudioFiles audioFiles = (AudioFiles) ReadingTestActivity.pages.get(ReadingTestActivity.currentPage);
                    // For an answered page, the page's scroll view, found by its "reading" + index
                    // tag, scrolls to its bottom, where the marked results sit. If the test cannot
                    // end yet, a toast also asks for all choices.
                    if (ReadingTestActivity.this.answeredPages.containsKey(audioFiles.wordId)) {
                        ((ScrollView) ReadingTestActivity.this.viewPager.findViewWithTag("reading" + ReadingTestActivity.currentPage).findViewById(R.id.scroll_readingContent)).smoothScrollTo(0, 9999999);
                        if (!ReadingTestActivity.this.canEndTest) {
                            Toast.makeText(ReadingTestActivity.this, BaseActivity.getLocalizedString(G.context, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // pageSubmitted is read for the current page's wordId and unboxed directly, so
                    // the page must have an entry before this button is pressed.
                    if (((Boolean) ReadingTestActivity.pageSubmitted.get(audioFiles.wordId)).booleanValue()) {
                        LinearLayout resultsLayout = ReadingTestActivity.this.viewPager.findViewWithTag("reading" + ReadingTestActivity.currentPage).findViewById(R.id.linearTestResults);
                        LinearLayout questionBoxGroup = ReadingTestActivity.this.viewPager.findViewWithTag("reading" + ReadingTestActivity.currentPage).findViewById(R.id.linear_questionBoxGroup);
                        PieChart pieChart = ReadingTestActivity.this.viewPager.findViewWithTag("reading" + ReadingTestActivity.currentPage).findViewById(R.id.pie_chart);
                        TextView pieCircleText = ReadingTestActivity.this.viewPager.findViewWithTag("reading" + ReadingTestActivity.currentPage).findViewById(R.id.txt_pieCircleText);
                        TextView testResultText = ReadingTestActivity.this.viewPager.findViewWithTag("reading" + ReadingTestActivity.currentPage).findViewById(R.id.txt_testResultText);
                        // The question box is cleared and rebuilt as a marked result view, with
                        // each question numbered from 1 and followed by its choices.
                        questionBoxGroup.removeAllViews();
                        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        questionParams.setMargins(10, 50, 10, 20);
                        RadioGroup.LayoutParams choiceGroupParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        choiceGroupParams.setMargins(30, 0, 0, 10);
                        Map pageChoices = (Map) ReadingTestActivity.selectedChoices.get(audioFiles.wordId);
                        for (int questionIndex = 0; questionIndex < audioFiles.subItems.size(); questionIndex++) {
                            Question question = audioFiles.subItems.get(questionIndex);
                            TextView questionText = new TextView(ReadingTestActivity.this.getApplicationContext());
                            questionText.setTextColor(ReadingTestActivity.this.getResources().getColor(R.color.colorTextLight));
                            questionText.setText((questionIndex + 1) + ". " + question.text);
                            questionText.setLayoutParams(questionParams);
                            questionBoxGroup.addView(questionText);
                            List<Choice> choices = question.choices;
                            // -1 means no choice was recorded for this question. It is compared
                            // with each choice's own index field, not with its position in the
                            // list.
                            int selectedIndex = pageChoices.containsKey(question.id) ? ((Integer) pageChoices.get(question.id)).intValue() : -1;
                            for (int choiceIndex = 0; choiceIndex < choices.size(); choiceIndex++) {
                                Choice choice = choices.get(choiceIndex);
                                LinearLayout.LayoutParams choiceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                choiceParams.setMargins(80, 15, 15, 0);
                                LinearLayout choiceLayout = (LinearLayout) ReadingTestActivity.this.getLayoutInflater().inflate(R.layout.reading_test_result_choice_item, null, false);
                                ((TextView) choiceLayout.findViewById(R.id.txt_choice)).setText(choice.text);
                                ImageView imgChoiceTrue = choiceLayout.findViewById(R.id.img_choiceTrue);
                                ImageView imgChoiceFalse = choiceLayout.findViewById(R.id.img_choiceFalse);
                                // The chosen choice is styled red with a cross first, and the
                                // correct check runs after it, so a chosen correct answer ends up
                                // green. For example, if choice 2 is chosen and correct, it is
                                // red, then overwritten to green. Marked choices lose their 80 px
                                // left indent.
                                if (selectedIndex != -1 && selectedIndex == choice.index) {
                                    choiceParams.setMargins(0, 15, 15, 0);
                                    choiceLayout.setBackground(ReadingTestActivity.this.getResources().getDrawable(R.drawable.bg_red_choice_wrong));
                                    imgChoiceTrue.setVisibility(View.GONE);
                                    imgChoiceFalse.setVisibility(View.VISIBLE);
                                }
                                if (choice.correct) {
                                    choiceParams.setMargins(0, 15, 15, 0);
                                    choiceLayout.setBackground(ReadingTestActivity.this.getResources().getDrawable(R.drawable.bg_green_choice_correct));
                                    imgChoiceTrue.setVisibility(View.VISIBLE);
                                    imgChoiceFalse.setVisibility(View.GONE);
                                }
                                choiceLayout.setLayoutParams(choiceParams);
                                questionBoxGroup.addView(choiceLayout);
                            }
                        }
                        // The page now counts as answered for updateAnswerState.
                        ReadingTestActivity.this.answeredPages.put(audioFiles.wordId, Boolean.TRUE);
                    } else {
                        Toast.makeText(ReadingTestActivity.this, BaseActivity.getLocalizedString(G.context, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
                    }
                    ReadingTestActivity.updateAnswerState(ReadingTestActivity.this);
                    // The button switches to its end label and unlocks finishing only on the last
                    // page, and only once every page with questions is answered.
                    if (!ReadingTestActivity.this.allAnswered || ReadingTestActivity.pages.size() - 1 != ReadingTestActivity.currentPage) {
                        return;
                    }
                    ReadingTestActivity.this.btnEndTest.setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.btn_end_test));
                    ReadingTestActivity.this.canEndTest = true;
                    return;
                }
                // Progress is recorded under LearnEnglishCategoriesActivity.currentCategoryId, not
                // this activity's categoryId, and saved before the activity closes.
                AppSettings.categoryProgress.put("" + LearnEnglishCategoriesActivity.currentCategoryId, "d-f");
                BaseActivity.saveLearnedCategories(AppSettings.categoryProgress);
                ReadingTestActivity.this.finish();
            }
        });
        this.viewPager = findViewById(R.id.viewPager_reading);
        // Keeping every page alive lets findViewWithTag reach any page's views and keeps the
        // page-indexed view lists pointing at attached views.
        this.viewPager.setOffscreenPageLimit(pages.size());
        this.viewPager.setAdapter(new ReadingPagesAdapter(this, pages));
        relativeFastForward = findViewById(R.id.relative_fastForward);
        relativeFastBackward = findViewById(R.id.relative_fastBackward);
        this.relativePlay = findViewById(R.id.relative_play);
        // Page 0 is shown first without a page-change callback, so its play control is set up
        // here.
        if (!((Boolean) audioAvailable.get(0)).booleanValue()) {
            this.relativePlay.setVisibility(View.INVISIBLE);
        }
        imgPlayState = findViewById(R.id.img_playState);
        findViewById(R.id.img_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When not playing: start or resume, switch icons to pause, show the seek
                // controls, and restart the progress task for the current page. Any earlier task
                // is removed first. A sound that could not be opened leaves no player, and nothing
                // changes.
                if (!ReadingTestActivity.isPlaying) {
                    ReadingTestActivity.playCurrentAudio();
                    if (ReadingTestActivity.mediaPlayer == null) {
                        return;
                    }
                    ((ImageView) ReadingTestActivity.playImages.get(ReadingTestActivity.playingIndex)).setImageResource(R.drawable.ic_pause);
                    ReadingTestActivity.imgPlayState.setImageResource(R.drawable.ic_pause);
                    ReadingTestActivity.showPlayControls();
                    ReadingTestActivity.isPlaying = true;
                    Handler previousHandler = ReadingTestActivity.handler;
                    int page = ReadingTestActivity.currentPage;
                    if (ReadingTestActivity.handler != null) {
                        ReadingTestActivity.handler.removeCallbacks(ReadingTestActivity.progressRunnable);
                        ReadingTestActivity.handler = new Handler();
                    }
                    // the progress task goes to the handler held before it was replaced
                    previousHandler.postDelayed(ReadingTestActivity.progressRunnable = new PlaybackProgressTask(page), 0L);
                    return;
                }
                // When pausing, the pager first jumps back to the page being played, so the pause
                // acts on visible controls.
                ReadingTestActivity.this.viewPager.setCurrentItem(ReadingTestActivity.playingIndex);
                ((ImageView) ReadingTestActivity.playImages.get(ReadingTestActivity.playingIndex)).setImageResource(R.drawable.ic_play);
                ReadingTestActivity.imgPlayState.setImageResource(R.drawable.ic_play);
                ReadingTestActivity.hidePlayControls();
                // pause keeps the position, so the next press resumes through playCurrentAudio's
                // toggle path instead of recreating the player.
                ReadingTestActivity.mediaPlayer.pause();
                ReadingTestActivity.isPlaying = false;
            }
        });
        circularSeekBar = findViewById(R.id.ActivityCircularSeekBar);
        circularSeekBar.setClickable(false);
        circularSeekBar.setEnabled(false);
        findViewById(R.id.activityImgFastForward).setOnClickListener(new FastForwardClickListener());
        findViewById(R.id.activityImgFastBackward).setOnClickListener(new FastBackwardClickListener());
        imgTogglePersian = findViewById(R.id.img_togglePersian);
        imgTogglePersianState = findViewById(R.id.img_togglePersianState);
        imgTogglePersian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReadingTestActivity.this.isPersianMode) {
                    ReadingTestActivity.imgTogglePersianState.setImageResource(R.drawable.ic_en_language);
                    ReadingTestActivity.this.isPersianMode = false;
                } else {
                    ReadingTestActivity.imgTogglePersianState.setImageResource(R.drawable.ic_fa_en_languages);
                    ReadingTestActivity.this.isPersianMode = true;
                }
                // Titles change only on pages marked hasPersian. titleViews, englishTitles and
                // persianTitles must be indexed like pages.
                for (int i = 0; i < ReadingTestActivity.titleViews.size(); i++) {
                    TextView titleView = (TextView) ReadingTestActivity.titleViews.get(i);
                    if (((AudioFiles) ReadingTestActivity.pages.get(i)).hasPersian) {
                        if (!ReadingTestActivity.this.isPersianMode) {
                            BaseActivity.applyHtmlText(titleView, (String) ReadingTestActivity.englishTitles.get(i));
                        } else {
                            BaseActivity.applyHtmlText(titleView, (String) ReadingTestActivity.persianTitles.get(i));
                        }
                    }
                }
                // Every body text is re-localized from the page's text for the new mode, whether
                // or not the page has Persian.
                for (int i = 0; i < ReadingTestActivity.bodyViews.size(); i++) {
                    TextView bodyView = (TextView) ReadingTestActivity.bodyViews.get(i);
                    if (ReadingTestActivity.this.isPersianMode) {
                        bodyView.setText(G.localize(((AudioFiles) ReadingTestActivity.pages.get(i)).text, "fa"));
                    } else {
                        bodyView.setText(G.localize(((AudioFiles) ReadingTestActivity.pages.get(i)).text, "en"));
                    }
                }
            }
        });
        this.txtCurrentReading = findViewById(R.id.txt_currentReading);
        this.linearCurrentReading = findViewById(R.id.linear_currentReading);
        updatePageIndicator();
        // With a single page, the indicator is hidden and its height set to 0, so it also takes no
        // space.
        if (pages.size() == 1) {
            this.linearCurrentReading.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.linearCurrentReading.getLayoutParams();
            layoutParams.height = 0;
            this.linearCurrentReading.setLayoutParams(layoutParams);
        }
        findViewById(R.id.img_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next and previous only ask the pager to move within bounds. onPageSelected then
                // does all state and visibility updates.
                if (ReadingTestActivity.currentPage < ReadingTestActivity.pages.size() - 1) {
                    ReadingTestActivity.this.viewPager.setCurrentItem(ReadingTestActivity.currentPage + 1);
                }
            }
        });
        findViewById(R.id.img_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReadingTestActivity.currentPage > 0) {
                    ReadingTestActivity.this.viewPager.setCurrentItem(ReadingTestActivity.currentPage - 1);
                }
            }
        });
        this.relativeNext = findViewById(R.id.relative_next);
        this.relativePrev = findViewById(R.id.relative_prev);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is updated first, because every check below and the end-test handler
                // read it.
                ReadingTestActivity.currentPage = position;
                ReadingTestActivity.this.sheetBuilder.selectedPosition(position);
                AudioFiles audioFiles = (AudioFiles) ReadingTestActivity.pages.get(position);
                // Pages without questions hide the end-test button, except the last page, where it
                // is always shown.
                if (audioFiles.subItems.size() == 0) {
                    ReadingTestActivity.this.btnEndTest.setVisibility(View.GONE);
                } else {
                    ReadingTestActivity.this.btnEndTest.setVisibility(View.VISIBLE);
                }
                if (ReadingTestActivity.currentPage == ReadingTestActivity.pages.size() - 1) {
                    ReadingTestActivity.this.btnEndTest.setVisibility(View.VISIBLE);
                    ReadingTestActivity.updateAnswerState(ReadingTestActivity.this);
                    if (ReadingTestActivity.this.canEndTest) {
                        ReadingTestActivity.this.btnEndTest.setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.btn_end_test));
                    }
                }
                // The play control stays visible on a page without audio while something is
                // playing, so it can still pause audio started on another page.
                if (!((Boolean) ReadingTestActivity.audioAvailable.get(position)).booleanValue() && !ReadingTestActivity.isPlaying) {
                    ReadingTestActivity.this.relativePlay.setVisibility(View.INVISIBLE);
                } else {
                    ReadingTestActivity.this.relativePlay.setVisibility(View.VISIBLE);
                }
                // Visibility follows the Persian file check, but the hasPersian check at the end
                // of this method can still hide it. On vocabulary books the control also keeps the
                // zero width set in onCreate.
                if (((Boolean) ReadingTestActivity.persianAvailable.get(position)).booleanValue()) {
                    ReadingTestActivity.relativeTogglePersian.setVisibility(View.VISIBLE);
                } else {
                    ReadingTestActivity.relativeTogglePersian.setVisibility(View.GONE);
                }
                ReadingTestActivity.this.updatePageIndicator();
                if (ReadingTestActivity.currentPage == ReadingTestActivity.pages.size() - 1) {
                    ReadingTestActivity.this.relativeNext.setVisibility(View.INVISIBLE);
                    // When no page has questions, reaching the last page is enough to allow
                    // ending.
                    if (ReadingTestActivity.this.noQuestions) {
                        ReadingTestActivity.this.canEndTest = true;
                        ReadingTestActivity.this.btnEndTest.setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.btn_end_test));
                    }
                } else {
                    ReadingTestActivity.this.relativeNext.setVisibility(View.VISIBLE);
                }
                if (ReadingTestActivity.currentPage == 0) {
                    ReadingTestActivity.this.relativePrev.setVisibility(View.INVISIBLE);
                } else {
                    ReadingTestActivity.this.relativePrev.setVisibility(View.VISIBLE);
                }
                ReadingTestActivity.updateAnswerState(ReadingTestActivity.this);
                // Until ending is allowed, the button offers to show this page's results. Once
                // allowed, it is kept visible.
                if (!ReadingTestActivity.this.canEndTest) {
                    ReadingTestActivity.this.btnEndTest.setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.btn_see_test_result));
                } else {
                    ReadingTestActivity.this.btnEndTest.setVisibility(View.VISIBLE);
                }
                if (!audioFiles.hasPersian) {
                    ReadingTestActivity.relativeTogglePersian.setVisibility(View.GONE);
                }
            }
        });
        imgShowReadingList = findViewById(R.id.img_showReadingList);
        ArrayList<SheetSelectionItem> sheetItems = new ArrayList<>();
        Iterator it2 = pages.iterator();
        int i = 0;
        while (it2.hasNext()) {
            // Each sheet item uses its page index as id and the page text, localized to the
            // current language, as label, so the clicked position maps directly to a page.
            sheetItems.add(new SheetSelectionItem("" + i, G.localize(((AudioFiles) it2.next()).text, getLanguageCode()), null));
            i++;
        }
        SheetSelection.Builder builder = new SheetSelection.Builder(this);
        builder.title("Sheet Selection");
        builder.items(sheetItems);
        builder.selectedPosition(currentPage);
        builder.showDraggedIndicator(true);
        builder.searchEnabled(true);
        builder.searchNotFoundText("Nothing!!");
        builder.onItemClickListener(new Function2<SheetSelectionItem, Integer, Unit>() {
            @Override
            public Unit invoke(SheetSelectionItem item, Integer position) {
                // currentPage is set before the pager moves. If the page changes, onPageSelected
                // still runs and repeats the full update.
                int page = ReadingTestActivity.currentPage = position;
                ReadingTestActivity.this.viewPager.setCurrentItem(page);
                ReadingTestActivity.this.sheetBuilder.selectedPosition(ReadingTestActivity.currentPage);
                // The same play visibility rule as in onPageSelected is applied here.
                if (!((Boolean) ReadingTestActivity.audioAvailable.get(position)).booleanValue() && !ReadingTestActivity.isPlaying) {
                    ReadingTestActivity.this.relativePlay.setVisibility(View.INVISIBLE);
                    return null;
                }
                ReadingTestActivity.this.relativePlay.setVisibility(View.VISIBLE);
                return null;
            }
        });
        this.sheetBuilder = builder;
        imgShowReadingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadingTestActivity.this.sheetBuilder.show();
            }
        });
        this.seekBarFontSize = findViewById(R.id.seekBar_fontSize);
        this.seekBarFontSize.setOnSeekBarChangeListener(new FontSizeChangeListener());
        // The slider is restored from the static value, so the font size carries over between
        // openings of this activity.
        this.seekBarFontSize.setProgress(fontSizeProgress);
        // The single-step tour pointing at the language toggle runs only for books that are not
        // vocabulary books, where that toggle is used.
        if (BaseActivity.selectedBookId != Book.VOCABULARY) {
            ShowcaseConfig showcaseConfig = new ShowcaseConfig();
            showcaseConfig.setDelay(100L);
            MaterialShowcaseSequence showcaseSequence = new MaterialShowcaseSequence(this, "listeningTestActivityShowCase");
            showcaseSequence.setConfig(showcaseConfig);
            MaterialShowcaseView.Builder showcaseBuilder = new MaterialShowcaseView.Builder(this);
            showcaseBuilder.setTarget(imgTogglePersian);
            showcaseBuilder.setContentText(R.string.tour_listening_test_toggle_persian);
            showcaseBuilder.withCircleShape();
            showcaseBuilder.renderOverNavigationBar();
            showcaseBuilder.setShapePadding(BaseActivity.tourShapePadding);
            showcaseBuilder.setDismissOnTouch(true);
            showcaseSequence.addSequenceItem(showcaseBuilder.build());
            showcaseSequence.start();
        }
        relativeTogglePersian = findViewById(R.id.relative_togglePersian);
        // On vocabulary books the language toggle is hidden and its width set to 0, so it takes no
        // space. Otherwise page 0's Persian file decides.
        if (BaseActivity.selectedBookId == Book.VOCABULARY) {
            relativeTogglePersian.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeTogglePersian.getLayoutParams();
            layoutParams.width = 0;
            relativeTogglePersian.setLayoutParams(layoutParams);
        } else if (((Boolean) persianAvailable.get(0)).booleanValue()) {
            relativeTogglePersian.setVisibility(View.VISIBLE);
        } else {
            relativeTogglePersian.setVisibility(View.GONE);
        }
        relativeShowReadingList = findViewById(R.id.relative_showReadingList);
        if (pages.size() == 1) {
            relativeShowReadingList.setVisibility(View.INVISIBLE);
        }
        boolean noQuestionPages;
        // noQuestionPages is true when no page has any question, including when pages is empty.
        Iterator it3 = pages.iterator();
        while (true) {
            if (!it3.hasNext()) {
                noQuestionPages = true;
                break;
            } else if (((AudioFiles) it3.next()).subItems.size() > 0) {
                noQuestionPages = false;
                break;
            }
        }
        if (noQuestionPages) {
            this.btnEndTest.setVisibility(View.VISIBLE);
            this.allAnswered = true;
            this.btnEndTest.setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.btn_end_Reading));
        }
        // The visibility set above is not final. The checks below decide whether the button is
        // shown.
        this.btnEndTest.setVisibility(View.GONE);
        Iterator it4 = pages.iterator();
        while (it4.hasNext()) {
            if (((AudioFiles) it4.next()).subItems.size() > 0 && pages.size() > 0) {
                this.noQuestions = false;
                break;
            }
        }
        if (this.noQuestions) {
            this.btnEndTest.setVisibility(View.GONE);
        } else {
            this.btnEndTest.setVisibility(View.VISIBLE);
        }
        // currentPage was reset to 0 and canEndTest is still false at this point, so this hides
        // the button on opening unless the next check applies.
        if (currentPage == 0 && !this.canEndTest) {
            this.btnEndTest.setVisibility(View.GONE);
        }
        // A single-page test shows the button at once, because no page change will ever reveal it.
        if (pages.size() == 1) {
            this.btnEndTest.setVisibility(View.VISIBLE);
        }
        // The hasPersian check runs last and overrides the availability-based visibility chosen
        // above for page 0.
        if (!((AudioFiles) pages.get(0)).hasPersian) {
            relativeTogglePersian.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The player is released and the static reference cleared, so a later test starts from
        // playCurrentAudio's new-player path.
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            player.release();
            mediaPlayer = null;
        }
        // Callbacks are removed from the current handler, and the progress task reference is then
        // dropped.
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            // Only a playing player is paused and has its seek controls hidden. In either case,
            // the state flag and icons go back to "play".
            if (player.isPlaying()) {
                mediaPlayer.pause();
                hidePlayControls();
            }
            isPlaying = false;
            // The guard skips the page icon when no play images were registered.
            if (playImages.size() > 0) {
                ((ImageView) playImages.get(playingIndex)).setImageResource(R.drawable.ic_play);
            }
            imgPlayState.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The shared WordQueries offset is reset to 0 each time this activity returns to the
        // foreground.
        WordQueries.queryOffset = 0;
    }

    // Seeks 5 s ahead from the stored position, as ListeningTestActivity's fast forward does.
    static class FastForwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The position is not capped at the track length. For example, 12000 becomes 17000
            // even for a shorter file.
            playbackPosition = playbackPosition + 5000;
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) playbackPosition);
            }
        }
    }

    static class FastBackwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Moving back goes through seekBackward, so it has the above-zero rule that moving
            // forward lacks.
            seekBackward();
        }
    }

    // Keeps the chosen progress for the next opening and resizes the reading texts and choices.
    static class FontSizeChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only body and option text are resized, and both use the size
            // ReadingPagesAdapter.textSize gives for this progress. Titles are left as they are.
            fontSizeProgress = progress;
            for (Object view : bodyViews) {
                ((TextView) view).setTextSize(ReadingPagesAdapter.textSize(progress));
            }
            for (Object view : optionViews) {
                ((TextView) view).setTextSize(ReadingPagesAdapter.textSize(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
