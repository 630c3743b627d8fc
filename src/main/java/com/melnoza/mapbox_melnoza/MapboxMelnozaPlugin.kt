/*
 * Wires the map plugin into a Flutter engine and keeps track of the host activity's lifecycle. On
 * engine attach it saves the application context, handles calls on a plugin-wide method channel,
 * and registers a view factory under the same name. The factory receives a LifecycleProvider
 * lambda that reads the lifecycle field only when asked, so each view sees whatever activity
 * lifecycle is current at that moment. The activity callbacks set that field on attach and
 * reattach, and clear it to null on every detach, including during configuration changes.
 */
package com.melnoza.mapbox_melnoza

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.startup.AppInitializer
import com.mapbox.maps.loader.MapboxMapsInitializer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/// Melnoza Mapbox plugin for Flutter.
class MapboxMelnozaPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
   /// The [MethodChannel] that will the communication between Flutter and native
   /// Android.
   /// This local reference serves to register the plugin with the Flutter Engine and unregister
   /// it when the Flutter Engine is detached from the Activity
   private lateinit var channel : MethodChannel
   private lateinit var context: Context

   /**
    * Returns null while no activity is attached.
    */
   fun interface LifecycleProvider {
      fun getLifecycle(): Lifecycle?
   }

   private var lifecycle: Lifecycle? = null;

   override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
      context = flutterPluginBinding.applicationContext

      channel = MethodChannel(flutterPluginBinding.binaryMessenger, "plugins.melnoza.world/mapbox")
      channel.setMethodCallHandler(this)

      val viewRegistry = flutterPluginBinding.platformViewRegistry
      val messenger = flutterPluginBinding.binaryMessenger
      val factory = MapboxMapFactory(messenger, flutterPluginBinding.flutterAssets, LifecycleProvider { lifecycle })
      viewRegistry.registerViewFactory("plugins.melnoza.world/mapbox", factory)
   }

   /**
    * initMapbox needs onAttachedToEngine to have set context first; it runs the Mapbox maps
    * initializer through AndroidX Startup and replies with null. Any other method name gets
    * notImplemented.
    */
   override fun onMethodCall(call: MethodCall, result: Result) {
      if (call.method == "initMapbox") {
            val appInitializer = AppInitializer.getInstance(context)
            appInitializer.initializeComponent(
               MapboxMapsInitializer::class.java
            )
            result.success(null)
      } else {
        result.notImplemented()
      }
   }

   override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
      channel.setMethodCallHandler(null)
   }

   object FlutterLifecycleAdapter {
      fun getActivityLifecycle(activityPluginBinding: ActivityPluginBinding): Lifecycle {
         // Requires the binding's lifecycle object to be a HiddenLifecycleReference; otherwise the
         // cast throws.
         return (activityPluginBinding.lifecycle as HiddenLifecycleReference).lifecycle
      }
   }

   override fun onAttachedToActivity(binding: ActivityPluginBinding) {
      lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
   }

   override fun onDetachedFromActivityForConfigChanges() {
      lifecycle = null
   }

   override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
      lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
   }

   override fun onDetachedFromActivity() {
      lifecycle = null
   }
}
