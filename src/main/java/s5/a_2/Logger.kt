/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package s5.a_2

import android.util.Log

object Logger {
    fun info(message: String) {
        Log.i("clipboard_cleaner", message)
    }
}
