/*
 * Drives SplashActivity as the launcher starts it. The first two tests check where the splash goes
 * after its delay: the language picker after the bundled database is unzipped, or the main screen
 * with a cleared task when a language is saved. The third denies storage permission through a
 * faked system result. It then checks that an explanation dialog appears, that its positive button
 * asks again, and that its negative button finishes the splash.
 */
package com.cylerix.kanji;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.afollestad.materialdialogs.*;
import com.cylerix.kanji.activity.MainActivity;
import com.cylerix.kanji.activity.frame.*;
import com.cylerix.kanji.utils.DefaultDatabaseUtils;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.*;

/** The launcher start: permission, bundled database, then language picker or main screen. */
public class FirstStartTest extends AppTest {
    /**
     * Advances a second so the splash's delayed start can run; returns null if nothing started.
     */
    private Intent next(SplashActivity splash) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    private SplashActivity launch() {
        return start(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void firstStartUnzipsDatabaseThenAsksLanguage() {
        // Deleting the database file forces the splash to recreate it from the bundled copy.
        File db = new File(DefaultDatabaseUtils.Companion.getDefaultDatabase(app));
        db.delete();
        SplashActivity splash = launch();
        assertTrue(db.length() > 0);
        assertEquals(LanguageActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void savedLanguageOpensMainScreen() {
        // A saved language skips the picker.
        prefs().edit().putString("_J_GRAMMAR__PREF_NAME_LANGUAGE_", "vi").commit();
        Intent next = next(launch());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Answers the permission request as the system's dialog would: denied. */
    private static void deny(SplashActivity splash) {
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void deniedPermissionExplainsAsksAgainOrExits() {
        // With the permission denied, the splash asks for it on start.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        deny(splash);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.text_request_permission), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        deny(splash);
        // After a second denial the splash neither moves on nor finishes, and it waits in the
        // dialog.
        assertNull(next(splash));
        assertFalse(splash.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(splash.isFinishing());
    }
}
