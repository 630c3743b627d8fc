// Stands in for the Mapbox Maps SDK: where a view annotation stands.
package com.mapbox.maps

import com.mapbox.geojson.Geometry

/**
 * Only BOTTOM exists here, whereas the SDK's anchor also offers TOP, LEFT, RIGHT, CENTER and the
 * four corners.
 */
enum class ViewAnnotationAnchor { BOTTOM }

class ViewAnnotationOptions(
    val geometry: Geometry?, val associatedFeatureId: String?, val width: Int?, val height: Int?,
    val allowOverlap: Boolean, val anchor: ViewAnnotationAnchor?, val offsetX: Int?, val offsetY: Int?,
) {
    class Builder {
        private var geometry: Geometry? = null
        private var associatedFeatureId: String? = null
        private var width: Int? = null
        private var height: Int? = null
        private var allowOverlap = false
        private var anchor: ViewAnnotationAnchor? = null
        private var offsetX: Int? = null
        private var offsetY: Int? = null
        fun geometry(geometry: Geometry) = apply { this.geometry = geometry }
        fun associatedFeatureId(associatedFeatureId: String) = apply { this.associatedFeatureId = associatedFeatureId }
        fun width(width: Int?) = apply { this.width = width }
        fun height(height: Int?) = apply { this.height = height }
        fun allowOverlap(allowOverlap: Boolean) = apply { this.allowOverlap = allowOverlap }
        fun anchor(anchor: ViewAnnotationAnchor) = apply { this.anchor = anchor }
        fun offsetX(offsetX: Int?) = apply { this.offsetX = offsetX }
        fun offsetY(offsetY: Int?) = apply { this.offsetY = offsetY }
        fun build() = ViewAnnotationOptions(geometry, associatedFeatureId, width, height, allowOverlap, anchor, offsetX, offsetY)
    }
}
