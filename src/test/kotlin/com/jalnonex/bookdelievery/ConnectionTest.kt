/*
 * A single Robolectric test walks three failures in a fixed order: a base URL on a wrong path, a
 * stored token the server refuses, and a stopped server. ApiConnection builds each client from the
 * system property. Changing the property between steps therefore redirects the next request, and
 * stopping the server must come last.
 */
package com.jalnonex.bookdelievery

import com.google.gson.Gson
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.model.UserData
import com.jalnonex.bookdelievery.ui.BookServiceActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** How the app tells a user of answers that are not the server's data. */
@RunWith(RobolectricTestRunner::class)
class ConnectionTest : StubServerTest() {

    private fun waitForToast(text: String) = waitUntil("the toast '$text'") { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun unreachableServerHttpErrorAndRefusedTokenAreReported() {
        val context = RuntimeEnvironment.getApplication()
        val baseUrl = System.getProperty(ApiConnection.BASE_URL_PROPERTY)
        // Only the path segment changes and the host and port stay the same. Sign-in therefore
        // still gets an answer, but one that is not the server's data, and the generic failure
        // text is shown.
        System.setProperty(ApiConnection.BASE_URL_PROPERTY, baseUrl.replace("/api/", "/elsewhere/"))
        signIn("asha@example.com", "secret1")
        waitForToast(context.getString(R.string.failure))

        // Restored before the next step, since every later request builds its client from this
        // property.
        System.setProperty(ApiConnection.BASE_URL_PROPERTY, baseUrl)
        Constant.setUserData(context, Gson().fromJson("{\"token\":\"unknown\",\"name\":\"Asha\"}", UserData::class.java))
        Robolectric.buildActivity(BookServiceActivity::class.java).setup()
        // The server refuses the unknown token with an error answer whose envelope carries this
        // message, which reaches the screen through onResponseFailure.
        waitForToast("Unauthorized access. Please log in again.")

        // With the server stopped, the call fails with an IOException, which maps to
        // onConnectionFailure and the check-net text.
        server.stop()
        signIn("asha@example.com", "secret1")
        waitForToast(context.getString(R.string.errorCheckNet))
    }
}
