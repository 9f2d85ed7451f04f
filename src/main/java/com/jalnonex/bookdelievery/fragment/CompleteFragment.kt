/*
 * Shows the completed orders fetched from the server in a swipe-to-refresh RecyclerView, with
 * address search, multi-select, copy to clipboard and share. The server response becomes
 * newOrderList, the full result. A copy sorted by MessageIdComparator goes into filterDataList,
 * which NewOrderAdapterListener reads for every row and rebuilds on each search. orderSelected
 * holds the rows the user picked, and OrderSelectClickListener, the select-all button and the copy
 * button all share it. Loading starts once the page is visible, from onCreateView on first display
 * or from setUserVisibleHint once resumed, and each load path clears filterDataList first because
 * the success handler appends to it.
 */
package com.jalnonex.bookdelievery.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.jalnonex.bookdelievery.R
import com.jalnonex.bookdelievery.adapter.CustomAdapter
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.constant.Utils
import com.jalnonex.bookdelievery.helper.MapDeserializerDoubleAsIntFix
import com.jalnonex.bookdelievery.model.OrderDetailsModel
import com.jalnonex.bookdelievery.ui.BookServiceActivity
import com.jalnonex.bookdelievery.viewHolder.IDataCallback
import com.jalnonex.bookdelievery.viewHolder.IFragmentListener
import com.jalnonex.bookdelievery.viewHolder.ISearch
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.Collections

import okhttp3.Headers

class CompleteFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ISearch, IDataCallback {

    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var adapter: CustomAdapter
    /**
     * Full list from the last successful response. Search filters from it, and onFragmentCreated
     * can replace it.
     */
    var newOrderList = ArrayList<OrderDetailsModel>()
    /**
     * Rows the adapter actually shows. getItemCount and onBindViewHolder index into it, so it must
     * be filled before notifyDataSetChanged is called.
     */
    internal var filterDataList = ArrayList<OrderDetailsModel>()
    /**
     * Same key string that newInstance writes under ARG_SEARCHTERM.
     */
    private var argSearchTermKey = "search_term"
    private var mSearchTerm: String? = null
    lateinit var recyclerNewOrder: RecyclerView
    lateinit var txtCopy: TextView
    lateinit var chkAll: TextView
    lateinit var txtOrderCount: TextView
    var imgSelectAll: ImageButton? = null
    var imgCopyAll: ImageButton? = null
    var imgShare: ImageButton? = null
    var completedOrderList = ArrayList<OrderDetailsModel>()
    var txtTotalOrders: TextView? = null

