/*
 * Gives every Robolectric test class a running app. startApp runs before each test. The first call
 * in the JVM starts one server, which serves the stubs folder and receives the FEEDBACK file.
 * Every call then points both endpoint preferences at that server, unzips the bundled database,
 * and returns static fields to the values a new process has, so no test inherits another's state.
 * The helpers start activities fully through Robolectric, pump the main looper for asynchronous
 * results, lay out lists so their item views exist, and read texts and drawables from views.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.cylerix.kanji.utils.DefaultDatabaseUtils;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/**
 * Starts the app as the tests need it: the stand-in server running and the app pointed at it, the
 * storage permission granted, the bundled database unzipped (as the splash does on a first start),
 * and the app's process-wide state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A relative path, resolved against the working directory; its parent is created before the
     * server is given the file.
     */
    protected static final File FEEDBACK = new File("target/feedback.txt");
    /**
     * Static, so only the first test to run starts the server; later tests reuse it and its port.
     */
    private static StandInServer server;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            FEEDBACK.getParentFile().mkdirs();
            // Port 0 is requested; getPort then supplies the port actually in use.
            server = StandInServer.start(0, new File("stubs/server/data"), FEEDBACK);
        }
        app = RuntimeEnvironment.getApplication();
        // This is repeated for every test, unlike the server start, so each test's preferences
        // point at the running server.
        pointAt("http://127.0.0.1:" + server.getPort());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This runs before any activity starts, so every reader of the bundled database finds its
        // file.
        DefaultDatabaseUtils.Companion.unzipDefaultDatabase(app);
        // process-wide state that outlives one test in the same sandbox
        reset("com.cylerix.kanji.database.InternalDatabase", "instance", null);
        reset("com.cylerix.kanji.activity.abs.AdsActivity", "mInterstitialAd", null);
        reset("com.cylerix.jporolibs.activity.AbsAdsActivity", "lastSuggestDate", 0L);
        reset("com.cylerix.jporolibs.activity.AbsAdsActivity", "lastPopupAds", 0L);
        reset("com.cylerix.jporolibs.activity.AbsAdsActivity", "actionConuntDown", 0);
        reset("com.cylerix.jporolibs.suggestion.SuggestionController", "suggestion", null);
        reset("com.cylerix.jporolibs.suggestion.SuggestionController", "listener", null);
        reset("com.cylerix.jporolibs.suggestion.SuggestionController", "dialog", null);
        reset("com.cylerix.jporolibs.suggestion.SuggestionController", "isRatingShown", false);
        reset("com.cylerix.jporolibs.AbsApp", "isIgnorSuggestAnotherApp", false);
        reset("com.cylerix.jporolibs.config.POROConfigs", "isSwitch", false);
        reset("com.cylerix.jporolibs.restful.RestfulClient", "sPOROService", null);
        reset("com.cylerix.kanji.database.DefaultDatabase", "curSessionOpen", 0);
        reset("com.cylerix.kanji.fragment.FavoriteKanjiFragment", "fragment", null);
        reset("com.cylerix.kanji.fragment.JLPTFragment", "fragment", null);
        reset("com.cylerix.kanji.activity.DictionaryActivity", "keyword", "");
    }

    /** Both endpoints of the app's setting. */
    protected void pointAt(String endpoint) {
        // commit rather than apply, so the endpoints are stored before any client reads them.
        prefs().edit()
                .putString("_PREF_NAME_ENDPOINT_US_", endpoint)
                .putString("_PREF_NAME_ENDPOINT_VN_", endpoint)
                .commit();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible, so the
        // returned activity is already on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idling plus a 10 ms sleep, roughly ten seconds, before the
        // assertion error.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the tasks posted to the main looper, which is where callbacks from
            // background threads land.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /** The laid-out item view at the position of a list. */
    protected static View item(RecyclerView list, int position) {
        // Exact bounds of 1080 by 4000 px make the list bind the items that fit. A position beyond
        // them has no holder, and reading its itemView fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The drawable resource the image view shows. */
    protected static void assertImage(int drawable, ImageView view) {
        // Robolectric's shadow records the resource id a drawable was created from, so the
        // comparison is between ids.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void reset(String className, String name, Object value) throws Exception {
        Class<?> type = Class.forName(className);
        Field field;
        try {
            field = type.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            // Falls back to the Companion class when the outer class declares no field of that
            // name.
            field = Class.forName(className + "$Companion").getDeclaredField(name);
        }
        field.setAccessible(true);
        field.set(null, value);
    }
}
