/*
 * Installs a bundled database. A zip asset is copied into a database directory under the
 * application directory, its first entry is extracted to the default database file, and the zip is
 * then deleted. unzipDefaultDatabase runs the copy and then the extraction, and stops if the copy
 * reports false. checkDefaultDatabase and getDefaultDatabase locate the result through the same
 * directory and file name.
 */
package com.cylerix.kanji.utils

import android.content.Context
import com.cylerix.kanji.config.AppConfigs
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

class DefaultDatabaseUtils {
    companion object {
        /**
         * Check database is exist
         */
        fun checkDefaultDatabase(context: Context): Boolean {
            val databaseFile = File(getDefaultDatabaseDir(context) + File.separator
                    + AppConfigs.DATABASE_DEFAULT_FILE_NAME)
            return databaseFile.exists()
        }

        /**
         * Unzip default database file
         */
        fun unzipDefaultDatabase(context: Context): Boolean {
            // The extraction runs only after a successful copy, because it reads the zip file that
            // the copy writes.
            return if (!copyDefaultZip2SDCard(context)) {
                false
            } else extractDefaultZipFileInSDCard(context)
        }

        /**
         * Copy default zip database from assets to sdcard
         */
        private fun copyDefaultZip2SDCard(context: Context): Boolean {
            val dataDir = File(getDefaultDatabaseDir(context))

            // Wiping the directory first removes any earlier database and zip, so an install
            // replaces the old files instead of merging with them.
            if (dataDir.exists()) {
                dataDir.deleteRecursively()
            }

            if (!dataDir.exists()) {
                // mkdir creates only the last path component, so this step depends on the
                // application directory already existing.
                dataDir.mkdir()
            }

            val zipFile = File(getDefaultDatabaseDir(context) + File.separator + AppConfigs.ZIP_DEFAULT_FILE_NAME)
            // After the wipe above, the zip is normally absent; if it is still present, this
            // method returns false and unzipDefaultDatabase skips the extraction.
            if (!zipFile.exists()) {
                try {
                    val input = context.assets.open(AppConfigs.ZIP_DEFAULT_FILE_NAME)
                    // The whole asset is loaded into memory before it is written out to the zip
                    // file.
                    val buffer = input.use { ByteArray(it.available()).also { bytes -> it.read(bytes) } }
                    FileOutputStream(zipFile).use { fos -> fos.write(buffer) }

                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }

                return true
            }
            return false
        }

        /**
         * Extract the database from the first zip entry, then delete the zip file
         */
        private fun extractDefaultZipFileInSDCard(context: Context): Boolean {
            val zipFile = File(getDefaultDatabaseDir(context) + File.separator + AppConfigs.ZIP_DEFAULT_FILE_NAME)

            try {
                val zipSource = FileInputStream(zipFile)
                val bufferedInputStream = BufferedInputStream(zipSource)
                val zipInputStream = ZipInputStream(bufferedInputStream)
                val b = ByteArray(1024)

                // Only the first entry is extracted, and it is written to
                // DATABASE_DEFAULT_FILE_NAME whatever its name inside the zip; an empty zip writes
                // nothing yet still returns true.
                if (zipInputStream.nextEntry != null) {

                    val outputStream = FileOutputStream(
                            File(getDefaultDatabaseDir(context) + File.separator
                                    + AppConfigs.DATABASE_DEFAULT_FILE_NAME))
                    // Copies the entry in 1024-byte chunks until read returns -1 at the end of the
                    // entry.
                    var counter = zipInputStream.read(b)
                    while (counter != -1) {
                        outputStream.write(b, 0, counter)
                        counter = zipInputStream.read(b)
                    }
                    outputStream.close()
                    zipInputStream.closeEntry()
                }
                zipInputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            // The zip is removed only after a successful extraction; after an IOException it stays
            // on disk.
            zipFile.delete()
            return true
        }

        /**
         * Get default database dir
         */
        private fun getDefaultDatabaseDir(context: Context) =
                com.cylerix.jporolibs.util.AppUtils.getApplicationDir(context) + File.separator + AppConfigs.DATABASE_DIR

        /**
         * Get default Database
         */
        fun getDefaultDatabase(context: Context) =
                getDefaultDatabaseDir(context) +
                        File.separator + AppConfigs.DATABASE_DEFAULT_FILE_NAME

    }
}
