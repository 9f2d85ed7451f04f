/*
 * Hosts four order tabs (new, running, complete, cancel) in a ViewPager backed by PageAdapter, and
 * sends toolbar search text to each ISearch listener that fragments register through addiSearch.
 * Sharing reads the checked orders from the page on screen, formats them as plain text and hands
 * them to WhatsApp with request code 101. When that activity returns RESULT_OK, the ids saved
 * during the share in selectedOrderIds are posted to the server and the pager moves to the second
 * page. The share must come before the result, since only shareWhatsApp fills the id list.
 */
package com.jalnonex.bookdelievery.ui

import android.app.Activity
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.jalnonex.bookdelievery.R
import com.jalnonex.bookdelievery.adapter.PageAdapter
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.constant.Utils
import com.jalnonex.bookdelievery.fragment.CancelFragment
import com.jalnonex.bookdelievery.fragment.CompleteFragment
import com.jalnonex.bookdelievery.fragment.NewFragment
import com.jalnonex.bookdelievery.fragment.RunningFragment
import com.jalnonex.bookdelievery.model.OrderDetailsModel
import com.jalnonex.bookdelievery.viewHolder.IDataCallback
import com.jalnonex.bookdelievery.viewHolder.IFragmentListener
import com.jalnonex.bookdelievery.viewHolder.ISearch

import okhttp3.Headers

class BookServiceActivity : AppCompatActivity(), TabLayout.OnTabSelectedListener, SearchView.OnQueryTextListener, IFragmentListener {


    private var mToolbar: Toolbar? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var adapter: PageAdapter? = null
    private var searchMenuItem: MenuItem? = null
    private var newText: OrderDetailsModel = OrderDetailsModel()
    /**
     * Search listeners added and removed by the fragments; each one receives every query change,
     * in the order they were added.
     */
    var iSearch: ArrayList<ISearch> = ArrayList()
    lateinit var fragment: Fragment

    var iDataCallback: IDataCallback? = null
    /**
     * Set by getDataFromFragment_one and handed out by setiDataCallback; it stays null until the
     * first call.
     */
    var listData: ArrayList<OrderDetailsModel>? = null
    var searchView: SearchView? = null
        private set
    /**
     * Ids of the orders in the last share, rebuilt by shareWhatsApp and read by updateMessageIds
     * after WhatsApp returns.
     */
    var selectedOrderIds: ArrayList<String> = ArrayList()

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Uses the tab's index directly as the page index.
        viewPager!!.currentItem = tab!!.position
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun removeISearch(iSearch: ISearch?) {
        this.iSearch.remove(iSearch)
    }

    override fun addiSearch(iSearch: ISearch?) {
        // A null listener fails here with a NullPointerException, while removeISearch with null
        // removes nothing.
        this.iSearch.add(iSearch!!)
    }

    fun setiDataCallback(iDataCallback: IDataCallback) {
        this.iDataCallback = iDataCallback
        // The callback is fed at once with the list stored now, which is null if
        // getDataFromFragment_one has not run yet; later calls to that method only store the list
        // and do not push it here.
        iDataCallback.onFragmentCreated(listData)
    }

    fun getDataFromFragment_one(listData: ArrayList<OrderDetailsModel>) {
        this.listData = listData
    }

    override fun onQueryTextChange(searchText: String?): Boolean {
        // The adapter receives the same model instance it was built with, not the query string;
        // only the listeners see the text itself.
        adapter!!.setTextQueryChanged(newText)
        for (search in iSearch) {
            search.onTextQuery(searchText)
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_service)
        initViews()
    }

    private fun initViews() {


        mToolbar = findViewById(R.id.toolbarBookService)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mToolbar!!.setNavigationOnClickListener { onBackPressed() }
        viewPager = findViewById(R.id.viewpager)
        setupViewPager(viewPager!!)

    }

