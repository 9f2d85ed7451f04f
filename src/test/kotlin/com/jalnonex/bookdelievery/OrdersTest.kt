/*
 * Robolectric tests of BookServiceActivity's tabs against the test server, whose New, Running,
 * Completed and Cancel tabs start with 3, 1, 3 and 2 orders. The tests check row contents and
 * order, pull to refresh online and offline, the toolbar search, selecting rows, and select all.
 * They also cover copying, sharing and the share result that moves orders into Running, leaving
 * mid-request, and sharing with no share target installed. The helpers reach a tab's fragment by
 * position and read its rows, counter and buttons from that fragment's view.
 */
package com.jalnonex.bookdelievery

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.ui.BookServiceActivity
import com.jalnonex.bookdelievery.viewHolder.NewOrderViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class OrdersTest : StubServerTest() {

    /**
     * Set by openOrders, which every test but the mid-request one calls first; all the helpers
     * read from it.
     */
    private lateinit var activity: BookServiceActivity

    private fun openOrders() {
        storeLoggedInUser()
        activity = Robolectric.buildActivity(BookServiceActivity::class.java).setup().get()
        waitUntil("the New tab") { rows(0).size == 3 }
    }

    private fun page(position: Int) = page(activity, position)

    /**
     * These helpers assume the tab's fragment and view exist and throw if they do not, so a test
     * shows a tab and waits for its rows before using them.
     */
    private fun click(position: Int, viewId: Int) = page(position)!!.view!!.findViewById<android.view.View>(viewId).performClick()

    private fun text(position: Int, viewId: Int) = page(position)!!.view!!.findViewById<TextView>(viewId).text.toString()

    private fun rows(position: Int) = rows(activity, position)

    /**
     * Rows are compared by address text, which gives each order a distinct, ordered key.
     */
    private fun addresses(position: Int) = rows(position).map { it.txtOrderAddress.text.toString() }

    /**
     * A row counts as selected when its background is the grey_10 colour, which tapping its
     * container or select all sets.
     */
    private fun selected(position: Int) = rows(position).map { (it.relContainer.background as ColorDrawable).color == activity.resources.getColor(R.color.grey_10) }

    private fun showTab(position: Int) {
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!.select()
    }

    private fun clipboardText() =
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun tabsListTheServersOrdersHighestIdFirst() {
        openOrders()
        // Server order is kept, so the first row is the same order as the one DetailsTest opens
        // from this tab.
        assertEquals(listOf("4 Temple Street", "88 Canal Colony", "12 Station Road"), addresses(0))
        val first = rows(0)[0]
        // The first row shows its book, city, the New status and a formatted date.
        assertEquals(listOf("Way of Living", "Jaipur", "New", "Mar 5 , 2020"),
                listOf(first.txtBookName, first.txtOrderCity, first.txtorderStatus, first.txtorderDate).map { it.text.toString() })
        // The counter shows the number of rows as text.
        assertEquals("3", text(0, R.id.txtTotalOrders))

        showTab(2)
        waitUntil("the Completed tab") { rows(2).size == 3 }
        assertEquals(listOf("56 Lake View", "2 Bus Stand Road", "9 Mill Road"), addresses(2))
        showTab(3)
        waitUntil("the Cancel tab") { rows(3).size == 2 }
        // The Cancel tab shows the status text Cancelled on its rows.
        assertEquals("Cancelled", rows(3)[0].txtorderStatus.text.toString())
        // a row scrolled out and reused for the order without a book shows no book name
        val recycler = page(3)!!.view!!.findViewById<RecyclerView>(R.id.recyclerNewOrder)
        // A holder is created and bound to position 0 by hand, so the same holder can then be
        // bound to the order with no book.
        val reused = recycler.adapter!!.createViewHolder(recycler, 0).also { recycler.adapter!!.bindViewHolder(it, 0) } as NewOrderViewHolder
        assertEquals("Way of Living", reused.txtBookName.text.toString())
        recycler.adapter!!.bindViewHolder(reused, 1)
        // Binding the book-less order clears the earlier name instead of keeping it.
        assertEquals("", reused.txtBookName.text.toString())
    }

    @Test
    fun refreshReloadsAndAnEmptyListShowsZero() {
        openOrders()
        showTab(3)
        waitUntil("the Cancel tab") { rows(3).size == 2 }
        val token = "Bearer " + storeLoggedInUser().token
        // Sends status_id 1 for both cancelled orders straight to the Api, leaving the screen out
        // of it, so that neither belongs to the Cancel tab any more.
        for (id in listOf("18", "16")) ApiCallBack.updateBookOrderStatus(token, hashMapOf("message_id" to id, "status_id" to "1")).execute()
        (page(3) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val swipe = page(3)!!.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        waitUntil("the reload") { !swipe.isRefreshing }
        // An empty answer sets the counter to 0, clears the rows and shows the no-data toast.
        assertEquals("0", text(3, R.id.txtTotalOrders))
        assertEquals(0, rows(3).size)
        assertEquals(activity.getString(R.string._no_Data_found), ShadowToast.getTextOfLatestToast())

        // offline, a pull ends at once with a message
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Turned on by hand, so the check proves the offline path turned it off without waiting
        // for a request.
        swipe.isRefreshing = true
        (page(3) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertFalse(swipe.isRefreshing)
        assertEquals(activity.getString(R.string.internet_not_avail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun searchFiltersTheOpenTabByAddress() {
        openOrders()
        waitUntil("the search box") { activity.findViewById<Toolbar>(R.id.toolbarBookService).menu.findItem(R.id.action_search) != null }
        val search = activity.findViewById<Toolbar>(R.id.toolbarBookService).menu.findItem(R.id.action_search).actionView as SearchView
        // Matching ignores case, and with false no submit is needed. TEMPLE finds the one address
        // with Temple in it, and road keeps only the address that contains Road.
        search.setQuery("TEMPLE", false)
        assertEquals(listOf("4 Temple Street"), addresses(0))
        search.setQuery("road", false)
        assertEquals(listOf("12 Station Road"), addresses(0))
        // An empty query brings back all three rows in their first order.
        search.setQuery("", false)
        assertEquals(listOf("4 Temple Street", "88 Canal Colony", "12 Station Road"), addresses(0))
    }

    @Test
    fun tappedOrdersAreCopied() {
        openOrders()
        // Tapping row 1's container selects only that order, so the copy below holds that order
        // alone.
        rows(0)[1].relContainer.performClick()
        assertEquals(listOf(false, true, false), selected(0))
        click(0, R.id.imgCopyAll)
        // Each copied order becomes the Mobile through Book Name lines followed by three newlines.
        assertEquals("Mobile : + 91 9000000009\nName : Sunil Jat\nAddress : 88 Canal Colony\nVillage : Adampur\n" +
                "Tehsil : Adampur\nPin : 125052\nDistic : Hisar\nState : Haryana\nBook Name : Gyan Ganga\n\n\n", clipboardText())
        assertEquals("Copy Order Details Successfully.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectAllTogglesAndCopyAndShareNeedASelection() {
        openOrders()
        // imgSelectAll toggles: the first click selects every row and the second clears them all.
        click(0, R.id.imgSelectAll)
        assertEquals(listOf(true, true, true), selected(0))
        click(0, R.id.imgSelectAll)
        assertEquals(listOf(false, false, false), selected(0))
        click(0, R.id.imgCopyAll)
        // With nothing selected, copy and share are both refused with a toast and nothing is
        // started.
        assertEquals("Order must selected", ShadowToast.getTextOfLatestToast())
        click(0, R.id.imgShare)
        assertEquals("Order must selected.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        showTab(1)
        waitUntil("the Running tab") { rows(1).size == 1 }
        click(1, R.id.imgSelectAll)
        // On the Running tab, the chkAll label follows the toggle.
        assertEquals("Un Select All", text(1, R.id.chkAll))
        click(1, R.id.imgSelectAll)
        assertEquals("Select All", text(1, R.id.chkAll))
    }

    @Test
    fun sharedOrdersGoToWhatsAppAndThenToRunning() {
        openOrders()
        rows(0)[0].relContainer.performClick()
        rows(0)[2].relContainer.performClick()
        // Rows 0 and 2 are selected, and share starts the share target for a result with request
        // code 101, its text holding each order's lines.
        click(0, R.id.imgShare)
        val share = shadowOf(activity).nextStartedActivityForResult
        assertEquals(101, share.requestCode)
        assertEquals("com.whatsapp", share.intent.`package`)
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Name : Meena Devi\n"))

        // Replaying RESULT_OK moves the shared orders to Running asynchronously and switches the
        // pager to tab 1.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null)
        waitUntil("the shared orders in Running") { addresses(1).size == 3 }
        assertEquals("Order details share successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // Running's earlier order comes first, followed by the two shared ones in their New-tab
        // order.
        assertEquals(listOf("3 Fort Lane", "4 Temple Street", "12 Station Road"), addresses(1))
    }

    @Test
    fun leavingBeforeTheAnswerArrivesIsQuiet() {
        storeLoggedInUser()
        // Port 0 picks a free port, and backlog 1 is enough for the one request. The socket
        // accepts but never answers, so the request stays open.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            System.setProperty(ApiConnection.BASE_URL_PROPERTY, "http://127.0.0.1:${silent.localPort}/api/")
            val screen = Robolectric.buildActivity(BookServiceActivity::class.java).setup()
            // A 10 ms accept timeout lets the wait poll for the request instead of blocking on it.
            silent.soTimeout = 10
            var request: Socket? = null
            waitUntil("the New tab's request") { request = try { silent.accept() } catch (e: SocketTimeoutException) { null }; request != null }
            // The screen is torn down while its request is still open. Closing the socket
            // afterwards makes the call fail after the screen is gone.
            screen.pause().stop().destroy()
            request!!.close()
        }
        // ApiConnection dismisses the loader before any callback, so the failure still closes it
        // after the screen is destroyed.
        waitUntil("the failure") { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun shareWithoutWhatsAppSaysSo() {
        openOrders()
        // checkActivities(true) makes starting an activity with no handler throw, as it would on a
        // device without the share target installed.
        shadowOf(activity.application).checkActivities(true)
        rows(0)[0].relContainer.performClick()
        click(0, R.id.imgShare)
        // The missing target is caught and reported with a toast, not a crash.
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast())
    }
}
