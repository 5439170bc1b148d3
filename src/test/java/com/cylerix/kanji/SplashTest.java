package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.cylerix.kanji.activity.frame.LanguageActivity;
import com.cylerix.kanji.activity.frame.SplashActivity;
import com.cylerix.kanji.utils.DefaultDatabaseUtils;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** J1: the first start unzips the bundled database and opens the language picker. */
public class SplashTest extends AppTest {
    @Test
    public void firstStartUnzipsDatabaseThenAsksLanguage() {
        File db = new File(DefaultDatabaseUtils.Companion.getDefaultDatabase(app));
        db.delete();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = start(SplashActivity.class, launch);
        assertTrue(db.length() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
    }
}
