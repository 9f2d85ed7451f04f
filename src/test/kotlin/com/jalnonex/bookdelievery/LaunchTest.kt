/*
 * Without a stored user, the launcher activity stays on the login form. The test checks that the
 * email and password fields exist and that the sign-in and sign-up controls carry their labels. It
 * does not extend StubServerTest, so no server is involved.
 */
package com.jalnonex.bookdelievery

import android.widget.Button
import android.widget.TextView
import com.jalnonex.bookdelievery.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherOpensLogin() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<TextView>(R.id.edUserEmailLogin))
        assertNotNull(activity.findViewById<TextView>(R.id.edUserPasswordLogin))
        assertEquals("Sign in", activity.findViewById<Button>(R.id.btnSignIn).text.toString())
        assertEquals("Sign up", activity.findViewById<TextView>(R.id.txtSignUp).text.toString())
    }
}
