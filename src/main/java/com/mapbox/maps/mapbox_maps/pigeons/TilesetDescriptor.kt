package com.mapbox.maps.mapbox_maps.pigeons

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Generated interface from Pigeon that represents a handler of messages from
 * Flutter.
 */
@Suppress("UNCHECKED_CAST")
interface TilesetDescriptor {



    companion object {
        /**
         * The codec used by TilesetDescriptor.
         */
        val codec: MessageCodec<Any?> by lazy {
            // Plain StandardMessageCodec with no custom types, as the interface declares no
            // messages; the lazy delegate builds one shared instance on first access, synchronized
            // by default.
            StandardMessageCodec()
        }

        /**
         * Sets up an instance of `TilesetDescriptor`. The interface declares no
         * messages, so no channels are registered.
         */
        fun setUp(
            binaryMessenger: BinaryMessenger,
            api: TilesetDescriptor?,
            messageChannelSuffix: String = ""
        ) {
        }
    }
}
