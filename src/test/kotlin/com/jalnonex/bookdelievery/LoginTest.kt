/*
 * Robolectric tests of LoginActivity against the test server. A good sign-in stores the user and
 * starts Home, and empty fields are refused on the spot with a toast and no request. A wrong
 * password is refused by the server, and a stored user skips the form entirely.
 */
package com.jalnonex.bookdelievery

import android.widget.EditText
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.ui.HomeActivty
import com.jalnonex.bookdelievery.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : StubServerTest() {

    @Test
    fun logInStoresTheUserAndOpensHome() {
        val activity = signIn("asha@example.com", "secret1")
        // Home starts only after the answer arrives, so the test waits for the login screen to
        // finish.
        waitUntil("Home to open") { activity.isFinishing }
        assertEquals(HomeActivty::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The stored name comes from the login answer and is read back through Constant.
        assertEquals("Asha Verma", Constant.getUserData(activity).name)
    }

    @Test
    fun emptyFieldsAndWrongPasswordAreRefused() {
        val noEmail = signIn("", "secret1")
        assertEquals(noEmail.getString(R.string.lbl_user_email_not_null), ShadowToast.getTextOfLatestToast())
        // Index 2 of compoundDrawables is the right-hand drawable, where an EditText's error mark
        // appears.
        assertNotNull(noEmail.findViewById<EditText>(R.id.edUserEmailLogin).compoundDrawables[2])
        // No dialog means no loader was shown, so no request left the screen.
        assertNull(ShadowDialog.getLatestDialog())

        val noPassword = signIn("asha@example.com", "")
        assertEquals(noPassword.getString(R.string.lbl_user_password_not_null), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        val wrong = signIn("asha@example.com", "wrong")
        // The server's refusal message is shown as given, through onResponseFailure.
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid email or password." }
        assertFalse(wrong.isFinishing)
        // A refused sign-in stores no user.
        assertFalse(Constant.checkUserData(wrong))
    }

    @Test
    fun storedUserGoesStraightHome() {
        storeLoggedInUser()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Checked straight after setup with no wait, since the stored user is found while the
        // screen starts.
        assertTrue(activity.isFinishing)
        assertEquals(HomeActivty::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
