package com.melnoza.mapbox_melnoza

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.plugin.platform.PlatformViewRegistry
import org.robolectric.RuntimeEnvironment

/** An activity's lifecycle that the host moves by hand. */
class ActivityLifecycle : Lifecycle(), LifecycleOwner {
    val observers = mutableListOf<DefaultLifecycleObserver>()
    override val currentState = State.RESUMED
    override val lifecycle get() = this
    override fun addObserver(observer: LifecycleObserver) { observers += observer as DefaultLifecycleObserver }
    override fun removeObserver(observer: LifecycleObserver) { observers -= observer as DefaultLifecycleObserver }
    fun stop() = observers.forEach { it.onStop(this) }
    fun start() = observers.forEach { it.onStart(this) }
}

/**
 * Does the Flutter engine's part for the tests and the example: attaches the plug-in to a binding and to an
 * activity, passes method calls in memory and keeps each call that the plug-in makes back to Dart.
 */
class FlutterHost : BinaryMessenger, PlatformViewRegistry, FlutterPlugin.FlutterAssets, ActivityPluginBinding {
    val context: Context = RuntimeEnvironment.getApplication()
    val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    val factories = mutableMapOf<String, PlatformViewFactory>()
    val toDart = mutableListOf<Pair<String, MethodCall>>()
    val activity = ActivityLifecycle()
    override val lifecycle: Any = HiddenLifecycleReference(activity)
    val plugin = MapboxMelnozaPlugin()
    val binding = FlutterPlugin.FlutterPluginBinding(context, this, this, this)

    init {
        plugin.onAttachedToEngine(binding)
        plugin.onAttachedToActivity(this)
    }

    override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun send(channel: String, message: MethodCall) {
        toDart += channel to message
    }

    override fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory) = factories.put(viewTypeId, factory) == null

    override fun getAssetFilePathByName(assetFileName: String) = "flutter_assets/$assetFileName"

    /** Calls [method] on [channel] as Dart does; answers the reply, NOT_IMPLEMENTED, or NO_REPLY when none came. */
    fun call(channel: String, method: String, arguments: Any? = null): Any? {
        var reply: Any? = NO_REPLY
        handlers.getValue(channel).onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun notImplemented() { reply = NOT_IMPLEMENTED }
        })
        return reply
    }

    /** Creates a map view through the registered factory, as Flutter does for a platform view, and lays it out. */
    fun createMap(params: Map<String, Any>, id: Int = 0, width: Int = 800, height: Int = 600): MapboxMapController {
        val view = factories.getValue("plugins.melnoza.world/mapbox").create(context, id, params)
        view.getView().layout(0, 0, width, height)
        return view as MapboxMapController
    }

    /** The arguments of each call of [method] that the plug-in made back to Dart. */
    fun callsToDart(method: String) = toDart.filter { it.second.method == method }.map { it.second.arguments }

    /** Sends a finger's DOWN, then (with [to]) MOVEs halfway and to [to], then UP [upAfter] milliseconds later, to [controller]'s view. */
    fun touch(controller: MapboxMapController, x: Float, y: Float, upAfter: Long = 50, to: Pair<Float, Float>? = null) {
        val view = controller.getView()
        val down = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        to?.let {
            for (step in 1..2) view.onTouchEvent(MotionEvent.obtain(down, down + 10L * step, MotionEvent.ACTION_MOVE, x + (it.first - x) * step / 2, y + (it.second - y) * step / 2, 0))
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(upAfter, java.util.concurrent.TimeUnit.MILLISECONDS)
        val end = to ?: (x to y)
        view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end.first, end.second, 0))
    }

    companion object {
        val NO_REPLY = Any()
        val NOT_IMPLEMENTED = Any()
        const val PLUGIN = "plugins.melnoza.world/mapbox"
    }
}

/** A PNG of [width] x [height], as Dart sends images. */
fun png(width: Int, height: Int): ByteArray = java.io.ByteArrayOutputStream().also {
    android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()
