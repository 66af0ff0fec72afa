package s5.a_2

import android.util.Log

object a {
    fun b(message: String) {
        Log.i("clipboard_cleaner", message)
    }
}
