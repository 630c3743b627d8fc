// Stands in for the Flutter engine's channels: calls pass in memory, with no byte encoding.
package io.flutter.plugin.common

/** The host's end of the channels: it keeps each channel's handler and receives the calls made to Dart. */
interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?)
    fun send(channel: String, message: MethodCall)
}

interface MessageCodec<T>

open class StandardMessageCodec : MessageCodec<Any?> {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}

/** A call on a channel: its method name and its arguments, a map where there are several. */
class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?

    fun hasArgument(key: String): Boolean = (arguments as Map<*, *>?)?.containsKey(key) == true
}

/** A named channel: its handler is registered with the messenger under the name, and calls to Dart go there. */
class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMessageHandler(name, handler)

    fun invokeMethod(method: String, arguments: Any?) = messenger.send(name, MethodCall(method, arguments))

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }
}
