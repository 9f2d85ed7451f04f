/*
 * Base class for the Robolectric tests. Before each test it starts a new StubServer and puts its
 * base URL in the system property named by ApiConnection.BASE_URL_PROPERTY; after each test it
 * clears the property and stops the server. The helpers assume that server is up. signIn only
 * clicks and returns, so callers wait for the result with waitUntil. rows reads a tab's adapter
 * directly, and storeLoggedInUser logs in over the network before writing the user into Constant.
 */
package com.jalnonex.bookdelievery

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.model.UserData
import com.jalnonex.bookdelievery.ui.BookServiceActivity
import com.jalnonex.bookdelievery.ui.LoginActivity
import com.jalnonex.bookdelievery.viewHolder.NewOrderViewHolder
import com.jalnonex.bookdelievery.stubserver.StubServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against a fresh stand-in server on 127.0.0.1 that the app is pointed at.
 */
abstract class StubServerTest {

    /**
     * This is set anew in startServer, and a test may stop it early to make requests fail.
     */
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer()
        System.setProperty(ApiConnection.BASE_URL_PROPERTY, server.start())
    }

    @After
    fun stopServer() {
        // The property is cleared so no later code reads the address of a stopped server.
        System.clearProperty(ApiConnection.BASE_URL_PROPERTY)
        server.stop()
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive there. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // The deadline is ten seconds from now. fail throws, which is the only exit besides the
        // condition holding. Each pass idles the looper before testing, and the 10 ms sleep gives
        // network threads time to post their answers.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Types the email and password at the launcher's Login and signs in. */
    fun signIn(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edUserEmailLogin).setText(email)
        activity.findViewById<EditText>(R.id.edUserPasswordLogin).setText(password)
        activity.findViewById<View>(R.id.btnSignIn).performClick()
        return activity
    }

    /** The page of a tab of the order screen. */
    fun page(orders: BookServiceActivity, position: Int): Fragment? =
            orders.supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position)

    /** Each row of a tab, bound as its list binds it. */
    fun rows(orders: BookServiceActivity, position: Int): List<NewOrderViewHolder> {
        val recycler = page(orders, position)?.view?.findViewById<RecyclerView>(R.id.recyclerNewOrder) ?: return emptyList()
        val adapter = recycler.adapter ?: return emptyList()
        // Each position gets a holder made with view type 0 and bound by the adapter itself, so
        // rows off screen are included. The cast assumes the adapter builds NewOrderViewHolder.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(recycler, 0).also { holder -> adapter.bindViewHolder(holder, it) } as NewOrderViewHolder }
    }

    /** Logs the seeded user in at the server and stores the user as the app's login does. */
    fun storeLoggedInUser(): UserData {
        // These credentials must match a user in the server's seed data.
        val map = hashMapOf("email" to "asha@example.com", "password" to "secret1")
        val body = ApiCallBack.userLogin(map).execute().body()!!
        val user = Gson().fromJson(body.data, UserData::class.java)
        Constant.setUserData(RuntimeEnvironment.getApplication(), user)
        return user
    }
}
