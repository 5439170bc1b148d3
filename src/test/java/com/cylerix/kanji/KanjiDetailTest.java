/*
 * Drives the kanji detail screen under Robolectric, opened with the same "kanji" and "kanjis"
 * extras the lesson grid puts in its intent. The first test reads the filled views and replays the
 * stroke animation. It then taps the mark buttons, plays an example sound first by URL and then
 * from a local file, steps next and back, and checks how the parts container wraps chips. The
 * second test pauses the screen while a media player is still being created and checks that the
 * player ends instead of starting. texts flattens a container's chips into one string for
 * comparison.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.cylerix.kanji.activity.KanjiDetailActivity;
import com.cylerix.kanji.database.*;
import com.cylerix.kanji.entry.KanjiEntry;
import com.cylerix.kanji.utils.AppUtils;
import com.cylerix.kanji.widget.AutoBreakContainer;
import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** A lesson's kanji opened as the lesson grid does: readings, marks, strokes, sound, image, next/previous. */
public class KanjiDetailTest extends AppTest {
    @Test
    public void detailMarksStrokesSoundImageAndNextPrevious() throws Exception {
        // The whole lesson list goes into the intent along with the chosen kanji, and the next and
        // previous taps below step through it.
        ArrayList<KanjiEntry> kanjis = (ArrayList<KanjiEntry>) new DefaultDatabase(app).getLessons(5).get(1).getKanjis();
        KanjiEntry kanji = kanjis.get(3); // 中: チュウ, なか, "middle; inside", parts 口 丨
        KanjiDetailActivity activity = start(KanjiDetailActivity.class,
                new Intent(app, KanjiDetailActivity.class).putExtra("kanji", kanji).putExtra("kanjis", kanjis));
        RecyclerView examples = activity.findViewById(R.id.rcv);
        // The examples adapter is only set once loading has finished, so later assertions wait on
        // it first.
        waitFor(() -> examples.getAdapter() != null);
        assertEquals("middle", text(activity, R.id.tvMean));
        // texts appends a space after each chip, so trim removes the trailing one before
        // comparing.
        assertEquals("inside", texts(activity.findViewById(R.id.lnOtherMean)).trim());
        assertEquals("チュウ", texts(activity.findViewById(R.id.lnOnyomi)).trim());
        assertEquals("なか", texts(activity.findViewById(R.id.lnKunyomi)).trim());
        assertEquals("口 丨", texts(activity.findViewById(R.id.lnPart)).trim());
        assertEquals("N5", text(activity, R.id.tvLevel));
        assertEquals("丨", text(activity, R.id.tvRadical));
        assertEquals("A line going through the middle of a box.", text(activity, R.id.tvExplanation));
        // The look-and-learn image arrives later than the text, so the test waits for a drawable
        // before checking that its section is visible.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.ivLookAndLearn)).getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnLookLearn).getVisibility());

        View strokes = activity.findViewById(R.id.kanjiStrokeView);
        // DrawingTest.paths counts the stroke paths drawn so far; four are expected for this
        // kanji.
        assertEquals(4, DrawingTest.paths(strokes));
        strokes.performClick(); // replays them one after another
        // A click restarts the animation from zero paths, and advancing the main looper three
        // seconds lets all four strokes be drawn again.
        assertEquals(0, DrawingTest.paths(strokes));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(4, DrawingTest.paths(strokes));

        activity.findViewById(R.id.ivFavorite).performClick();
        activity.findViewById(R.id.ivRemember).performClick();
        // The toast comes from the remember tap, the later of the two taps.
        assertEquals("Kanji marked as remembered", ShadowToast.getTextOfLatestToast());
        InternalDatabase marks = InternalDatabase.Companion.getInstance(app);
        // The marks are stored in the background, so the test polls until both marks written by
        // the two taps are present.
        waitFor(() -> marks.isMarked(kanji.getId(), 2, 1) && marks.isMarked(kanji.getId(), 2, 2));

        // the example's sound: from the server on a fresh install, from the downloaded pack once there
        assertEquals(1, examples.getAdapter().getItemCount());
        View row = item(examples, 0);
        // The row text is made of chips, which is why texts leaves a trailing space.
        assertEquals("中国 ", texts(row.findViewById(R.id.tv_content)));
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Every prepared source is recorded, and the 1000 ms duration lets the shadow player
        // prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        int id = new DefaultDatabase(app).getExampleByKanji(kanji.getId()).get(0).getId();
        row.findViewById(R.id.ivSpeaker).performClick();
        waitFor(() -> played.size() == 1);
        // DataSource keeps its path or URL in a private field, so reflection reads it to see which
        // source the tap chose.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        String url = (String) field.get(played.get(0));
        assertTrue(url, url.endsWith("name=" + id + ".mp3"));
        // The URL must also answer with HTTP 200, so this step needs network access.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // An empty file at the pack path is enough to make the next tap play from disk instead of
        // the URL.
        File file = new File(AppUtils.Companion.getExampleSoundUrl(app, 5, kanji.getLesson(), id));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        row.findViewById(R.id.ivSpeaker).performClick();
        waitFor(() -> played.size() == 2);
        assertEquals(DataSource.toDataSource(file.getPath()), played.get(1));

        activity.findViewById(R.id.btnNext).performClick();
        // Advancing the main looper lets the posted switch run before the test waits for the new
        // meaning.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitFor(() -> text(activity, R.id.tvMean).equals("big"));
        activity.findViewById(R.id.btnPrevious).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitFor(() -> text(activity, R.id.tvMean).equals("middle"));

        // a chip wider than the row stays alone in its row, and the next chip starts another row
        AutoBreakContainer parts = activity.findViewById(R.id.lnPart);
        // clear removes the kanji's own part chips, so only the two test chips are laid out.
        parts.clear();
        TextView wide = new TextView(activity);
        // The chip is 50 px wider than the container, so it can never share a row.
        wide.setLayoutParams(new LinearLayout.LayoutParams(parts.getWidth() + 50, 40));
        TextView small = new TextView(activity);
        small.setLayoutParams(new LinearLayout.LayoutParams(20, 40));
        parts.add(wide, null);
        parts.add(small, null);
        // Three rounds of measure, layout and global-layout dispatch let the container react to
        // its own layout and settle before its rows are inspected.
        for (int pass = 0; pass < 3; pass++) {
            parts.measure(View.MeasureSpec.makeMeasureSpec(parts.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            parts.layout(parts.getLeft(), parts.getTop(), parts.getRight(), parts.getTop() + parts.getMeasuredHeight());
            parts.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        // Each child is a row group holding one chip: wide in the first row, small in the second.
        assertEquals(2, parts.getChildCount());
        assertSame(wide, ((ViewGroup) parts.getChildAt(0)).getChildAt(0));
        assertSame(small, ((ViewGroup) parts.getChildAt(1)).getChildAt(0));
    }

    @Test
    public void streamStillPreparingWhenTheScreenPausesDoesNotStart() throws Exception {
        // The same kanji is used without the "kanjis" extra, since only the example sound is
        // exercised here.
        KanjiEntry kanji = new DefaultDatabase(app).getLessons(5).get(1).getKanjis().get(3);
        // buildActivity(...).setup() keeps the controller so the test can pause the screen later.
        ActivityController<KanjiDetailActivity> screen = Robolectric.buildActivity(KanjiDetailActivity.class,
                new Intent(app, KanjiDetailActivity.class).putExtra("kanji", kanji)).setup();
        RecyclerView examples = screen.get().findViewById(R.id.rcv);
        waitFor(() -> examples.getAdapter() != null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> made = new CopyOnWriteArrayList<>();
        CountDownLatch paused = new CountDownLatch(1);
        // The create listener blocks player creation for up to five seconds until the screen has
        // paused, which keeps preparation in flight across the pause.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            made.add(player);
            try {
                paused.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // the task was cancelled
            }
        });
        item(examples, 0).findViewById(R.id.ivSpeaker).performClick();
        waitFor(() -> !made.isEmpty());
        // The pause happens while creation is blocked, and countDown then lets preparation finish
        // after the pause.
        screen.pause();
        paused.countDown();
        ShadowMediaPlayer player = Shadow.extract(made.get(0));
        // The test waits for either outcome, so a started player fails the assertion below instead
        // of timing out.
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED || player.getState() == ShadowMediaPlayer.State.END);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** The texts of the chips in a container. */
    private static String texts(View view) {
        // A TextView contributes its text plus one space, and a ViewGroup recurses over its
        // children in order.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        // Doubled spaces are collapsed, so a chip whose text already ends in a space is not
        // followed by two.
        return texts.replace("  ", " ");
    }
}
