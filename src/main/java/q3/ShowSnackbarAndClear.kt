/*
 * Shows a dismissible snackbar with the message, then clears that message from the view model
 * state once it closes.
 */
package q3

import androidx.compose.material3.SnackbarHostState
import com.clipboard_cleaner.ui.screen.home.HomeViewModel
import kotlinx.coroutines.flow.update

suspend fun showSnackbarAndClear(
    snackbarHostState: SnackbarHostState,
    message: String,
    model: HomeViewModel
) {
    snackbarHostState.showSnackbar(message, withDismissAction = true)
    model.mutableUiState.update { it.copy(message = null) }
}
