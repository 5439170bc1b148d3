/*
 * Builds paths under the application directory for downloaded example sounds and checks whether
 * those downloads exist; it also stores a persisted flag for declining downloads. Every path
 * follows the layout <app dir>/<SOUND_FILE_DIR>/N<level>/lesson<lesson>/<id>.mp3. Each method
 * rebuilds the prefix of that layout it needs instead of sharing a helper, so a change to the
 * layout must be made in all of them.
 */
package com.cylerix.kanji.utils

import android.content.Context
import com.cylerix.jporolibs.util.PrefUtil
import com.cylerix.kanji.config.AppConfigs
import java.io.File

class AppUtils {
    companion object {
        /**
         * Get example dir
         */
        fun getExampleSoundDir(context: Context) =
                com.cylerix.jporolibs.util.AppUtils.getApplicationDir(context) +
                        File.separator + AppConfigs.SOUND_FILE_DIR

        /**
         * Get the sound file path of an example
         */
        fun getExampleSoundUrl(context: Context, level: Int, lesson: Int, id: Int): String {
            // For level 5, lesson 3 and id 12 this yields <app
            // dir>/<SOUND_FILE_DIR>/N5/lesson3/12.mp3; the method does not check that the file
            // exists.
            return com.cylerix.jporolibs.util.AppUtils.getApplicationDir(context) +
                    File.separator + AppConfigs.SOUND_FILE_DIR +
                    File.separator + "N" + level +
                    File.separator + "lesson" + lesson +
                    File.separator + id + ".mp3"
        }

        /**
         * Check whether the sound data of a level is downloaded
         * @param level level number, stored in the "N<level>" directory
         */
        fun isDataDownloaded(context: Context, level: Int): Boolean {
            val levelDir = File(
                    com.cylerix.jporolibs.util.AppUtils.getApplicationDir(context) + File.separator +
                            AppConfigs.SOUND_FILE_DIR +
                            File.separator + "N" + level)
            // A directory that exists but is empty, or whose listing returns null, counts as not
            // downloaded.
            return levelDir.exists() && levelDir.isDirectory && levelDir.list() != null &&
                    levelDir.list().isNotEmpty()
        }

        fun neverDownload(context: Context) {
            // Stored under the key NEVER_DOWNLOAD; isNeverDownload reads it with false as the
            // default, so it stays false until this method is called.
            PrefUtil.save(context, "NEVER_DOWNLOAD", true)
        }

        fun isNeverDownload(context: Context): Boolean {
            return PrefUtil.getBoolean(context, "NEVER_DOWNLOAD", false)
        }

        fun isDownloadSound(context: Context, level: Int, lesson: Int): Boolean {
            val lessonDir = File(
                    com.cylerix.jporolibs.util.AppUtils.getApplicationDir(context) + File.separator + AppConfigs.SOUND_FILE_DIR +
                            File.separator + "N" + level + File.separator + "lesson" + lesson)
            // Only existence is checked, so an empty or partly filled lesson directory still
            // counts as downloaded, unlike the level check in isDataDownloaded.
            return lessonDir.exists()
        }
    }
}
