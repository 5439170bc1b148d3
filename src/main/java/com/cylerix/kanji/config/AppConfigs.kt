/*
 * Holds compile-time constants in a companion object, so callers read them as AppConfigs.NAME
 * without creating an instance.
 */
package com.cylerix.kanji.config

class AppConfigs {

    companion object {
        const val ZIP_DEFAULT_FILE_NAME = "data"
        /**
         * The file name carries the same number, 64, as DATABASE_VERSION.
         */
        const val DATABASE_DEFAULT_FILE_NAME = "data_v64.db"
        const val DATABASE_DIR = "data";
        const val SOUND_FILE_DIR = "sound";

        const val DATABASE_VERSION = 64
        const val INTERNAL_DATABASE_VERSION = 3

        const val MISSON_ITEM_COUNT = 16
        const val MISSON_COL = 4
        /**
         * Milliseconds, as MISSON_TIME is.
         */
        const val MISSON_TIME_UP = 2 * 1000
        const val MISSON_TIME = 4000
        const val MISSON_INCORRECT_LIMIT = 3

        const val IS_ADS_ENABLE = true;
    }

}
