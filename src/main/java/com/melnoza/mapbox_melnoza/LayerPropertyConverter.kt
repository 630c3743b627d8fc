/*
 * Turns a map of style-spec property names to JSON text into setter calls on one Mapbox layer of a
 * known type. Each public method first parses every value into an Expression through
 * interpretProperties, then walks the parsed entries and matches each name against the names its
 * own layer type handles, calling the setter of that name with the expression. The object keeps no
 * state, so the methods can be called in any order and any number of times on the same layer; each
 * call passes only the names it was given. The only name every method shares is "visibility"; the
 * rest are the prefixed names of that layer type (circle-*, line-*, and so on).
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.HillshadeLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer

/**
 * Converts layer properties from Flutter to layer setters
 */
object LayerPropertyConverter {
    /**
     * Properties map a style-spec name to the JSON text of its value or expression, which is parsed the way the
     * layer filter is. A name that the layer type doesn't have is passed over.
     */
    private fun interpretProperties(properties: Any): Map<String, Expression> {
        // Keys and values both go through toString, so a value must already be the JSON text of a
        // literal or an expression: "[\"get\",\"size\"]" becomes a get expression, "3" a number
        // and "[1,2]" a two-number array. Every entry is parsed here before any setter runs, so if
        // parsing one value throws, the layer is left untouched. associate keeps the order in
        // which the entries come, which is the order in which the setters are later called. If two
        // keys give the same text, the later one wins.
        return Convert.toMap(properties).entries.associate { it.key.toString() to Expression.fromRaw(it.value.toString()) }
    }

    /**
     * Sets circle-layer properties. Any name missing from the branches below, such as
     * "heatmap-radius", falls through the when without an else and is passed over without an
     * error.
     */
    fun interpretCircleLayerProperties(properties: Any, layer: CircleLayer) {
        for ((name, expression) in interpretProperties(properties)) {
            // Names match exactly and are case-sensitive, so "Circle-Radius" or "circleRadius"
            // sets nothing.
            when (name) {
                "visibility" -> layer.visibility(expression)
                "circle-sort-key" -> layer.circleSortKey(expression)
                "circle-blur" -> layer.circleBlur(expression)
                "circle-color" -> layer.circleColor(expression)
                "circle-opacity" -> layer.circleOpacity(expression)
                "circle-pitch-alignment" -> layer.circlePitchAlignment(expression)
                "circle-pitch-scale" -> layer.circlePitchScale(expression)
                "circle-radius" -> layer.circleRadius(expression)
                "circle-stroke-color" -> layer.circleStrokeColor(expression)
                "circle-stroke-opacity" -> layer.circleStrokeOpacity(expression)
                "circle-stroke-width" -> layer.circleStrokeWidth(expression)
                "circle-translate" -> layer.circleTranslate(expression)
                "circle-translate-anchor" -> layer.circleTranslateAnchor(expression)
            }
        }
    }

    /**
     * Sets line-layer properties, layout names (cap, join, limits, sort key) and paint names
     * alike, from the same single map. Matching works the same way as for circles.
     */
    fun interpretLineLayerProperties(properties: Any, layer: LineLayer) {
        for ((name, expression) in interpretProperties(properties)) {
            when (name) {
                "visibility" -> layer.visibility(expression)
                "line-cap" -> layer.lineCap(expression)
                "line-join" -> layer.lineJoin(expression)
                "line-miter-limit" -> layer.lineMiterLimit(expression)
                "line-round-limit" -> layer.lineRoundLimit(expression)
                "line-sort-key" -> layer.lineSortKey(expression)
                "line-blur" -> layer.lineBlur(expression)
                "line-color" -> layer.lineColor(expression)
                "line-dasharray" -> layer.lineDasharray(expression)
                "line-gap-width" -> layer.lineGapWidth(expression)
                "line-gradient" -> layer.lineGradient(expression)
                "line-offset" -> layer.lineOffset(expression)
                "line-opacity" -> layer.lineOpacity(expression)
                "line-pattern" -> layer.linePattern(expression)
                "line-translate" -> layer.lineTranslate(expression)
                "line-translate-anchor" -> layer.lineTranslateAnchor(expression)
                "line-trim-offset" -> layer.lineTrimOffset(expression)
                "line-width" -> layer.lineWidth(expression)
            }
        }
    }

