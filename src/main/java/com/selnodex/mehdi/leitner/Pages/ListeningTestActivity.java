/*
 * Runs a listening test over the audio rows of one category, passed in as the "categoryId" extra.
 * onCreate copies that category's rows into the static items list and records, for each row,
 * whether Persian text and a downloaded sound exist. It then wires the adapter, a play/pause
 * button, five-second seek buttons, a Persian text toggle and a font-size bar. All playback state
 * lives in static fields shared by playItem, rewind, the click handlers and the lifecycle methods,
 * so one shared player field serves every row. The end-test button requires every choice in
 * selectedAnswers to be set, then either finishes or opens the result screen, which reads the same
 * static answer maps.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.AudioFiles;
import data.Book;
import data.WordQueries;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import app.playback.PlaybackCompletionListener;
import app.playback.ProgressUpdater;

import settings.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import adapter.ListeningAdapter;

/**
 * Test screen for one category's audio items. Row views, answers and playback state sit in public
 * static fields. onCreate rebuilds the answer maps, per-row lists and playback state.
 */
public class ListeningTestActivity extends BaseActivity {

    /**
     * Runs the progress updater posted from the play button; the play handler replaces this field
     * with a new Handler each time playback starts.
     */
    public static Handler handler = new Handler();
    /**
     * The single shared player. playItem releases it before creating the next one, and onDestroy
     * releases it and sets it to null.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * One Boolean per row of items, in the same order: true only when the row's sound file exists
     * under downloadsDir/listening/.
     */
    public static ArrayList audioAvailableFlags = new ArrayList<>();
    /**
     * Maps each question key to its correct choice. The result screen counts a question right when
     * selectedAnswers holds the same value under the same key.
     */
    public static HashMap correctAnswers;
    /**
     * Holds the chosen answer for each question key as an Integer. The end-test check treats -1 as
     * unanswered, and the result screen unboxes the value for every key of correctAnswers, so each
     * such key needs an entry.
     */
    public static HashMap selectedAnswers;
    /**
     * Rows of the current category as AudioFiles. Its indexes are the row indexes used by
     * playIcons, progressBars, itemTextViews and the flag lists.
     */
    public static ArrayList items;
    /**
     * Boolean per row telling whether the row's Persian file is available; the entry at index 0
     * decides whether the Persian toggle is shown.
     */
    public static ArrayList persianAvailableFlags = new ArrayList<>();
    /**
     * Per-row circular bars; playItem resets each one to 0 when switching rows.
     */
    public static ArrayList progressBars;
    public static ArrayList rowViews;
    /**
     * Per-row text views matched by index to items. The Persian toggle rewrites each one with its
     * item's text localized to "fa" or "en".
     */
    public static ArrayList itemTextViews;
    /**
     * Per-row play icons. playItem resets all of them to ic_play when switching rows, and the play
     * button sets the current row's icon to ic_pause.
     */
    public static ArrayList playIcons;
    /**
     * Screen-wide progress circle. onCreate disables it, so it only shows progress and cannot be
     * dragged.
     */
    public static CircularSeekBar circularSeekBar;
    public static ImageView playStateIcon;
    public static ProgressUpdater progressRunnable;
    /**
     * True from a play tap that produced a player until the next pause tap or onPause; the play
     * button branches on it.
     */
    public static boolean playing;
    public static RelativeLayout fastForwardLayout;
    public static RelativeLayout fastBackwardLayout;
    public static RelativeLayout playLayout;
    public static RelativeLayout togglePersianLayout;
    /**
     * The row that playItem last switched to. The play button always plays this row, and onCreate
     * starts it at 0.
     */
    public static int currentIndex;
    /**
     * Position in milliseconds used for seeking; the rewind and fast-forward buttons move it by
     * 5000 and pass it to seekTo.
     */
    public static double playbackPosition;
    public static ImageView togglePersianView;
    public static ImageView togglePersianStateView;
    /**
     * The font seek bar starts at this size less one. The listener stores progress + 1, so the
     * size runs from 1 upward and never reaches 0.
     */
    public static int defaultFontSize = 50;
    /**
     * Label views matched by index to englishLabels and persianLabels; the Persian toggle rewrites
     * each one from the list for the chosen language.
     */
    public static ArrayList labelViews;
    public static ArrayList englishLabels;
    public static ArrayList persianLabels;
    public RecyclerView recyclerView;
    public Button endTestButton;
    public ListeningAdapter listAdapter;
    public SeekBar fontSizeSeekBar;
    /**
     * Starts false, so labels and row text begin in English; each tap of the Persian toggle flips
     * it.
     */
    public boolean persianMode = false;
    /**
     * Becomes true once any row has sub-items. While it is false, the end button shows the
     * end-learning label and simply finishes.
     */
    public boolean hasSubItems = false;
    public String categoryId = "0";

