// Stands in for the Mapbox Maps SDK's snapshotter: it loads the style, fits cameras over its size and answers a blank
// image of that size, as there is no renderer here.
package com.mapbox.maps

import android.content.Context
import android.graphics.Bitmap
import com.mapbox.geojson.Point
import java.nio.ByteBuffer

class Image(val width: Int, val height: Int, val data: ByteArray)

/** The image's ARGB pixels as a Bitmap. */
fun Image.bitmap(): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(ByteBuffer.wrap(data)) }

class MapSnapshotOptions(val size: Size, val pixelRatio: Float, val resourceOptions: ResourceOptions?) {
    class Builder {
        private var size = Size(0f, 0f)
        private var pixelRatio = 1f
        private var resourceOptions: ResourceOptions? = null
        fun size(size: Size) = apply { this.size = size }
        fun pixelRatio(pixelRatio: Float) = apply { this.pixelRatio = pixelRatio }
        fun resourceOptions(resourceOptions: ResourceOptions) = apply { this.resourceOptions = resourceOptions }
        /** No glyphs are drawn here. */
        fun glyphsRasterizationOptions(options: GlyphsRasterizationOptions?) = this
        fun build() = MapSnapshotOptions(size, pixelRatio, resourceOptions)
    }
}

class SnapshotOverlayOptions(val showLogo: Boolean, val showAttributes: Boolean)

interface SnapshotStyleListener {
    fun onDidFinishLoadingStyle(style: Style)
}

class Snapshotter(context: Context, options: MapSnapshotOptions, val overlayOptions: SnapshotOverlayOptions) {
    var size = options.size
        private set
    var camera: CameraOptions? = null
        private set
    var tileMode = false
        private set
    private var loadStyle: (() -> Style)? = null
    private var styleListener: SnapshotStyleListener? = null

    fun setSize(size: Size) {
        this.size = size
    }

    fun setCamera(cameraOptions: CameraOptions) {
        camera = cameraOptions
    }

    fun setTileMode(set: Boolean) {
        tileMode = set
    }

    fun setStyleUri(styleUri: String) {
        loadStyle = { Style(styleUri, null) }
    }

    fun setStyleJson(styleJson: String) {
        loadStyle = { Style("", styleJson) }
    }

    fun setStyleListener(listener: SnapshotStyleListener) {
        styleListener = listener
    }

    fun cameraForCoordinates(coordinates: List<Point>, padding: EdgeInsets, bearing: Double?, pitch: Double?) =
        fitCamera(coordinates, padding, bearing, pitch, size)

    /**
     * This runs on the caller's thread and returns only after both calls: each start builds the
     * style anew from the last setStyleUri or setStyleJson, tells the listener, then hands the
     * callback the blank image, whereas the SDK loads and renders asynchronously.
     */
    fun start(callback: (Image?) -> Unit) {
        loadStyle?.invoke()?.let { styleListener?.onDidFinishLoadingStyle(it) }
        callback(Image(size.width.toInt(), size.height.toInt(), ByteArray(size.width.toInt() * size.height.toInt() * 4)))
    }

    fun destroy() {
        styleListener = null
    }
}