    companion object {
        private var ARG_SEARCHTERM = "search_term"

        /**
         * Stores the whole order as Gson JSON under the search term key, and initViews later reads
         * it back as a string into mSearchTerm.
         */
        fun newInstance(searchTerm: OrderDetailsModel): CompleteFragment {
            val fragment = CompleteFragment()
            val args = Bundle()
            args.putString(ARG_SEARCHTERM, Gson().toJson(searchTerm))
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A null query throws here. An empty query shows every order again, because filterData
     * restores the full list for empty input.
     */
    override fun onTextQuery(text: String?) {
        adapter.listener.filterData(text!!)
        adapter.notifyDataSetChanged()
    }

    private var lastPosition = -1
    private var mIFragmentListener: IFragmentListener? = null
    /**
     * Orders the user has marked. Membership is tested with contains, so it depends on how
     * OrderDetailsModel defines equality.
     */
    var orderSelected = ArrayList<OrderDetailsModel>()


    override fun onFragmentCreated(listData: ArrayList<OrderDetailsModel>?) {
        // A null list throws here. The new reference replaces newOrderList, but filterDataList
        // keeps its rows until the next filter or load.
        newOrderList = listData!!
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Needs both conditions. A page that becomes visible before it is resumed is loaded from
        // onCreateView instead.
        if (isVisibleToUser && this.isResumed) {
            loadData()
        }
    }

    private fun loadData() {
        if (!Utils.isNetworkAvailable(activity!!.applicationContext)) {
            Utils.popToast(activity!!.applicationContext, getString(R.string.internet_not_avail))
        } else {
            // Cleared first because the success handler appends to filterDataList; without this a
            // reload would show every order twice.
            filterDataList.clear()
            newOrderList.clear()
            getCompletedOrderListCallApi(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (userVisibleHint) {
            loadData()
        }
        val view = inflater.inflate(R.layout.fragment_new, container, false)
        initViews(view)
        initAdapter()
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initViews(view: View) {
        swipeLayout = view.findViewById(R.id.swipeLayout)
        recyclerNewOrder = view.findViewById(R.id.recyclerNewOrder)
        imgSelectAll = view.findViewById(R.id.imgSelectAll)
        imgCopyAll = view.findViewById(R.id.imgCopyAll)
        imgShare = view.findViewById(R.id.imgShare)
        txtTotalOrders = view.findViewById(R.id.txtTotalOrders)

        val linearLayoutManager = LinearLayoutManager(activity!!.applicationContext)
        recyclerNewOrder.layoutManager = linearLayoutManager
        recyclerNewOrder.setHasFixedSize(true)
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)

        // Toggles between selecting every listed order and clearing the selection
        var btnClick = false
        // btnClick is local to initViews and captured by this lambda, so only taps on this button
        // change it. With an empty list the first tap does nothing and the flag stays false.
        imgSelectAll!!.setOnClickListener {
            if (!btnClick) {
                if (filterDataList.size > 0) {
                    orderSelected.clear()
                    orderSelected.addAll(filterDataList)
                    adapter.notifyDataSetChanged()
                    btnClick = true
                }
            } else {
                orderSelected.clear()
                adapter.notifyDataSetChanged()
                btnClick = false
            }
        }

        imgShare!!.setOnClickListener {
            (activity as BookServiceActivity).shareWhatsApp()
        }

        imgCopyAll!!.setOnClickListener {
            val mAct = activity!!
            val clipboardManager = mAct.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // With nothing selected only a toast appears and the clipboard is left unchanged.
            if (orderSelected.size > 0) {
                var textList = ""
                for (model in orderSelected) {
                    // Each order adds one block of labelled lines ending in three newlines, so two
                    // selected orders give two blocks separated by two blank lines. The book line
                    // is left empty when book is null.
                    textList += "Mobile : + 91 " + Utils.isEmptyValue(model.mobileNumber) + "\n" +
                            "Name : " + Utils.isEmptyValue(model.name) + "\n" +
                            "Address : " + Utils.isEmptyValue(model.address) + "\n" +
                            "Village : " + Utils.isEmptyValue(model.village) + "\n" +
                            "Tehsil : " + Utils.isEmptyValue(model.tehsil) + "\n" +
                            "Pin : " + Utils.isEmptyValue(model.pin) + "\n" +
                            "Distic : " + Utils.isEmptyValue(model.city) + "\n" +
                            "State : " + Utils.isEmptyValue(model.state) + "\n" +
                            "Book Name : " + if (model.book != null)
                        Utils.isEmptyValue(model.book.name) + "\n\n\n"
                    else
                        "\n\n\n"
                }
                // The text holds the selected orders in the order they were added to
                // orderSelected.
                val clipData = ClipData.newPlainText("ORDER DETAILS", textList)
                clipboardManager.setPrimaryClip(clipData)
                Utils.popToast(mAct, "Copy Order Details Successfully.")
            } else {
                Utils.popToast(mAct, "Order must selected")
            }
        }

        val bookServiceActivity = activity as BookServiceActivity
        // Passes the current newOrderList reference to the host and registers this fragment as its
        // IDataCallback. The host must be a BookServiceActivity or the cast throws.
        bookServiceActivity.getDataFromFragment_one(newOrderList)
        bookServiceActivity.setiDataCallback(this)

        val bundle = arguments
        if (bundle != null) {
            // If the key is absent, get returns null and Kotlin's toString on null yields the text
            // null.
            mSearchTerm = bundle.get(argSearchTermKey).toString()
        }
    }

    private fun getCompletedOrderListCallApi(loaderFlag: Boolean) {
        val map = HashMap<String, String>()
        // loadData passes true, and onRefresh passes false because the swipe spinner is already
        // showing. The request map is empty, and the token comes from the stored user data.
        ApiConnection.connectPost(activity!!, "Sample Center", loaderFlag, null,
                ApiCallBack.getCompletedOrderList("Bearer " + Constant.getUserData(activity).token, map), object : ApiConnection.ConnectListener {
            override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                // The screen may have gone while the request ran; then there is nothing to show.
                if (activity == null) return
                val gsonBuilder = GsonBuilder()
                        .registerTypeAdapter(MapTypeToken().type, MapDeserializerDoubleAsIntFix())

                // Replaces newOrderList with a new list rather than filling the old one.
                newOrderList = gsonBuilder.create().fromJson<ArrayList<OrderDetailsModel>>(responseData, OrderListTypeToken().type)
                // Example: three orders with messageId 5, 9 and 7 show a count of 3 and list as 9,
                // 7, 5.
                if (newOrderList.size > 0) {
                    txtTotalOrders!!.text = newOrderList.size.toString()
                    filterDataList.addAll(newOrderList)
                    Collections.sort(filterDataList, MessageIdComparator)
                    adapter.notifyDataSetChanged()
                    swipeLayout.isRefreshing = false
                } else {
                    txtTotalOrders!!.text = "0"
                    swipeLayout.isRefreshing = false
                    Utils.popToast(activity!!.applicationContext, getString(R.string._no_Data_found))
                }
            }

            override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                if (activity == null) return
                swipeLayout.isRefreshing = false
                Utils.popToast(activity!!.applicationContext, responseData)
            }

            override fun onFailure(headers: Headers) {
                if (activity == null) return
                swipeLayout.isRefreshing = false
                Utils.popToast(activity!!.applicationContext, getString(R.string.failure))
            }

            override fun onConnectionFailure() {
                if (activity == null) return
                swipeLayout.isRefreshing = false
                Utils.popToast(activity!!.applicationContext, getString(R.string.errorCheckNet))
            }

            override fun onException(headers: Headers, responseCode: Int) {
                // Exceptions are reported the same way as a failure, with the generic failure
                // toast.
                onFailure(headers)
            }
        })
    }

    private fun initAdapter() {
        // The adapter takes its count, rows and filtering from NewOrderAdapterListener, which
        // reads this fragment's lists.
        adapter = CustomAdapter(NewOrderAdapterListener(this))
        recyclerNewOrder.adapter = adapter
    }

    override fun onRefresh() {
        if (!Utils.isNetworkAvailable(activity!!.applicationContext)) {
            // The swipe gesture started the spinner, and no request will stop it.
            swipeLayout.isRefreshing = false
            Utils.popToast(activity!!.applicationContext, getString(R.string.internet_not_avail))
        } else {
            // completedOrderList and filterDataList are cleared here. newOrderList needs no
            // clearing because the success handler replaces it.
            swipeLayout.isRefreshing = true
            completedOrderList.clear()
            filterDataList.clear()
            getCompletedOrderListCallApi(false)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement IFragmentListener or the cast throws. Registering as ISearch is
        // what routes search text to onTextQuery.
        mIFragmentListener = context as IFragmentListener
        mIFragmentListener!!.addiSearch(this)
    }

    override fun onDetach() {
        super.onDetach()
        if (mIFragmentListener != null) {
            // Unregisters so the host stops sending queries to a detached fragment.
            mIFragmentListener!!.removeISearch(this)
        }
    }
}
