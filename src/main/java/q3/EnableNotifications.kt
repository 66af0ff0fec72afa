/*
 * Turns the view model's notification flag on or off. When enabling, it first registers the
 * channel that auto-clear notifications are posted to, and only then updates the state.
 */
package q3

import android.app.NotificationChannel
import android.app.NotificationManager
import com.clipboard_cleaner.R
import com.clipboard_cleaner.ui.screen.home.HomeViewModel
import kotlinx.coroutines.flow.update

const val NOTIFICATION_CHANNEL = "auto_clear"

suspend fun enableNotifications(model: HomeViewModel, enabled: Boolean) {
    val app = model.getApplication<android.app.Application>()
    if (enabled) app.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
        NotificationChannel(NOTIFICATION_CHANNEL, app.getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT)
    )
    model.mutableUiState.update { it.copy(notificationsEnabled = enabled) }
}
