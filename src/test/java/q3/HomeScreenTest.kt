/*
 * Robolectric tests drive MainActivity's Compose UI through its semantics nodes. They find each
 * node by looking for a label inside the node's config string, and they move main-looper time
 * forward so the delayed auto-clear coroutine runs. Every action helper idles afterwards so that
 * recomposition and launched work settle before the asserts.
 */
package q3

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import com.clipboard_cleaner.MainActivity
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val clipboard = activity.getSystemService(ClipboardManager::class.java)!!

    /**
     * Reaches the Compose root inside the activity's content view and collects the config of every
     * node in the merged semantics tree.
     */
    private fun nodes() = ((activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup)
        .getChildAt(0) as RootForTest).semanticsOwner.getAllSemanticsNodes(true).map { it.config }
    private fun shows(text: String) = nodes().any { text in "$it" }
    private fun idle(millis: Long = 500) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))
    /**
     * Index picks among nodes that match. In these tests "Switch" 0 toggles notifications and
     * "Switch" 1 toggles auto-clear.
     */
    private fun click(text: String, index: Int = 0) =
        nodes().filter { text in "$it" }[index][SemanticsActions.OnClick].action!!().also { idle() }
    private fun type(text: String) =
        nodes().first { "SetText" in "$it" }[SemanticsActions.SetText].action!!(AnnotatedString(text)).also { idle() }
    private fun copy() = clipboard.setPrimaryClip(ClipData.newPlainText("", "secret"))

    @Test
    fun startShowsTheScreen() {
        assertTrue(listOf("[Clear]", "[Read clipboard]", "[Notification]", "[Auto clear clipboard]", "Text : 10").all(::shows))
        assertFalse(shows("Invalid number"))
    }

    @Test
    fun readAndClear() {
        copy()
        click("[Read clipboard]")
        assertTrue(shows("[secret]"))
        click("[Clear]")
        click("[Read clipboard]")
        assertFalse(clipboard.hasPrimaryClip() || shows("[secret]"))
    }

    @Test
    fun delayField() {
        for (text in listOf("x", "-1")) {
            type(text)
            assertTrue(shows("Text : $text") && shows("Invalid number"))
        }
        type("0")
        assertFalse(shows("Invalid number"))
    }

    @Test
    fun autoClear() {
        click("Switch", 1)
        copy()
        // With the default 10 s delay, the clip is still there at 9900 ms and is gone 100 ms
        // later.
        idle(9900)
        assertTrue(clipboard.hasPrimaryClip())
        idle(100)
        assertFalse(clipboard.hasPrimaryClip())
        // A delay of -1 is invalid, so no clear is scheduled and the clip survives a minute.
        type("-1")
        copy()
        idle(60_000)
        assertTrue(clipboard.hasPrimaryClip())
        type("1")
        copy()
        // Turning the switch off within the 1 s delay cancels the pending clear. The next copy
        // then has no listener to start one.
        click("Switch", 1)
        copy()
        idle(60_000)
        assertTrue(clipboard.hasPrimaryClip())
    }

    @Test
    fun grantedNotifications() {
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        click("Switch")
        type("1")
        click("Switch", 1)
        copy()
        idle(1000)
        // Exactly one notification must exist. "android.title" is the extras key that holds its
        // content title.
        assertEquals("Clipboard cleared", shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single().extras.getString("android.title"))
    }

    @Test
    fun deniedNotifications() {
        click("Switch")
        val request = shadowOf(activity).lastRequestedPermission
        // A result of -1 reports the permission as denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        idle()
        val message = "[The permission is needed to show notifications]"
        assertTrue(shows(message))
        type("1")
        click("[Dismiss]")
        assertFalse(shows(message))
    }
}
