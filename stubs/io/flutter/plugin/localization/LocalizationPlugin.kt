// Stands in for the Flutter engine's localization plug-in.
package io.flutter.plugin.localization

import java.util.Locale

object LocalizationPlugin {
    /** Reads a tag such as "en", "en-US", "zh-HK" or "zh_Hant_TW" into its language, script and country. */
    @JvmStatic
    fun localeFromString(localeString: String): Locale = Locale.forLanguageTag(localeString.replace('_', '-'))
}