    /**
     * Sets symbol-layer properties. The list mixes layout names (icon-*, symbol-* and text-*
     * placement and font names) with paint names (colors, halos, opacities and translates), so one
     * map may hold both kinds. A name the list lacks is passed over, as for the other types.
     */
    fun interpretSymbolLayerProperties(properties: Any, layer: SymbolLayer) {
        for ((name, expression) in interpretProperties(properties)) {
            when (name) {
                "visibility" -> layer.visibility(expression)
                "icon-allow-overlap" -> layer.iconAllowOverlap(expression)
                "icon-anchor" -> layer.iconAnchor(expression)
                "icon-ignore-placement" -> layer.iconIgnorePlacement(expression)
                "icon-image" -> layer.iconImage(expression)
                "icon-keep-upright" -> layer.iconKeepUpright(expression)
                "icon-offset" -> layer.iconOffset(expression)
                "icon-optional" -> layer.iconOptional(expression)
                "icon-padding" -> layer.iconPadding(expression)
                "icon-pitch-alignment" -> layer.iconPitchAlignment(expression)
                "icon-rotate" -> layer.iconRotate(expression)
                "icon-rotation-alignment" -> layer.iconRotationAlignment(expression)
                "icon-size" -> layer.iconSize(expression)
                "icon-text-fit" -> layer.iconTextFit(expression)
                "icon-text-fit-padding" -> layer.iconTextFitPadding(expression)
                "symbol-avoid-edges" -> layer.symbolAvoidEdges(expression)
                "symbol-placement" -> layer.symbolPlacement(expression)
                "symbol-sort-key" -> layer.symbolSortKey(expression)
                "symbol-spacing" -> layer.symbolSpacing(expression)
                "symbol-z-order" -> layer.symbolZOrder(expression)
                "text-allow-overlap" -> layer.textAllowOverlap(expression)
                "text-anchor" -> layer.textAnchor(expression)
                "text-field" -> layer.textField(expression)
                "text-font" -> layer.textFont(expression)
                "text-ignore-placement" -> layer.textIgnorePlacement(expression)
                "text-justify" -> layer.textJustify(expression)
                "text-keep-upright" -> layer.textKeepUpright(expression)
                "text-letter-spacing" -> layer.textLetterSpacing(expression)
                "text-line-height" -> layer.textLineHeight(expression)
                "text-max-angle" -> layer.textMaxAngle(expression)
                "text-max-width" -> layer.textMaxWidth(expression)
                "text-offset" -> layer.textOffset(expression)
                "text-optional" -> layer.textOptional(expression)
                "text-padding" -> layer.textPadding(expression)
                "text-pitch-alignment" -> layer.textPitchAlignment(expression)
                "text-radial-offset" -> layer.textRadialOffset(expression)
                "text-rotate" -> layer.textRotate(expression)
                "text-rotation-alignment" -> layer.textRotationAlignment(expression)
                "text-size" -> layer.textSize(expression)
                "text-transform" -> layer.textTransform(expression)
                "text-variable-anchor" -> layer.textVariableAnchor(expression)
                "text-writing-mode" -> layer.textWritingMode(expression)
                "icon-color" -> layer.iconColor(expression)
                "icon-halo-blur" -> layer.iconHaloBlur(expression)
                "icon-halo-color" -> layer.iconHaloColor(expression)
                "icon-halo-width" -> layer.iconHaloWidth(expression)
                "icon-opacity" -> layer.iconOpacity(expression)
                "icon-translate" -> layer.iconTranslate(expression)
                "icon-translate-anchor" -> layer.iconTranslateAnchor(expression)
                "text-color" -> layer.textColor(expression)
                "text-halo-blur" -> layer.textHaloBlur(expression)
                "text-halo-color" -> layer.textHaloColor(expression)
                "text-halo-width" -> layer.textHaloWidth(expression)
                "text-opacity" -> layer.textOpacity(expression)
                "text-translate" -> layer.textTranslate(expression)
                "text-translate-anchor" -> layer.textTranslateAnchor(expression)
            }
        }
    }

    /**
     * Sets fill-layer properties. "fill-pattern" and "fill-color" both go to their own setters
     * unchanged, so the expression text decides what each value means.
     */
    fun interpretFillLayerProperties(properties: Any, layer: FillLayer) {
        for ((name, expression) in interpretProperties(properties)) {
            when (name) {
                "visibility" -> layer.visibility(expression)
                "fill-sort-key" -> layer.fillSortKey(expression)
                "fill-antialias" -> layer.fillAntialias(expression)
                "fill-color" -> layer.fillColor(expression)
                "fill-opacity" -> layer.fillOpacity(expression)
                "fill-outline-color" -> layer.fillOutlineColor(expression)
                "fill-pattern" -> layer.fillPattern(expression)
                "fill-translate" -> layer.fillTranslate(expression)
                "fill-translate-anchor" -> layer.fillTranslateAnchor(expression)
            }
        }
    }

    /**
     * Sets raster-layer properties. Matching works the same way as for the other layer types, and
     * unlisted names are passed over.
     */
    fun interpretRasterLayerProperties(properties: Any, layer: RasterLayer) {
        for ((name, expression) in interpretProperties(properties)) {
            when (name) {
                "visibility" -> layer.visibility(expression)
                "raster-brightness-max" -> layer.rasterBrightnessMax(expression)
                "raster-brightness-min" -> layer.rasterBrightnessMin(expression)
                "raster-contrast" -> layer.rasterContrast(expression)
                "raster-fade-duration" -> layer.rasterFadeDuration(expression)
                "raster-hue-rotate" -> layer.rasterHueRotate(expression)
                "raster-opacity" -> layer.rasterOpacity(expression)
                "raster-resampling" -> layer.rasterResampling(expression)
                "raster-saturation" -> layer.rasterSaturation(expression)
            }
        }
    }

    /**
     * Sets hillshade-layer properties. The method name is spelled HillShade, while the layer class
     * and the property names use hillshade.
     */
    fun interpretHillShadeLayerProperties(properties: Any, layer: HillshadeLayer) {
        for ((name, expression) in interpretProperties(properties)) {
            when (name) {
                "visibility" -> layer.visibility(expression)
                "hillshade-accent-color" -> layer.hillshadeAccentColor(expression)
                "hillshade-exaggeration" -> layer.hillshadeExaggeration(expression)
                "hillshade-highlight-color" -> layer.hillshadeHighlightColor(expression)
                "hillshade-illumination-anchor" -> layer.hillshadeIlluminationAnchor(expression)
                "hillshade-illumination-direction" -> layer.hillshadeIlluminationDirection(expression)
                "hillshade-shadow-color" -> layer.hillshadeShadowColor(expression)
            }
        }
    }
}
