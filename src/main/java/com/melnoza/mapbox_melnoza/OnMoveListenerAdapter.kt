/*
 * Gives every OnMoveListener method a no-op default, with onMove returning false, so an
 * implementer overrides only the callbacks it needs.
 */
package com.melnoza.mapbox_melnoza

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.maps.plugin.gestures.OnMoveListener

/// OnMoveListenerAdapter implements OnMoveListener for easy subscription to it
interface OnMoveListenerAdapter: OnMoveListener {
   override fun onMove(detector: MoveGestureDetector): Boolean {
      return false
   }

   override fun onMoveBegin(detector: MoveGestureDetector) {
   }

   override fun onMoveEnd(detector: MoveGestureDetector) {
   }
}
