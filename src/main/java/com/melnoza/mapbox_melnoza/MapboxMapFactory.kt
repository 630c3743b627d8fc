package com.melnoza.mapbox_melnoza

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class MapboxMapFactory(private val messenger: BinaryMessenger, private val flutterAssets: FlutterPlugin.FlutterAssets, private val lifecycleProvider: MapboxMelnozaPlugin.LifecycleProvider): PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  override fun create(context: Context, id: Int, args: Any?): PlatformView {
    // Null creation arguments become an empty map. The id is Flutter's view id, and it names this
    // view's channel, plugins.melnoza.world/mapbox_<id>.
    return MapboxMapBuilder(context, id, (args as Map<String, Any>?) ?: emptyMap()).build(messenger, flutterAssets, lifecycleProvider);
  }
}
