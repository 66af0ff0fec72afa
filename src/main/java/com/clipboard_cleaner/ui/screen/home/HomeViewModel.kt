/*
 * Holds the home screen's state in a StateFlow and reads and clears the system clipboard. When
 * auto-clear is on, a clipboard listener starts a coroutine that waits numberText seconds, clears
 * the clip, and posts a notification if notificationsEnabled is set. clearJob is shared between
 * the listener and autoClearClipboard, so at most one pending clear exists at a time. The delay is
 * read when the clip changes, so editing the field affects only later copies.
 */
package com.clipboard_cleaner.ui.screen.home

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.clipboard_cleaner.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import q3.NOTIFICATION_CHANNEL

data class HomeUiState(
    val message: String? = null,
    val clipboardText: String = "",
    val notificationsEnabled: Boolean = false,
    val autoClearEnabled: Boolean = false,
    val numberText: String = "10"
)

class HomeViewModel(private val app: Application) : AndroidViewModel(app) {
    val mutableUiState = MutableStateFlow(HomeUiState())
    val uiState = mutableUiState.asStateFlow()
    private val clipboard = app.getSystemService(ClipboardManager::class.java)!!
    private var clearJob: Job? = null

    /**
     * Cancelling first means each new copy restarts the countdown rather than adding a second
     * timer.
     */
    private val autoClear = ClipboardManager.OnPrimaryClipChangedListener {
        clearJob?.cancel()
        val seconds = uiState.value.numberText
        // A change that leaves no clip, or an invalid delay, schedules nothing. For example, "10"
        // gives a delay of 10 * 1000 = 10000 ms.
        if (clipboard.hasPrimaryClip() && !isInvalidNumber(seconds)) clearJob = viewModelScope.launch {
            delay(seconds.toLong() * 1000)
            clearClipboard()
            // The fixed id 1 makes each later clear replace the earlier notification instead of
            // stacking a new one.
            if (uiState.value.notificationsEnabled) app.getSystemService(NotificationManager::class.java)!!.notify(
                1, Notification.Builder(app, NOTIFICATION_CHANNEL).setSmallIcon(android.R.drawable.ic_menu_delete)
                    .setContentTitle(app.getString(R.string.clipboard_cleared)).build()
            )
        }
    }

    fun clearClipboard() = clipboard.clearPrimaryClip()

    /**
     * Only the first item's text is read, and the result is an empty string when there is no clip
     * or it has no text.
     */
    fun readClipboard() = mutableUiState.update {
        it.copy(clipboardText = clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: "")
    }

    /**
     * The same autoClear instance is added and removed. Disabling also cancels a clear that is
     * already waiting.
     */
    fun autoClearClipboard(enabled: Boolean) {
        mutableUiState.update { it.copy(autoClearEnabled = enabled) }
        if (enabled) clipboard.addPrimaryClipChangedListener(autoClear) else {
            clipboard.removePrimaryClipChangedListener(autoClear)
            clearJob?.cancel()
        }
    }

    fun setNumberText(text: String) = mutableUiState.update { it.copy(numberText = text) }

    companion object {
        /**
         * Text that does not parse falls back to -1, so "x" and "-1" are invalid. "0" is valid and
         * clears with no delay.
         */
        fun isInvalidNumber(text: String) = (text.toLongOrNull() ?: -1) < 0
    }
}
