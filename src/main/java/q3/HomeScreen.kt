/*
 * Renders the home screen, with buttons that ask the view model to clear or read the clipboard, a
 * card showing the text that was read, switches for notifications and automatic clearing, and a
 * field for the auto-clear delay. Data flows one way: the view model's uiState is collected and
 * drawn here, and each control calls back into the model or writes to mutableUiState directly.
 * Turning notifications on first requests the POST_NOTIFICATIONS permission. A refusal becomes a
 * message in the state, which the snackbar shows and showSnackbarAndClear then removes.
 */
package q3

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.clipboard_cleaner.R
import com.clipboard_cleaner.ui.screen.home.HomeViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@Composable
fun HomeScreen(model: HomeViewModel = viewModel()) {
    // Collecting as state means each new uiState emission recomposes this function, so the
    // switches, card and field always draw the latest copy.
    val uiState by model.uiState.collectAsState()
    val context = LocalContext.current
    // This is remembered so one host survives recomposition, and both the Scaffold and the
    // LaunchedEffect below use that same host.
    val snackbarHostState = remember { SnackbarHostState() }

    // The callback receives true when the user grants the permission. Only the enabling path of
    // the notification switch goes through this launcher.
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = {
            if (!it) {
                s5.a_2.Logger.info("POST_NOTIFICATIONS permission have not granted")
                val permissionMessage =
                    context.getString(R.string.the_permission_is_needed_to_show_notifications)
                // A denial is reported by writing a message into the state rather than by showing
                // a snackbar here, so the message block below displays it.
                model.mutableUiState.update { it.copy(message = permissionMessage) }
            } else {
                // This runs in the view model's scope, so the suspend call keeps running even if
                // this composable leaves the composition.
                model.viewModelScope.launch { enableNotifications(model, true) }
            }
        }
    )

    // A pending message is shown as a snackbar and then cleared from the state
    uiState.message?.let {
        // The message stays in the state until the snackbar closes; showSnackbarAndClear clears it
        // afterwards.
        LaunchedEffect(it) { showSnackbarAndClear(snackbarHostState, it, model) }
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { innerPadding ->
        Box(
            Modifier.padding(innerPadding).padding(horizontal = 30.dp).fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Button({ model.clearClipboard() }) { Text(stringResource(R.string.clear)) }
                Divider(Modifier.padding(vertical = 7.dp))
                Button({ model.readClipboard() }) { Text(stringResource(R.string.read_clipboard)) }
                // An empty string hides the card entirely, so no empty card appears before the
                // clipboard has been read.
                if (uiState.clipboardText.isNotEmpty()) {
                    Card { Text(uiState.clipboardText) }
                }
                Divider(Modifier.padding(vertical = 7.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(stringResource(R.string.notification))
                    // The switch draws the stored flag and never flips it by itself. Turning it on
                    // only launches the permission request, and turning it off calls
                    // enableNotifications with false without any request.
                    Switch(uiState.notificationsEnabled, {
                        if (it) {
                            requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                        } else model.viewModelScope.launch {
                            enableNotifications(
                                model,
                                false
                            )
                        }
                    })
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(stringResource(R.string.auto_clear_clipboard))
                    // The new checked value goes straight to the model, with no permission step.
                    Switch(uiState.autoClearEnabled, { model.autoClearClipboard(it) })
                }
                OutlinedTextField(
                    value = uiState.numberText,
                    onValueChange = { model.setNumberText(it) },
                    label = { Text(stringResource(R.string.auto_clear_delay)) },
                    supportingText = {
                        if (HomeViewModel.isInvalidNumber(model.uiState.value.numberText)) {
                            Text(stringResource(R.string.invalid_number))
                        }
                    },
                    isError = HomeViewModel.isInvalidNumber(model.uiState.value.numberText),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            }
        }
    }
}
