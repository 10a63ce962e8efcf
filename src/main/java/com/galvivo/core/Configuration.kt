/*
 * Gives the views their settings; the game language is read from the default locale on each call,
 * so Locale.KOREAN gives "ko".
 */
package com.galvivo.core

import java.util.Locale

/**
 * The SDK's settings that its views read.
 */
object Configuration {
    /**
     * The game's language: the device's language.
     */
    fun getGameLanguage(): String {
        return Locale.getDefault().language
    }
}
