/*
 * Robolectric tests for LoginActivity. A valid log-in hides the keyboard and shows a dialog, then
 * after a delay saves the flag and opens the dashboard. A saved flag skips the form, and blank
 * fields get a Required error one at a time. Each test builds its own activity through launch and
 * fills the form with the type extension.
 */
package app.bank.bggb.activities

import android.app.Application
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.bank.bggb.R
import app.bank.bggb.utils.PrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun launch() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Fills both fields and taps the log-in button; the text is set as given, so spaces are kept.
     */
    private fun LoginActivity.type(username: String, password: String) {
        findViewById<EditText>(R.id.login_username).setText(username)
        findViewById<EditText>(R.id.login_password).setText(password)
        findViewById<View>(R.id.login_button).performClick()
    }

    @Test
    fun logInWaitsThenSavesTheFlagAndOpensTheDashboard() {
        val activity = launch()
        val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val username = activity.findViewById<EditText>(R.id.login_username)
        // The field is focused and the keyboard shown first, so the test can check that the log-in
        // tap hides it.
        username.requestFocus()
        // Robolectric keeps its own current focus, as a tap on the field would set it.
        shadowOf(activity).setCurrentFocus(username)
        imm.showSoftInput(username, 0)

        activity.type("teller", "secret")

        assertFalse(shadowOf(imm).isSoftInputVisible)
        // The dialog opened by the tap; while it shows, the flag is still unsaved.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(PrefsUtil.isUserLoggedIn(app))

        // Advances the main looper's clock by 3 seconds so delayed work posted by the tap runs;
        // the test expects the wait to be no longer than that.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)

        assertFalse(dialog.isShowing)
        assertTrue(PrefsUtil.isUserLoggedIn(app))
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLoggedInUserGoesStraightToTheDashboard() {
        // A flag saved before creation makes the activity forward to the dashboard and finish
        // during setup, without any input.
        PrefsUtil.saveUserLogin(app)

        val activity = launch()

        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun blankFieldsAreRequiredOneAtATime() {
        val activity = launch()
        val username = activity.findViewById<EditText>(R.id.login_username)
        val password = activity.findViewById<EditText>(R.id.login_password)

        // Whitespace alone counts as blank: three spaces in the username give Required there and
        // no error on the password.
        activity.type("   ", "secret")
        assertEquals("Required", username.error?.toString())
        assertNull(password.error)

        // Cleared by hand so the next assertion proves the second tap sets no username error.
        username.error = null
        activity.type("teller", " ")
        assertNull(username.error)
        assertEquals("Required", password.error?.toString())

        // A failed check shows no dialog, and even 3 seconds later nothing is saved and no
        // activity starts.
        assertNull(ShadowDialog.getLatestDialog())
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
        assertFalse(PrefsUtil.isUserLoggedIn(app))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