    // jumps back five seconds in the current track
    public static void rewind() {

        // Example: at 12000 ms the target is 7000, and the player seeks there. At 3000 ms the
        // target would be -2000, so both the position and the player are left as they are.
        double newPosition = playbackPosition - 5000;
        if (newPosition > 0) {
            playbackPosition = newPosition;
            if (mediaPlayer != null) {

                mediaPlayer.seekTo((int) playbackPosition);
            }
        }

    }
    /**
     * Plays row itemIndex from downloadsDir/listening/, where files are stored under their name
     * minus ".mp3". Every exception is printed and swallowed; a failed play leaves no player.
     */
    public static void playItem(Context context, int itemIndex) {

        try {
            String fileName = ((AudioFiles) items.get(itemIndex)).fileName;
            // Cuts the name at its last ".mp3", so "a.mp3" becomes "a". A name without ".mp3"
            // gives index -1, substring throws, and the catch below absorbs it.
            String path = fileName.substring(0, fileName.lastIndexOf(".mp3"));

            // same item with an existing player: only start or stop it
            if (currentIndex == itemIndex && mediaPlayer != null) {
                // After the play button has paused the player, this branch is what resumes it from
                // the paused position.
                if (mediaPlayer.isPlaying() == false) {

                    mediaPlayer.start();

                } else {

                    mediaPlayer.stop();

                }
            } else {

                // Switching rows: every row icon and progress bar goes back to its idle look
                // before the new row starts.
                for (ImageView img : (ArrayList<ImageView>) playIcons) {

                    img.setImageResource(R.drawable.ic_play);

                }

                for (CircularSeekBar circularSeekBar : (ArrayList<CircularSeekBar>) progressBars) {

                    circularSeekBar.setProgress(0);

                }
                // MediaPlayer.create returns null when the file can't be prepared. The call below
                // then throws into the catch, and by that point currentIndex has already moved to
                // the new row. The previous row's player is released first.
                currentIndex = itemIndex;
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(context, Uri.parse((downloadsDir + "/listening/" + path)));

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(context, Uri.parse((downloadsDir + "/listening/" + path)));
                }

                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(itemIndex));

            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void showControls() {

        // hideControls only animates the layouts out and leaves their visibility unchanged, so
        // visibility is set again here before they slide in.
        fastForwardLayout.setVisibility(View.VISIBLE);
        fastBackwardLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .delay(0)
                .duration(400)
                .playOn(fastForwardLayout);
        YoYo.with(Techniques.SlideInUp)
                .delay(0)
                .duration(400)
                .playOn(fastBackwardLayout);
    }

    public static void hideControls() {

        // Slides both seek layouts down after 100 ms; the views keep their VISIBLE state.
        YoYo.with(Techniques.SlideOutDown)
                .delay(100)
                .duration(200)
                .playOn(fastForwardLayout);
        YoYo.with(Techniques.SlideOutDown)
                .delay(100)
                .duration(200)
                .playOn(fastBackwardLayout);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_test);

        // All static state is reset on each creation, since an earlier instance of this screen may
        // have left answers, rows and a current index in these fields.
        selectedAnswers = new HashMap();
        correctAnswers = new HashMap();
        persianLabels = new ArrayList();
        englishLabels = new ArrayList();
        labelViews = new ArrayList();
        audioAvailableFlags = new ArrayList<>();
        currentIndex = 0;
        playing = false;
        playbackPosition = 0;

        categoryId = this.getIntent().getStringExtra("categoryId");
        // The category's list is looked up in the shared byCategory map and passed through
        // copyList. items gets its own ArrayList, so adding or removing rows here leaves the
        // structure of the map's list alone.
        List<AudioFiles> source = (List<AudioFiles>) AudioFiles.byCategory.get(categoryId);
        source = AudioFiles.copyList(source);
        items = new ArrayList<>(source);
        progressBars = new ArrayList<>();
        playIcons = new ArrayList<>();
        rowViews = new ArrayList<>();
        itemTextViews = new ArrayList<>();
        persianAvailableFlags = new ArrayList<>();
        playLayout = findViewById(R.id.relative_play);

        // Records each row's Persian availability in row order; this method reads only index 0.
        for (AudioFiles item : (ArrayList<AudioFiles>) items) {

            boolean hasPersian = G.isAvailable(item.persianFile);
            persianAvailableFlags.add(hasPersian);

        }

        for (AudioFiles item : (ArrayList<AudioFiles>) items) {


            boolean hasPersian = G.isAvailable(item.persianFile);
            persianAvailableFlags.add(hasPersian);
            // One row with sub-items is enough to send the end button to the result screen.
            if (item.subItems.size() > 0) {
                this.hasSubItems = true;
            }
            // audioAvailableFlags gets one entry per item, in item order. An entry is true only
            // when the name contains ".mp3", is not "null" in any letter case, and the stripped
            // file exists on disk.
            if (!item.fileName.equals("") && !(item.fileName.toLowerCase().equals("null")) && item.fileName.contains(".mp3")) {

                String fileName = item.fileName;
                String path = fileName.substring(0, fileName.lastIndexOf(".mp3"));
                // The file on disk is named without its ".mp3" ending, the same path that playItem
                // builds, so a true flag means that path exists.
                File audioFile = new File(downloadsDir + "/listening/" + path);
                boolean exists = audioFile.exists();

                if (item.fileName.length() == 0 || item.fileName.toLowerCase().equals("null") || exists == false) {

                    audioAvailableFlags.add(false);

                }
                else {

                    audioAvailableFlags.add(true);
                }

            } else {

                audioAvailableFlags.add(false);
            }

        }
        this.endTestButton = findViewById(R.id.btn_endTest);

        // Without sub-items the button gets the end-learning label, which matches the handler
        // below that just finishes.
        if (hasSubItems == false) {

            endTestButton.setText(getLocalizedString(BaseActivity.currentActivity, R.string.activity_learn_english_end_learning));
        }
        this.endTestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // An empty selectedAnswers counts as filled, so a category with no questions can
                // end at once.
                boolean everythingFilled = true;

                // Each value is unboxed to compare it with -1, so a null value would throw here.
                for (Integer choice : (Collection<Integer>) selectedAnswers.values()) {

                    if (choice == -1) {

                        everythingFilled = false;
                        break;
                    }
                }

                if (everythingFilled) {

                    // Only for the default book does the category stored in
                    // LearnEnglishCategoriesActivity get the marker string; the whole progress map
                    // is then saved.
                    if (selectedBookId == Book.DEFAULT_BOOK) {

                        AppSettings.categoryProgress.put(LearnEnglishCategoriesActivity.currentCategoryId + "", "d-f");
                        saveLearnedCategories(AppSettings.categoryProgress);
                    }

                    if (hasSubItems == false) {

                        finish();
                        return;
                    }

                    // The result screen reads correctAnswers and selectedAnswers from this class's
                    // static fields, which outlive finish(), so they keep this test's answers
                    // until it reads them.
                    Intent intent = new Intent(ListeningTestActivity.this, ListeningTestResultActivity.class);
                    intent.putExtra("categoryId", categoryId + "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ListeningTestActivity.this,
                            getLocalizedString(G.context, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
                }

            }
        });
        recyclerView = findViewById(R.id.recycler_listening);
        listAdapter = new ListeningAdapter(this, items);
        listAdapter.notifyDataSetChanged();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(listAdapter);

