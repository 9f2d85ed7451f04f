/*
 * Drives the sign-up screen under Robolectric against the per-test server that StubServerTest
 * starts. openSignup reaches SignupActivity the way a user does, through Login's link and the
 * intent it starts. Later steps pump the main looper through waitUntil, because lists and server
 * answers arrive there asynchronously. The first test registers a user and proves it by logging in
 * straight through ApiCallBack. The second walks the refusals in the order the screen checks them:
 * name, state, city, a taken email, then a state change while the server is down.
 */
package com.jalnonex.bookdelievery

import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.ui.LoginActivity
import com.jalnonex.bookdelievery.ui.SignupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignupTest : StubServerTest() {

    /** Opens sign-up from Login's "Sign up" and waits for the state list. */
    private fun openSignup(): SignupActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(R.id.txtSignUp).performClick()
        val intent: Intent = shadowOf(login).nextStartedActivity
        assertEquals(SignupActivity::class.java.name, intent.component!!.className)
        val signup = Robolectric.buildActivity(SignupActivity::class.java, intent).setup().get()
        // Three entries are awaited before returning. The tests treat index 0 as no choice, since
        // leaving a spinner there gives that field's "not null" toast.
        waitUntil("the states") { signup.findViewById<Spinner>(R.id.spinnerState).adapter?.count == 3 }
        return signup
    }

    private fun SignupActivity.choose(spinnerId: Int, position: Int) {
        // Passing false skips the animation. The loop then idles the main looper until the
        // position reads back, so work the selection queued there has run before the caller goes
        // on.
        findViewById<Spinner>(spinnerId).setSelection(position, false)
        waitUntil("the choice") { findViewById<Spinner>(spinnerId).selectedItemPosition == position }
    }

    private fun SignupActivity.fill(name: String, email: String) {
        findViewById<EditText>(R.id.edUserName).setText(name)
        findViewById<EditText>(R.id.edUserEmail).setText(email)
        // Password and mobile are fixed, and the first test logs in with this same password.
        findViewById<EditText>(R.id.edPassword).setText("pass123")
        findViewById<EditText>(R.id.edMobileNumber).setText("9111111111")
    }

    @Test
    fun signUpRegistersTheUserAndOpensLogin() {
        val signup = openSignup()
        signup.choose(R.id.spinnerState, 2)
        waitUntil("Haryana's cities") { signup.findViewById<Spinner>(R.id.spinnerCity).adapter?.count == 3 }
        signup.choose(R.id.spinnerCity, 1)
        signup.fill("Vikram Rao", "vikram@example.com")
        signup.findViewById<android.view.View>(R.id.btnSignUp).performClick()
        // The screen finishing is awaited before the started intent is read, since both follow the
        // server's answer.
        waitUntil("Login to open") { signup.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(signup).nextStartedActivity.component!!.className)
        // This is a synchronous call to the same server. Status 1 is what StubServer's ok envelope
        // carries, so 1 here means the new account can log in.
        val login = ApiCallBack.userLogin(hashMapOf("email" to "vikram@example.com", "password" to "pass123")).execute()
        assertEquals(1, login.body()!!.status)
    }

    @Test
    fun missingFieldsAndTakenEmailAreRefused() {
        val signup = openSignup()
        signup.fill("", "new@example.com")
        signup.findViewById<android.view.View>(R.id.btnSignUp).performClick()
        // There is no waiting here: these checks toast before any request is made, so the toast is
        // already there after the click.
        assertEquals(signup.getString(R.string.lbl_user_name_not_null), ShadowToast.getTextOfLatestToast())

        signup.fill("Vikram Rao", "new@example.com")
        signup.findViewById<android.view.View>(R.id.btnSignUp).performClick()
        assertEquals(signup.getString(R.string.lbl_user_state_not_null), ShadowToast.getTextOfLatestToast())

        signup.choose(R.id.spinnerState, 1)
        waitUntil("Rajasthan's cities") { signup.findViewById<Spinner>(R.id.spinnerCity).adapter?.count == 3 }
        signup.findViewById<android.view.View>(R.id.btnSignUp).performClick()
        assertEquals(signup.getString(R.string.lbl_user_city_not_null), ShadowToast.getTextOfLatestToast())

        signup.choose(R.id.spinnerCity, 2)
        signup.fill("Asha Again", "ASHA@example.com")
        signup.findViewById<android.view.View>(R.id.btnSignUp).performClick()
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "This email is already registered." }
        assertFalse(signup.isFinishing)

        // a new state whose cities can't be fetched leaves no city of the old state to pick
        server.stop()
        signup.choose(R.id.spinnerState, 2)
        waitUntil("the failed request") { ShadowToast.getTextOfLatestToast() == signup.getString(R.string.errorCheckNet) }
        val cities = signup.findViewById<Spinner>(R.id.spinnerCity)
        // minOf keeps the index inside whatever the failed fetch left. With one entry it picks 0,
        // and with three it would pick 1.
        signup.choose(R.id.spinnerCity, minOf(1, cities.adapter.count - 1))
        signup.findViewById<android.view.View>(R.id.btnSignUp).performClick()
        assertEquals(signup.getString(R.string.lbl_user_city_not_null), ShadowToast.getTextOfLatestToast())
    }
}
