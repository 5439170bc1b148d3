/*
 * Drives DrawingPracticeActivity for the first level-5 lesson. It counts drawn paths by rendering
 * a view onto a fresh canvas, first for the stroke guide of the first kanji, then for the user's
 * drawing after a touch stroke, undo, redo and erase. It then toggles the guide's visibility
 * through view alphas and steps next and previous, waiting each time for the meaning text's
 * animation to change before checking the meaning. The last steps check that moving to another
 * kanji shows the whole guide again even when it was hidden.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.view.animation.Animation;
import com.cylerix.kanji.activity.practice.DrawingPracticeActivity;
import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.entry.LessonEntry;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Drawing practice: the kanji's strokes, drawing with undo/redo/erase, guide show/hide, next/previous. */
public class DrawingTest extends AppTest {
    @Test
    public void strokesDrawingGuideAndNavigation() throws Exception {
        LessonEntry lesson = new DefaultDatabase(app).getLessons(5).get(0);
        DrawingPracticeActivity activity = start(DrawingPracticeActivity.class,
                new Intent(app, DrawingPracticeActivity.class).putExtra("lesson", lesson));
        View guide = activity.findViewById(R.id.kanjiStrokeView);
        // Advances the main looper so work the activity posts with a delay can run before the path
        // count is polled.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Three paths match the three strokes of 山, the lesson's first kanji.
        waitFor(() -> paths(guide) == 3); // 山
        assertEquals(lesson.getKanjis().get(0).getMean(), text(activity, R.id.tvMean));

        View draw = activity.findViewById(R.id.draw_view);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The action constants 0, 2 and 1 give x of 40, 42 and 41, so the move really goes
            // somewhere and leaves a path.
            draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 40 + action, 60, 0));
        }
        assertEquals(1, paths(draw));
        activity.findViewById(R.id.ivUndo).performClick();
        assertEquals(0, paths(draw));
        activity.findViewById(R.id.ivRedo).performClick();
        assertEquals(1, paths(draw));
        activity.findViewById(R.id.ivEraser).performClick();
        // The eraser clears the stroke brought back by redo.
        assertEquals(0, paths(draw));

        activity.findViewById(R.id.ivShow).performClick();
        // Alphas cannot be negative, so a sum of 0 means the guide and l1 are both hidden.
        assertEquals(0f, guide.getAlpha() + activity.findViewById(R.id.l1).getAlpha(), 0f);
        activity.findViewById(R.id.ivShow).performClick();
        assertEquals(1f, guide.getAlpha(), 0f);

        View mean = activity.findViewById(R.id.tvMean);
        // Each pair is a button and the kanji index expected after clicking it; previous from
        // index 0 lands on 5, so it wraps to the last kanji.
        for (int[] step : new int[][] {{R.id.ivNext, 1}, {R.id.ivPrevious, 0}, {R.id.ivPrevious, 5}}) {
            activity.findViewById(step[0]).performClick();
            // The current animation is kept so the wait can tell when tvMean has a different one.
            Animation fadeOut = mean.getAnimation();
            waitFor(() -> { // until the next kanji's strokes are loaded and fade in
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return mean.getAnimation() != fadeOut;
            });
            assertEquals(lesson.getKanjis().get(step[1]).getMean(), text(activity, R.id.tvMean));
        }

        activity.findViewById(R.id.ivShow).performClick(); // hidden, then another kanji shows the whole guide
        activity.findViewById(R.id.ivNext).performClick();
        for (int id : new int[] {R.id.kanjiStrokeView, R.id.kanjiStrokeView2, R.id.l1, R.id.l2}) {
            assertEquals(1f, activity.findViewById(id).getAlpha(), 0f);
        }
        // After the new kanji is shown, the show button hides the guide again.
        activity.findViewById(R.id.ivShow).performClick();
        assertEquals(0f, guide.getAlpha(), 0f);
    }

    /** The number of lines the view draws. */
    static int paths(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount();
    }
}
