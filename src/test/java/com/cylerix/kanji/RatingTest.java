/*
 * Takes the rating dialog on MainActivity through four rounds. The dialog shown on resume is
 * dismissed with Later, a second one is declined for good with Never, and a three-star rating
 * sends typed feedback that must reach the feedback file. Five stars then start the store page.
 * Each round reads the latest dialog through the stars helper, which sets the rating bar before
 * the labels and buttons are checked.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerix.jporolibs.layout.RatingLayout;
import com.cylerix.jporolibs.suggestion.SuggestionController;
import com.cylerix.kanji.activity.MainActivity;
import java.nio.file.Files;
import java.util.UUID;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rating popup: later, never, feedback under 5 stars to the server, 5 stars to the store. */
public class RatingTest extends AppTest {
    /**
     * Preference key, spelled as the library stores it, whose true value the test reads as the
     * never choice.
     */
    private static final String NEVER = "_PREF_NAME_NERVER_RATING_";

    @Test
    public void ratingLaterNeverFeedbackAndStore() throws Exception {
        MainActivity main = start(MainActivity.class);
        View rating = stars(2); // asked on resume
        assertEquals("Later", text(rating, R.id.tvNever));
        rating.findViewById(R.id.tvNever).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both checks together show that Later only suppresses the dialog for this run and stores
        // no never flag.
        assertFalse(SuggestionController.INSTANCE.showRating(main, false, false)); // later: not again in this run
        assertFalse(prefs().getBoolean(NEVER, false));

        // With the third argument true the dialog shows again despite Later, and in the next round
        // despite the never flag.
        SuggestionController.INSTANCE.showRating(main, false, true); // as Settings' "rate" asks
        // stars(0) leaves the bar untouched, so Never is tapped at whatever rating the new dialog
        // starts with.
        stars(0).findViewById(R.id.tvNever).performClick();
        assertTrue(prefs().getBoolean(NEVER, false));

        SuggestionController.INSTANCE.showRating(main, false, true);
        rating = stars(3);
        assertEquals("Send feedback", text(rating, R.id.tvSubmit));
        // The random part makes the message unique, so a line from an earlier run in the feedback
        // file cannot pass the check.
        String message = "too few kanji " + UUID.randomUUID();
        ((EditText) rating.findViewById(R.id.edtFeedback)).setText(message);
        rating.findViewById(R.id.tvSubmit).performClick();
        assertEquals(app.getString(R.string.alert_feedback_sent), ShadowToast.getTextOfLatestToast());
        waitFor(() -> {
            try {
                // Each feedback line lists app, platform, rating, message and info separated by
                // tabs, so the rating sits right before the message; an IOException, for example
                // while the file does not exist yet, counts as not yet.
                return new String(Files.readAllBytes(FEEDBACK.toPath()), "UTF-8").contains("rating=3\tmessage=" + message);
            } catch (java.io.IOException e) {
                return false;
            }
        });

        SuggestionController.INSTANCE.showRating(main, false, true);
        stars(5).findViewById(R.id.tvSubmit).performClick();
        assertEquals("market://details?id=com.cylerix.kanji", shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static View stars(int stars) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RatingLayout rating = (RatingLayout) dialog.getCustomView();
        // Only a positive count is set on the bar; 0 keeps the dialog's own rating.
        if (stars > 0) ((RatingBar) rating.findViewById(R.id.ratingView)).setRating(stars);
        return rating;
    }
}
