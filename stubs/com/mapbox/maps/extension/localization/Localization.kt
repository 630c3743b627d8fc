// Stands in for the Mapbox Maps SDK's label localization.
package com.mapbox.maps.extension.localization

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import java.util.Locale

/** Sets each symbol layer's text-field to read the name field of [locale], such as name_zh-TW. */
fun Style.localizeLabels(locale: Locale) =
    layers.filterIsInstance<SymbolLayer>().forEach { it.textField(Expression.get("name_" + locale.toLanguageTag())) }