    private fun setupViewPager(viewPager: ViewPager) {
        tabLayout = findViewById(R.id.tabs)
        tabLayout!!.addTab(tabLayout!!.newTab().setText(getString(R.string.new_order)))
        tabLayout!!.addTab(tabLayout!!.newTab().setText(getString(R.string.running_order)))
        tabLayout!!.addTab(tabLayout!!.newTab().setText(getString(R.string.complete_order)))
        tabLayout!!.addTab(tabLayout!!.newTab().setText(getString(R.string.cancel_order)))
        tabLayout!!.setupWithViewPager(viewPager)
        val tabCount = tabLayout!!.tabCount
        // The count is read after the four addTab calls, and newText is shared with the adapter so
        // the instance passed in onQueryTextChange is the one it already holds.
        adapter = PageAdapter(supportFragmentManager, tabCount, newText)
        viewPager.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchMenuItem =
            menu.findItem(R.id.action_search)
        // A local view is configured here; the searchView property is not assigned by this method.
        val searchView = searchMenuItem!!.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.isSubmitButtonEnabled = false
        // Not iconified means the search field shows expanded as soon as the menu is created.
        searchView.isIconified = false
        searchView.setOnQueryTextListener(this)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submission to SearchView's default handling; all filtering
        // happens in onQueryTextChange instead.
        return false
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 is the request code shareWhatsApp uses, so only a successful return from that share
        // sends the ids.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            updateMessageIds()
        }
    }

    private fun updateMessageIds() {
        // For ids 12 and 15 the sent value is "12, 15", keeping the space after the comma.
        val map: HashMap<String, String> = HashMap()
        // The list's toString gives "[a, b]"; stripping the brackets sends "a, b" as one
        // comma-separated query value. With no selection the value is an empty string.
        map["message_id"] = selectedOrderIds.toString().replace("[", "").replace("]", "")
        ApiConnection.connectPost(
            this, "Order Desk", true,
            null, ApiCallBack.updateMessageIds(
                "Bearer " + Constant.getUserData(
                    this
                ).token, map
            ), object : ApiConnection.ConnectListener {
                override fun onResponseSuccess(
                    responseData: String,
                    headers: Headers,
                    responseCode: Int
                ) {
                    Utils.popToast(
                        this@BookServiceActivity,
                        "Order details share successfully"
                    )
                    // Page 1 is the second tab, the running orders list, shown after a successful
                    // update.
                    viewPager!!.currentItem = 1
                }

                override fun onResponseFailure(
                    responseData: String,
                    headers: Headers,
                    responseCode: Int
                ) {
                    // A non-success response shows the server's raw body as the toast text.
                    Utils.popToast(
                        this@BookServiceActivity.applicationContext,
                        responseData
                    )
                }

                override fun onFailure(headers: Headers) {
                    Utils.popToast(
                        this@BookServiceActivity.applicationContext,
                        getString(R.string.failure)
                    )
                }

                override fun onConnectionFailure() {
                    Utils.popToast(
                        this@BookServiceActivity.applicationContext,
                        getString(R.string.errorCheckNet)
                    )
                }

                override fun onException(headers: Headers, responseCode: Int) {}
            })
    }

    fun shareWhatsApp() {
        val selectedOrders: ArrayList<OrderDetailsModel> = ArrayList()
        // Pager fragments are tagged by the adapter as "android:switcher:<pager id>:<position>"
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager!!.currentItem)
        val shareBody = StringBuilder()
        // When no fragment carries the tag, nothing is collected and the method returns below
        // without any toast.
        if (fragment != null) {
            if (fragment is NewFragment) {
                selectedOrders.addAll(fragment.orderSelected)
            } else if (fragment is RunningFragment) {
                selectedOrders.addAll(fragment.orderSelected)
            } else if (fragment is CompleteFragment) {
                selectedOrders.addAll(fragment.orderSelected)
            } else if (fragment is CancelFragment) {
                selectedOrders.addAll(fragment.orderSelected)
            }

            // Ids are cleared only when new orders exist, so a share with nothing selected leaves
            // the previous list as it was.
            if (selectedOrders.size > 0) {
                selectedOrderIds.clear()
                for (order in selectedOrders) {
                    selectedOrderIds.add(order.messageId.toInt().toString())
                    // Each order adds nine labelled lines followed by two blank ones; fields pass
                    // through Utils.isEmptyValue, and a missing book gives an empty name.
                    shareBody.append("Mobile : + 91 ").append(Utils.isEmptyValue(order.mobileNumber))
                        .append("\n").append("Name : ").append(
                            Utils.isEmptyValue(order.name)
                        ).append("\n").append("Address : ").append(
                            Utils.isEmptyValue(order.address)
                        ).append("\n").append("Village : ").append(
                            Utils.isEmptyValue(order.village)
                        ).append(
                            "\n"
                        ).append("Tehsil : ").append(Utils.isEmptyValue(order.tehsil)).append("\n")
                        .append("Pin : ").append(Utils.isEmptyValue(order.pin))
                        .append("\n").append("Distic : ").append(
                            Utils.isEmptyValue(
                                order.city
                            )
                        ).append("\n").append("State : ").append(
                            Utils.isEmptyValue(order.state)
                        ).append("\n")
                        .append("Book Name : ")
                        .append(if (order.book != null) Utils.isEmptyValue(order.book.name) else "")
                        .append("\n\n\n")
                }
            } else Utils.popToast(this, "Order must selected.")

        }
        // Nothing is sent when no fragment or no order was found, so WhatsApp never opens with empty
        // text and a success can't report the ids of an earlier share.
        if (selectedOrders.isEmpty()) return
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // Limiting the intent to the WhatsApp package makes startActivityForResult throw
        // ActivityNotFoundException when that app is absent, which is caught below and shown as a
        // toast.
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, shareBody.toString())

        try {
            startActivityForResult(intent, 101)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                this@BookServiceActivity,
                "Whatsapp have not been installed.", Toast.LENGTH_LONG
            ).show()
        }

    }

}
