/*
 * Once the snapshot's style has finished loading, switches its map labels to the locale given at
 * construction.
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.maps.SnapshotStyleListener
import com.mapbox.maps.Style
import com.mapbox.maps.extension.localization.localizeLabels
import java.util.Locale

/// SnapshotStyleListener for localizing labels on the snapshot style
class LocalizingStyleListener(private val locale: Locale) : SnapshotStyleListener {
   override fun onDidFinishLoadingStyle(style: Style) {
      style.localizeLabels(locale)
   }
}
