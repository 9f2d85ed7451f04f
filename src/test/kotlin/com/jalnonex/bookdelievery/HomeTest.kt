/*
 * Robolectric tests of the Home screen, reached the way a returning user reaches it. A user is
 * stored, LoginActivity forwards, and Home is built from the forwarded intent. The tests cover the
 * header, the gallery and its pull to refresh online and offline, and the update dialog when the
 * server's latest version is newer. They also cover the side menu's Book Service entry and
 * confirming or cancelling Logout.
 */
package com.jalnonex.bookdelievery

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.ui.BookServiceActivity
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
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest : StubServerTest() {

    /** A logged-in start: the launcher finds the stored user and opens Home. */
    private fun openHome(): HomeActivty {
        // the version check runs at once, so that its answer is in when the gallery's is
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // A stored user makes LoginActivity forward straight away, as LoginTest also checks.
        storeLoggedInUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Robolectric records the start instead of running it, so Home is built from the recorded
        // intent.
        val intent: Intent = shadowOf(login).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivty::class.java, intent).setup().get()
        // The test server's gallery holds four images, so a count of four means the gallery answer
        // is in.
        waitUntil("the gallery") { home.findViewById<RecyclerView>(R.id.recyclerGallery).adapter!!.itemCount == 4 }
        return home
    }

    private fun updateDialog(home: HomeActivty): AlertDialog? {
        // Only a dialog that is still showing with update_message as its text matches, so the
        // logout dialog and closed dialogs never do.
        return ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == home.getString(R.string.update_message) }
    }

    private fun chooseMenuItem(home: HomeActivty, position: Int) {
        val menu = home.findViewById<ListView>(R.id.fragment_navigation_drawer)
        // The row view at that position is passed, so the drawer listener gets the same view and
        // position a tap would give.
        menu.performItemClick(menu.getChildAt(position), position, position.toLong())
    }

    @Test
    fun galleryShowsTheUserAndTheServersImages() {
        val home = openHome()
        // The header shows the stored user's name and email.
        assertEquals("Asha Verma", home.findViewById<TextView>(R.id.txtUserName).text.toString())
        assertEquals("asha@example.com", home.findViewById<TextView>(R.id.txtUserEmail).text.toString())
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipeGalleryLayout)
        // onRefresh is called directly, as a pull would call it, and the spinner shows before the
        // answer arrives.
        home.onRefresh()
        assertTrue(swipe.isRefreshing)
        waitUntil("the refresh to end") { !swipe.isRefreshing }
        assertEquals(4, home.findViewById<RecyclerView>(R.id.recyclerGallery).adapter!!.itemCount)
        val cell = home.findViewById<RecyclerView>(R.id.recyclerGallery).getChildAt(0).findViewById<ImageView>(R.id.imgGallery)
        // Cells start on app_icon and switch once the server's picture loads, so a different
        // resource means the picture arrived.
        waitUntil("the server's picture") { shadowOf(cell.drawable).createdFromResId != R.drawable.app_icon }

        // offline, a pull ends at once with a message
        shadowOf(home.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Turned on by hand, so the check below proves that onRefresh turned it off.
        swipe.isRefreshing = true
        home.onRefresh()
        assertFalse(swipe.isRefreshing)
        assertEquals(home.getString(R.string.internet_not_avail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun olderVersionShowsTheUpdateDialog() {
        // 1.1 is newer than the app's version, so the version check answers true; openHome runs
        // that task at once.
        server.latestVersion = "1.1"
        val home = openHome()
        assertNotNull(updateDialog(home))
        updateDialog(home)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button starts an ACTION_VIEW on the store link for the app's package,
        // possibly after a delay, hence the wait.
        waitUntil("the market to open") { shadowOf(home).peekNextStartedActivity() != null }
        val market = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.jalnonex.bookdelievery", market.dataString)
    }

    @Test
    fun sideMenuOpensBookServiceAndLogsOut() {
        val home = openHome()
        val menu = home.findViewById<ListView>(R.id.fragment_navigation_drawer)
        // Exactly three labels, so the positions 1 and 2 used below are Book Service and Logout.
        assertEquals(listOf("Home", "Book Service", "Logout"), (0 until menu.count).map { menu.getItemAtPosition(it) })
        chooseMenuItem(home, 1)
        assertEquals(BookServiceActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        chooseMenuItem(home, 2)
        // Logout asks first. The positive button clears the stored user, finishes Home and starts
        // Login.
        val logout = ShadowDialog.getLatestDialog() as AlertDialog
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the logout") { home.isFinishing }
        assertFalse(Constant.checkUserData(home))
        // Login built from that intent stays open because no user is stored any more.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertFalse(login.isFinishing)
    }

    @Test
    fun currentVersionAndCancelKeepHome() {
        val home = openHome()
        // With the server's default latest version, no update dialog is shown.
        assertNull(updateDialog(home))

        chooseMenuItem(home, 2)
        val logout = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button only closes the dialog, so the user stays stored and Home stays
        // open.
        logout.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil("the dialog to close") { !logout.isShowing }
        assertTrue(Constant.checkUserData(home))
        assertFalse(home.isFinishing)
    }
}
