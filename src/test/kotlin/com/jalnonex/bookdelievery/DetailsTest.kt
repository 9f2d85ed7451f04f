/*
 * Robolectric tests of the order details screen. Each test reaches it from a tab of
 * BookServiceActivity by clicking the first row's details link, then builds the screen from the
 * recorded intent. The tests check the fields and copy text of the top New order, and that a
 * chosen status closes the screen and moves the order to Completed. They also check that the
 * placeholder entry sends nothing and that a completed order hides the status picker.
 */
package com.jalnonex.bookdelievery

import android.content.ClipboardManager
import android.content.Context
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.jalnonex.bookdelievery.ui.BookServiceActivity
import com.jalnonex.bookdelievery.ui.OrderDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailsTest : StubServerTest() {

    /**
     * The list screen stays alive across a test, so a check can switch its tabs after the details
     * screen has closed.
     */
    private lateinit var orders: BookServiceActivity

    /**
     * Null while the tab's list is still empty; openTab waits on this.
     */
    private fun firstRow(position: Int) = rows(orders, position).firstOrNull()

    private fun openTab(position: Int) {
        // The user is stored first, so the list screen has a token for its requests.
        storeLoggedInUser()
        orders = Robolectric.buildActivity(BookServiceActivity::class.java).setup().get()
        orders.findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!.select()
        waitUntil("the orders") { firstRow(position) != null }
    }

    /** Opens the first order of the tab through its details link. */
    private fun openDetails(position: Int): OrderDetailsActivity {
        // Under Robolectric the click only records the started intent. The details screen is then
        // built from that intent by hand.
        firstRow(position)!!.txtOrderDetails.performClick()
        val intent = shadowOf(orders).nextStartedActivity
        return Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get()
    }

    private fun OrderDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun detailsAreShownAndCopied() {
        openTab(0)
        val details = openDetails(0)
        // The Double id shows as a whole number, and the stored yyyy-MM-dd HH:mm:ss text shows as
        // a month, day and year. Village and tehsil get separate fields.
        assertEquals(listOf("12", "Way of Living", "Mar 5 , 2020", "Meena Devi", "+91 9000000012", "4 Temple Street", "Chomu", "Chomu"),
                listOf(R.id.txtOrderId, R.id.txtBookNameDetail, R.id.txtBookOrderDate, R.id.txtCustomerName, R.id.txtCustomerMobile,
                        R.id.txtCustomerAddress, R.id.txtVillage, R.id.txtTehsil).map { details.text(it) })
        details.findViewById<View>(R.id.btnCopy).performClick()
        val clip = (details.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The copy also carries the pin, Distic and state lines and ends with three newlines.
        assertEquals("Mobile : +91 9000000012\nName : Meena Devi\nAddress : 4 Temple Street\nVillage : Chomu\nTehsil : Chomu\n" +
                "Pin : 303702\nDistic : Jaipur\nState : Rajasthan\nBook Name : Way of Living\n\n\n", clip.toString())
        assertEquals("Copy Order Details Successfully.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun choosingAStatusMovesTheOrder() {
        openTab(0)
        val details = openDetails(0)
        val spinner = details.findViewById<Spinner>(R.id.spinnerOrderStatus)
        // The entries load asynchronously, so the test waits for all five, the placeholder being
        // at position 0.
        waitUntil("the statuses") { spinner.adapter?.count == 5 }
        // false turns off animation, so position 3 is chosen at once. Choosing a real status sends
        // the update, and the screen finishes when it succeeds.
        spinner.setSelection(3, false)
        waitUntil("the screen to close") { details.isFinishing }

        orders.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        // Completed held three orders before, so a fourth row means the moved order arrived; it is
        // the last row.
        waitUntil("the Completed tab") { rows(orders, 2).size == 4 }
        assertEquals("4 Temple Street", rows(orders, 2)[3].txtOrderAddress.text.toString())
    }

    @Test
    fun placeholderSendsNothingAndCompletedOrdersHideThePicker() {
        openTab(0)
        val details = openDetails(0)
        val spinner = details.findViewById<Spinner>(R.id.spinnerOrderStatus)
        // Counted before the selection settles, so any loader from an update request would raise
        // the count.
        val dialogs = ShadowDialog.getShownDialogs().size
        waitUntil("the statuses") { spinner.adapter?.count == 5 && spinner.selectedItemPosition == 0 }
        assertEquals("----- Select Order Status -----", (spinner.selectedView as TextView).text.toString())
        // No new dialog means no request was sent for the placeholder.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertFalse(details.isFinishing)

        // openTab builds a fresh list screen and replaces orders, so openDetails(2) reads from its
        // Completed tab.
        openTab(2)
        val completed = openDetails(2)
        // A completed order offers no further status change, so the picker and its label are both
        // gone.
        assertEquals(View.GONE, completed.findViewById<View>(R.id.spinnerOrderStatus).visibility)
        assertEquals(View.GONE, completed.findViewById<View>(R.id.txtOrderStatus).visibility)
    }
}
