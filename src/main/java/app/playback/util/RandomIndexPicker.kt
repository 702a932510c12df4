package app.playback.util

import java.util.Random

object RandomIndexPicker {

    fun nextDifferentIndex(current: Int, size: Int): Int {
        // A non-positive size returns current unchanged rather than a valid index.
        if (size <= 0) return current
        // With a single index there is no other one to pick
        if (size == 1) return 0
        var next = current
        // Redraws until the value differs, e.g. current 2 and size 3 yield 0 or 1.
        while (next == current) {
            next = Random().nextInt(size)
        }
        return next
    }
}
