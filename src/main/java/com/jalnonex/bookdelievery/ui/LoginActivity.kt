/*
 * Shows a login screen, or goes straight to the home screen when Constant.checkUserData reports
 * stored user data. Each input field has a text watcher that swaps in a red error icon or a green
 * check icon on every change, using the same ValidateHelper check as sign-in. Tapping sign in
 * checks both fields again, then checks the network, then posts the email and password. A
 * successful response is parsed, stored and leads to the home screen, and every failure path that
 * reports anything shows a toast. The sign-up link opens the registration screen in place of this
 * one.
 */
package com.jalnonex.bookdelievery.ui

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.jalnonex.bookdelievery.R
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.constant.Utils
import com.jalnonex.bookdelievery.constant.ValidateHelper
import com.jalnonex.bookdelievery.model.UserData
import com.google.gson.Gson

import java.util.HashMap

import okhttp3.Headers

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * The layout must be set before initViews, because every findViewById call depends on it. If
     * checkLoginOrNot finishes the activity, the rest of onCreate still runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViews()
        setListenersToEditTexts()
    }

    private fun setListenersToEditTexts() {
        val edUserEmail = findViewById<TextInputEditText>(R.id.edUserEmailLogin)
        edUserEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The icon is reset on every keystroke, so clearing the field turns the green
                // check back into the red error icon.
                if (!ValidateHelper.validateEditText(findViewById<TextInputEditText>(R.id.edUserEmailLogin)))
                    edUserEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
                else edUserEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark_green, 0)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        val edUserPassword = findViewById<TextInputEditText>(R.id.edUserPasswordLogin)
        edUserPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!ValidateHelper.validateEditText(findViewById<TextInputEditText>(R.id.edUserPasswordLogin)))
                    edUserPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red,
                            0)
                else edUserPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark_green,
                        0)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    private fun initViews() {
        checkLoginOrNot()
        findViewById<TextView>(R.id.txtSignUp).setOnClickListener(this)
        findViewById<Button>(R.id.btnSignIn).setOnClickListener(this)
    }

    /**
     * Only the sign-in button and the sign-up text are registered with this listener, so any other
     * view id falls through and does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSignIn -> {
                if (validate()) {
                    // The network is checked only after validation passes. With an empty field and
                    // no connection, the user sees the field message rather than the network one.
                    if (!Utils.isNetworkAvailable(this)) {
                        Utils.popToast(this, getString(R.string.internet_not_avail))
                        return
                    }

                    userLoginCallApi()

                }
            }
            R.id.txtSignUp -> {
                val mIntent = Intent(this, SignupActivity::class.java)
                startActivity(mIntent)
                // Finishing here means pressing back on the sign-up screen does not return to this
                // login screen.
                finish()
            }
        }
    }

    /*
      Login All validation
  */
    private fun validate(): Boolean {
        // The email is checked before the password. If both are empty, only the email toast and
        // the email error icon appear.
        if (!ValidateHelper.validateEditText(findViewById<TextInputEditText>(R.id.edUserEmailLogin))) {
            Utils.popToast(this, getString(R.string.lbl_user_email_not_null))
            findViewById<TextInputEditText>(R.id.edUserEmailLogin).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
            return false
        } else if (!ValidateHelper.validateEditText(findViewById<TextInputEditText>(R.id.edUserPasswordLogin))) {
            Utils.popToast(this, getString(R.string.lbl_user_password_not_null))
            findViewById<TextInputEditText>(R.id.edUserPasswordLogin).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
            return false
        }
        return true
    }

    /*
       Check Login or Not
  */
    private fun checkLoginOrNot() {
        // Calling finish keeps this screen off the back stack, so back from the home screen does
        // not return to login.
        if (Constant.checkUserData(this)) {
            val intent = Intent(this, HomeActivty::class.java)
            startActivity(intent)
            finish()
        }
    }

    /*
       Call Api For Login Data
   */
    private fun userLoginCallApi() {
        // The field text is read at click time, after validate has accepted it, and is passed
        // under the keys email and password.
        val hashParam = HashMap<String, String>()
        hashParam["email"] = findViewById<TextInputEditText>(R.id.edUserEmailLogin).text.toString()
        hashParam["password"] = findViewById<TextInputEditText>(R.id.edUserPasswordLogin).text.toString()
        ApiConnection.connectPost(this, "Example Center", true, null, ApiCallBack.userLogin(hashParam), object : ApiConnection.ConnectListener {
            override fun onException(headers: Headers, responseCode: Int) {

            }

            // The user data is parsed from JSON and stored through Constant.setUserData before
            // HomeActivty is started.
            override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                val loginModel = Gson().fromJson(responseData, UserData::class.java)
                Constant.setUserData(this@LoginActivity, loginModel)
                val intent = Intent(this@LoginActivity, HomeActivty::class.java)
                startActivity(intent)
                finish()
            }

            // Only this callback shows the server's own message. The other failure callbacks show
            // fixed string resources.
            override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                // The server's message is shown to the user as the toast text.
                Utils.popToast(this@LoginActivity, responseData)
            }

            override fun onFailure(headers: Headers) {
                Utils.popToast(this@LoginActivity, getString(R.string.failure))
            }

            // A connection failure gets its own resource message, separate from the generic
            // failure toast shown by onFailure.
            override fun onConnectionFailure() {
                Utils.popToast(this@LoginActivity, getString(R.string.errorCheckNet))
            }
        })
    }
}