        fastForwardLayout = findViewById(R.id.relative_fastForward);
        fastBackwardLayout = findViewById(R.id.relative_fastBackward);
        playStateIcon = findViewById(R.id.img_playState);
        ImageView play = findViewById(R.id.img_play);

        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Pause and resume trace: a first tap plays row currentIndex, and a second tap
                // pauses and clears playing. A third tap calls playItem on the same row with a
                // live player that is not playing, so it resumes from the paused position.
                if (!playing) {

                    playItem(getApplicationContext(), currentIndex);
                    // a sound that could not be prepared leaves no player, and nothing plays
                    if (mediaPlayer == null) {
                        return;
                    }

                    ((ImageView) playIcons.get(currentIndex)).setImageResource(R.drawable.ic_pause);
                    playStateIcon.setImageResource(R.drawable.ic_pause);
                    showControls();

                    playing = true;
                    // previousHandler holds the Handler from before the swap below. The new runnable is
                    // therefore posted on that object, while the static field points at a fresh
                    // Handler.
                    Handler previousHandler = handler;
                    int index = ListeningTestActivity.currentIndex;
                    if (ListeningTestActivity.handler != null) {

                        ListeningTestActivity.handler.removeCallbacks(progressRunnable);
                        ListeningTestActivity.handler = new Handler();
                    }
                    ListeningTestActivity.progressRunnable = new ProgressUpdater(index);
                    previousHandler.postDelayed(progressRunnable, 0);

                } else {

                    ((ImageView) playIcons.get(currentIndex)).setImageResource(R.drawable.ic_play);
                    playStateIcon.setImageResource(R.drawable.ic_play);

                    hideControls();
                    // Relies on the player and the row icon that the earlier play tap set up.
                    mediaPlayer.pause();
                    playing = false;

                }

            }
        });

        circularSeekBar = findViewById(R.id.ActivityCircularSeekBar);
        circularSeekBar.setClickable(false);
        circularSeekBar.setEnabled(false);

        ImageView fastForward = findViewById(R.id.activityImgFastForward);

        fastForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Adds 5000 ms to the position shared with rewind, then seeks the player if one
                // exists.
                playbackPosition = playbackPosition + 5000;
                if (mediaPlayer != null) {

                    mediaPlayer.seekTo((int) playbackPosition);
                }

            }
        });

        ImageView fastBackward = findViewById(R.id.activityImgFastBackward);

        fastBackward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                rewind();

            }
        });

        togglePersianView = findViewById(R.id.img_togglePersian);
        togglePersianStateView = findViewById(R.id.img_togglePersianState);
        togglePersianView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Flips the mode and the state icon: ic_fa_en_languages marks Persian mode and
                // ic_en_language marks English.
                if (persianMode == true) {

                    togglePersianStateView.setImageResource(R.drawable.ic_en_language);
                    persianMode = false;
                } else {

                    togglePersianStateView.setImageResource(R.drawable.ic_fa_en_languages);
                    persianMode = true;
                }

                // labelViews and the two label lists are read at the same index, so all three need
                // the same length.
                for (int i = 0; i < labelViews.size(); i++) {

                    TextView textView = (TextView)labelViews.get(i);

                    if (persianMode == false) {

                        applyHtmlText(textView, (String) englishLabels.get(i));
                    }
                    else {

                        applyHtmlText(textView, (String) persianLabels.get(i));
                    }

                }

                // Row text comes from G.localize of each item's text with the language code; entry
                // i of itemTextViews must belong to row i of items.
                for (int i = 0; i < itemTextViews.size(); i++) {

                    TextView textView = (TextView)itemTextViews.get(i);
                    if (persianMode == true) {

                        textView.setText(G.localize(((AudioFiles) items.get(i)).text, "fa"));
                    }
                    else {

                        textView.setText(G.localize(((AudioFiles) items.get(i)).text, "en"));
                    }
                }

            }
        });

        fontSizeSeekBar = findViewById(R.id.seekBar_fontSize);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                defaultFontSize = progress + 1;
                // Makes every visible row bind again after the size changes.
                listAdapter.notifyDataSetChanged();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // With the default max of 100, this call fires the listener, which keeps defaultFontSize.
        fontSizeSeekBar.setProgress(defaultFontSize - 1);

        togglePersianLayout = findViewById(R.id.relative_togglePersian);
        // The Persian toggle and its tour are shown only when the first item has Persian; an empty
        // category has none.
        boolean firstHasPersian = persianAvailableFlags.size() > 0 && (boolean)persianAvailableFlags.get(0);

        if (firstHasPersian) {

            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(100L);
            // The sequence holds one step, a circular highlight on the Persian toggle that a touch
            // dismisses.
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "listeningTestActivityShowCase");
            sequence.setConfig(config);

            MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
            builder.setTarget(togglePersianView);
            builder.setContentText(R.string.tour_listening_test_toggle_persian);
            builder.withCircleShape();

            builder.renderOverNavigationBar();
            builder.setShapePadding(tourShapePadding);
            builder.setDismissOnTouch(true);
            sequence.addSequenceItem(builder.build());

            sequence.start();
            togglePersianLayout.setVisibility(View.VISIBLE);
        }

        else {

            togglePersianLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        // Releases the shared player and sets it to null, so a later play tap goes through
        // playItem's create path instead of the same-row branch.
        if (mediaPlayer != null) {

            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Removes any pending progress update from the current handler and drops the runnable.
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;

    }

    @Override
    public final void onPause() {

        super.onPause();

        // Leaving the screen pauses playback, hides the seek buttons and resets the icons, so the
        // next play tap resumes through playItem.
        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {

                mediaPlayer.pause();
                hideControls();
            }

            playing = false;
            // The size check covers an empty category, where no row icon exists.
            if (playIcons.size() > 0) {

                ((ImageView) playIcons.get(currentIndex)).setImageResource(R.drawable.ic_play);
            }

            playStateIcon.setImageResource(R.drawable.ic_play);
        }

    }

    @Override
    public final void onResume() {

        super.onResume();
        // Resets the shared query offset each time this screen returns to the foreground.
        WordQueries.queryOffset = 0;

    }
}
