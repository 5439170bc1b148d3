/*
 * Runs the app from its launcher intent under Robolectric with native graphics. It runs against a
 * local HTTP server that serves the data folder and appends feedback to target/feedback.txt.
 * Before the first activity starts, both endpoint preferences are set to that server and storage
 * permission is granted. It then follows the chain of started activities: each one is built and
 * set up, given time to draw, saved as a PNG, given more time, and the activity it started becomes
 * the next screen, until one starts none.
 */
package com.cylerix.kanji;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import standin.StandInServer;

/**
 * The README's start command: starts the launcher activity of the manifest as Android does after
 * an install with its permissions granted, with the stand-in server running and the app pointed at
 * it, and saves a PNG of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; getPort reads the one actually bound.
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"), new File("target/feedback.txt"));
        Application app = RuntimeEnvironment.getApplication();
        String endpoint = "http://127.0.0.1:" + server.getPort();
        // Both endpoints are set to the same server, so either choice reaches it, and commit
        // writes them before the first activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("_PREF_NAME_ENDPOINT_US_", endpoint)
                .putString("_PREF_NAME_ENDPOINT_VN_", endpoint)
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when an activity has started no other; screen numbers the saved files in
        // the order reached.
        for (int screen = 1; intent != null; screen++) {
            Activity activity = start(intent);
            // 200 ms runs pending layout and posted tasks before drawing; the two seconds after
            // saving give delayed starts of the next activity time to happen.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            save(activity, screen);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded by the name in the intent's component; Class.forName
        // returns Class<?>, hence the unchecked cast.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so it is drawn when
        // save runs.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size, and the whole view tree is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // For example, screen 2 reached in LanguageActivity is saved as 2-LanguageActivity.png.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on the first save.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
