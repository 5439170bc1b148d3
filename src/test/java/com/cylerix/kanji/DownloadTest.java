/*
 * Checks two download pieces without any screen. The first test wraps a 50000-byte body in
 * DownloadProgressResponseBody and records every progress callback while the body is read. The
 * second calls RestfulController.downloadZip through a helper that waits for the Boolean the
 * controller posts to a main-looper Handler. It checks a good token unzips into the named folder,
 * while a bad token or an unreachable endpoint leaves no folder at all.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import com.cylerix.jporolibs.restful.DownloadProgressListener;
import com.cylerix.jporolibs.restful.DownloadProgressResponseBody;
import com.cylerix.jporolibs.restful.RestfulController;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;

/** The progress of a download body, and RestfulController.downloadZip's unzip or clean-up. */
public class DownloadTest extends AppTest {
    /**
     * Ignores every update, for downloads whose progress is not checked.
     */
    private static final DownloadProgressListener NONE = (read, length, done) -> { };

    @Test
    public void progressCountsEveryReadThenDone() throws Exception {
        // The size is meant to need several reads, so more than two updates arrive.
        byte[] data = new byte[50000];
        List<long[]> updates = new ArrayList<>();
        DownloadProgressResponseBody body = new DownloadProgressResponseBody(
                ResponseBody.create(MediaType.parse("application/zip"), data),
                (read, length, done) -> updates.add(new long[]{read, length, done ? 1 : 0}));
        assertEquals(50000, body.contentLength());
        assertEquals("application/zip", body.contentType().toString());
        assertArrayEquals(data, body.bytes());
        // The final update must report read equal to length, 50000 each, with done set to 1.
        long[] last = updates.get(updates.size() - 1);
        assertArrayEquals(new long[]{50000, 50000, 1}, last);
        // Starting at 1 compares each middle update with the one before: read keeps growing, and
        // none of them is done.
        for (int i = 1; i < updates.size() - 1; i++) {
            assertTrue(updates.get(i)[0] > updates.get(i - 1)[0]);
            assertEquals(0, updates.get(i)[2]);
        }
        assertTrue(updates.size() > 2);
    }

    @Test
    public void downloadZipUnzipsOrLeavesNothing() throws Exception {
        File dir = new File(app.getFilesDir(), "packs");
        long[] progress = {0, 0};
        // progress[0] holds the latest read while not done and progress[1] the read at done, so a
        // positive progress[1] means completion was reported.
        assertTrue(download("sound_n5", dir, "N5", (read, length, done) -> progress[done ? 1 : 0] = read));
        assertTrue(progress[1] > 0);
        // The unzipped file must match the stub server's source file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/sound_n5/lesson1/1.mp3").toPath()),
                Files.readAllBytes(new File(dir, "N5/lesson1/1.mp3").toPath()));

        assertFalse(download("no-such-token", dir, "N9", NONE));
        assertFalse(new File(dir, "N9").exists());
        // This folder stands for an earlier half-written download; the failed download below must
        // remove the whole N4 folder.
        new File(dir, "N4/lesson1").mkdirs(); // left half-written before
        pointAt("http://127.0.0.1:1");
        assertFalse(download("sound_n4", dir, "N4", NONE));
        assertFalse(new File(dir, "N4").exists());
    }

    /**
     * Passes a main-looper Handler whose callback stores message.obj, waits until it is set and
     * returns it cast to Boolean.
     */
    private boolean download(String token, File dir, String name, DownloadProgressListener listener) throws Exception {
        Object[] result = {null};
        RestfulController.INSTANCE.downloadZip(app, token, dir.getPath(), name, listener,
                new Handler(Looper.getMainLooper(), message -> {
                    result[0] = message.obj;
                    return true;
                }));
        waitFor(() -> result[0] != null);
        return (Boolean) result[0];
    }
}
