/*
 * Covers the settings screen. The first test taps each link and checks the intent it starts or the
 * dialog it shows. The other two download the N5 sound pack: in one, the VN endpoint is set to a
 * closed port and the download still finishes on the US endpoint; in the other, the download fails
 * and the failure toast shows. askAndDownload confirms the download question and returns the
 * progress dialog, and icon tells which drawable resource the row's status image came from.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerix.jporolibs.config.POROConfigs;
import com.cylerix.jporolibs.layout.RatingLayout;
import com.cylerix.kanji.activity.frame.LanguageActivity;
import com.cylerix.kanji.activity.frame.SettingActivity;
import com.cylerix.kanji.utils.AppUtils;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings links, and the sound pack of a level downloaded from the server. */
public class SettingTest extends AppTest {
    @Test
    public void linksOpenMailStoreShareRatingAndLanguage() {
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.btn_email).performClick();
        assertEquals(Intent.ACTION_SEND, chosen(settings).getAction());
        settings.findViewById(R.id.ln_playstore).performClick();
        // The store link opens a developer page on the web store rather than a market URI.
        assertTrue(next(settings).getDataString().startsWith("https://play.google.com/store/apps/developer"));
        settings.findViewById(R.id.ln_share).performClick();
        assertTrue(chosen(settings).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.cylerix.kanji"));
        settings.findViewById(R.id.ln_ratting).performClick();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof RatingLayout);
        settings.findViewById(R.id.ln_language).performClick();
        assertEquals(LanguageActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    @Test
    public void soundPackDownloadsOnTheOtherEndpointAfterAFailure() throws Exception {
        // The US endpoint as set before the test, which must be the one in use after the VN
        // endpoint fails.
        String server = prefs().getString("_PREF_NAME_ENDPOINT_US_", null);
        // Nothing is expected to listen on port 1 of the loopback address, so a request to the VN
        // endpoint fails to connect.
        prefs().edit().putString("_PREF_NAME_ENDPOINT_VN_", "http://127.0.0.1:1").commit();
        SettingActivity settings = start(SettingActivity.class);
        MaterialDialog progress = askAndDownload(settings);
        waitFor(() -> !progress.isShowing());
        // Progress must reach 100 before the dialog closes, so a partial download fails this
        // check.
        assertEquals(100, progress.getCurrentProgress());
        assertEquals(server, POROConfigs.Companion.getEndpoint(app));
        // The example sound file for the arguments 5, 1, 1 must exist on disk after the download.
        assertTrue(new File(AppUtils.Companion.getExampleSoundUrl(app, 5, 1, 1)).isFile());
        assertEquals(R.drawable.ic_checking, icon(settings));
        // Once the pack is there, tapping the row again only shows the already-downloaded toast.
        settings.findViewById(R.id.lnDownloadN5).performClick();
        assertEquals(app.getString(R.string.text_data_downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedServerGivesTheFailureMessage() throws Exception {
        pointAt("http://127.0.0.1:1");
        SettingActivity settings = start(SettingActivity.class);
        MaterialDialog progress = askAndDownload(settings);
        String failed = app.getString(R.string.alert_cant_download_data);
        // The failure is seen through the toast text, so the test waits for that text rather than
        // for the dialog to close.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // After a failure the row keeps its download icon.
        assertEquals(R.drawable.ic_download, icon(settings));
    }

    private MaterialDialog askAndDownload(SettingActivity settings) throws Exception {
        // icon gives 0 while the image has no drawable, so this waits until the row has shown its
        // status.
        waitFor(() -> icon(settings) != 0);
        assertEquals(R.drawable.ic_download, icon(settings));
        settings.findViewById(R.id.lnDownloadN5).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_download_sound), progress.getTitleView().getText().toString());
        return progress;
    }

    private static int icon(SettingActivity settings) {
        ImageView icon = settings.findViewById(R.id.ivDownloadN5);
        // The Robolectric shadow gives the resource id the drawable was created from, which can be
        // compared with R.drawable ids.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static Intent next(SettingActivity settings) {
        return shadowOf(settings).getNextStartedActivity();
    }

    private static Intent chosen(SettingActivity settings) {
        Intent chooser = next(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Mail and share go through a chooser, so the intent to check is the one inside
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
