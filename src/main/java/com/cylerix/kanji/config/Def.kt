package com.cylerix.kanji.config

class Def {

    companion object {
        /**
         * Sound-pack token of each level, indexed by Level.value (N1 = 1 .. N5 = 5; 0 unused),
         * stored in the format that EncryptionUtils.decrypt reads.
         */
        val TOKENS = arrayOf(
                "",
                "WpsEZI5VdF3h0SZ5w+Pzkw==",
                "anFmzg//eZou/HR1/4stAw==",
                "/qP4n/y2LDgtXIJrEle7gw==",
                "Zm/L34ZRMh4bqvXOAMlPvw==",
                "3l2JglRHuT6DEjD02luSlw=="
        )
    }

}
