/*
 * Shows cancelled orders from the server in a swipe-to-refresh list that can be filtered by
 * address, selected, copied to the clipboard as text and opened in detail. Orders arrive through
 * getCancelOrderListCallApi into newOrderList, are copied and sorted into filterDataList, and the
 * adapter built in initAdapter draws only filterDataList, while orderSelected records which rows
 * are picked. Loading starts when the page is visible: from onCreateView if it already is,
 * otherwise from setUserVisibleHint once resumed, and again on a swipe. The host must be a
 * BookServiceActivity that also implements IFragmentListener, which passes search text to
 * onTextQuery.
 */
package com.jalnonex.bookdelievery.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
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
import com.bumptech.glide.Glide
import com.jalnonex.bookdelievery.R
import com.jalnonex.bookdelievery.adapter.CustomAdapter
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.constant.Utils
import com.jalnonex.bookdelievery.helper.MapDeserializerDoubleAsIntFix
import com.jalnonex.bookdelievery.model.OrderDetailsModel
import com.jalnonex.bookdelievery.ui.BookServiceActivity
import com.jalnonex.bookdelievery.ui.OrderDetailsActivity
import com.jalnonex.bookdelievery.viewHolder.IDataCallback
import com.jalnonex.bookdelievery.viewHolder.IFragmentListener
import com.jalnonex.bookdelievery.viewHolder.ISearch
import com.jalnonex.bookdelievery.viewHolder.NewOrderViewHolder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okhttp3.Headers
import java.text.SimpleDateFormat
import java.util.Collections

class CancelFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ISearch, IDataCallback {

    companion object {

        private const val ARG_SEARCHTERM = "search_term"

        /**
         * The order is stored as JSON text under the argument key, and initViews later reads the
         * same key back into mSearchTerm as that raw string.
         */
        fun newInstance(searchTerm: OrderDetailsModel): CancelFragment {
            val fragment = CancelFragment()
            val arguments = Bundle()
            arguments.putString(ARG_SEARCHTERM, Gson().toJson(searchTerm))
            fragment.arguments = arguments
            return fragment
        }
    }


    lateinit var recyclerNewOrder: RecyclerView
    var imgSelectAll: ImageButton?=null
    var txtTotalOrders: TextView?=null
    var imgCopyAll : ImageButton?=null
    var imgShare : ImageButton?=null
    lateinit var txtCopy: TextView
    lateinit var chkAll: TextView
    lateinit var txtOrderCount: TextView
    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var adapter: CustomAdapter
    /**
     * The full set of orders from the last load; every filter pass starts again from this list.
     */
    var newOrderList = ArrayList<OrderDetailsModel>()
    /**
     * The rows the adapter shows: getItemCount and onBindViewHolder both read it, so each change
     * here is followed by notifyDataSetChanged.
     */
    internal var filterDataList = ArrayList<OrderDetailsModel>()
    /**
     * Orders picked by row taps or the select-all button, looked up with contains; the copy button
     * turns these into text.
     */
    var orderSelected = ArrayList<OrderDetailsModel>()
    private var mIFragmentListener: IFragmentListener? = null
    private val searchTermKey = "search_term"
    private var mSearchTerm: String? = null

    /**
     * Replaces the full list with the one supplied; a null list throws through the non-null
     * assertion.
     */
    override fun onFragmentCreated(listData: ArrayList<OrderDetailsModel>?) {
        newOrderList = listData!!
    }

    /**
     * Needs initAdapter to have run, since adapter is lateinit; a null query throws before any
     * filtering.
     */
    override fun onTextQuery(text: String?) {
        adapter.listener.filterData(text!!)
    }

     /**
      * The resumed check keeps this from loading for a page whose view does not exist yet;
      * onCreateView covers that case by checking the hint itself.
      */
     override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
           loadData()
        }
    }

     /**
      * Both lists are cleared first because the success callback appends to filterDataList rather
      * than replacing it, so a repeated load would otherwise show each row twice. This path asks
      * for the full-screen loader.
      */
     private fun loadData() {
        if (!Utils.isNetworkAvailable(activity!!.applicationContext)) {
            Utils.popToast(activity!!.applicationContext,
                    getString(R.string.internet_not_avail))
        } else {
            newOrderList.clear()
            filterDataList.clear()
            getCancelOrderListCallApi(true)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (userVisibleHint){
            loadData()
        }
        val rootView = inflater.inflate(R.layout.fragment_new, container, false)
        initViews(rootView)
        initAdapter()
        return rootView
    }

    private fun initViews(view: View) {
        swipeLayout = view.findViewById(R.id.swipeLayout)
        recyclerNewOrder = view.findViewById(R.id.recyclerNewOrder)
        imgSelectAll = view.findViewById(R.id.imgSelectAll)
        imgCopyAll = view.findViewById(R.id.imgCopyAll)
        imgShare = view.findViewById(R.id.imgShare)
        txtTotalOrders = view.findViewById(R.id.txtTotalOrders)
        val layoutManager = LinearLayoutManager(activity!!.applicationContext)
        recyclerNewOrder.layoutManager = layoutManager
        recyclerNewOrder.setHasFixedSize(true)
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary,R.color.colorPrimary, R.color.colorPrimary)
        // Toggles between selecting every listed order and clearing the selection
        var btnClick = false
        // btnClick is a local captured by this listener, so the toggle state lives only as long as
        // the listener. With no rows shown, a click selects nothing and leaves the state unset, so
        // the next click tries to select all again.
        imgSelectAll!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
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
            })

        // The host activity must be a BookServiceActivity, or the cast throws.
        imgShare!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as BookServiceActivity).shareWhatsApp()
            }
        })

        // Each selected order becomes one block of labelled lines, and the book line ends in three
        // line breaks, so blocks are separated by two empty lines; an order with no book still
        // gets the label with an empty value. The text replaces the clipboard's primary clip. With
        // nothing selected, only a toast is shown.
        imgCopyAll!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val manager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                if (orderSelected.size > 0) {
                    var data = ""
                    for (order in orderSelected) {
                        data = data + "Mobile : + 91 " + Utils.isEmptyValue(order.mobileNumber) + "\n" +
                                "Name : " + Utils.isEmptyValue(order.name) + "\n" +
                                "Address : " + Utils.isEmptyValue(order.address) + "\n" +
                                "Village : " + Utils.isEmptyValue(order.village) + "\n" +
                                "Tehsil : " + Utils.isEmptyValue(order.tehsil) + "\n" +
                                "Pin : " + Utils.isEmptyValue(order.pin) + "\n" +
                                "Distic : " + Utils.isEmptyValue(order.city) + "\n" +
                                "State : " + Utils.isEmptyValue(order.state) + "\n" +
                                "Book Name : " + if (order.book != null) Utils.isEmptyValue(order.book!!.name) + "\n\n\n" else "\n\n\n"
                    }
                    val clip = ClipData.newPlainText("ORDER DETAILS", data)
                    manager.setPrimaryClip(clip)
                    Utils.popToast(activity!!, "Copy Order Details Successfully.")
                } else {
                    Utils.popToast(activity!!, "Order must selected")
                }
            }
        })
        (activity as BookServiceActivity).getDataFromFragment_one(newOrderList)
         (activity as BookServiceActivity).setiDataCallback(this)
        // searchTermKey has the same text as ARG_SEARCHTERM, so this reads the JSON written by
        // newInstance.
        if (this.arguments != null) {
            mSearchTerm = this.arguments!!.get(searchTermKey).toString()

        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Posts an empty parameter map with a Bearer token from the stored user data. loaderFlag is
     * true from loadData and false from onRefresh, where the swipe spinner already shows progress.
     * Every callback that runs to its end turns the spinner off.
     */
    private fun getCancelOrderListCallApi(loaderFlag: Boolean) {
        val requestParams = HashMap<String, String>()
        ApiConnection.connectPost(activity!!, "Order Service", loaderFlag, null, ApiCallBack.getCancelOrderList("Bearer "+Constant.getUserData(activity).token, requestParams),
                object : ApiConnection.ConnectListener {
                    override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                        // The screen may have gone while the request ran; then there is nothing to show.
                        if (activity == null) return
                        val gsonBuilder = GsonBuilder()
                        gsonBuilder.registerTypeAdapter(object : TypeToken<Map<String, Any>>() {}.type, MapDeserializerDoubleAsIntFix())
                        val token = object : TypeToken<List<OrderDetailsModel>>() {}.type
                        // The registered adapter only affects values read as Map<String, Any>. The
                        // parsed list replaces newOrderList, while filterDataList, cleared before
                        // the request, is appended to.
                        newOrderList = gsonBuilder.create().fromJson(responseData, token)
                        if (newOrderList.size > 0) {
                            // For message ids 3, 9 and 5 the rows end up as 9, 5, 3; an order with
                            // a null message id makes the comparator throw.
                            filterDataList.addAll(newOrderList)
                            // Newest orders (highest message id) first
                            Collections.sort(filterDataList, Comparator { lhs: OrderDetailsModel, rhs: OrderDetailsModel ->
                                return@Comparator rhs.messageId!!.compareTo(lhs.messageId!!)
                            })
                            // The total counts the loaded orders; it equals the rows shown right
                            // after a load but is not changed when a filter narrows the list.
                            txtTotalOrders!!.text = newOrderList.size.toString()
                            adapter.notifyDataSetChanged()
                            swipeLayout.isRefreshing = false
                        } else {
                            // An empty response leaves the list blank, sets the count to zero and
                            // tells the user nothing was found.
                            txtTotalOrders!!.text = "0"
                            swipeLayout.isRefreshing = false
                            Utils.popToast(activity!!.applicationContext, getString(R.string._no_Data_found))
                        }
                    }

                    // The server's message is shown to the user as the error message.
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

                    // Exceptions are reported to the user with the same generic failure message as
                    // onFailure.
                    override fun onException(headers: Headers, responseCode: Int) {
                        onFailure(headers)
                    }
                })
    }

    private fun initAdapter() {
        adapter = CustomAdapter(object : CustomAdapter.AdapterListener {
            // An empty query shows every order again, newest first, as loaded. Matching is a
            // case-insensitive substring test on the address only. Orders with an empty address
            // never match a non-empty query.
            override fun filterData(query: String) {
                // Example: the query "road" matches the address "12 Main ROAD" because both sides
                // are lowercased. Matches keep their order in newOrderList, which is the order the
                // server sent, not the sorted order.
                if (query != "") {
                    filterDataList.clear()
                    for (order in newOrderList) {
                        if (!Utils.isEmptyString(order.address)) {
                            if (order.address!!.toLowerCase().contains(query.toLowerCase())) {
                                filterDataList.add(order)
                            }
                        }
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    filterDataList.clear()
                    filterDataList.addAll(newOrderList)
                    Collections.sort(filterDataList, MessageIdComparator)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The cast holds because onCreateViewHolder only ever creates NewOrderViewHolder.
                val viewHolder = holder as NewOrderViewHolder
                val orderData = filterDataList[position]
                if (orderData.book != null) {
                    viewHolder.txtBookName.text = Utils.isEmptyValue(orderData.book!!.name.toString())
                } else {
                    viewHolder.txtBookName.text = ""
                }
                viewHolder.txtOrderCity.text = Utils.isEmptyValue(orderData.city)
                // The price text is fixed and reads no field of the order.
                viewHolder.txtBookPrice.text = "\u20B9 0"
                viewHolder.txtorderStatus.text = Utils.isEmptyValue(orderData.current_status)
                viewHolder.txtOrderAddress.text = Utils.isEmptyValue(orderData.address)
                // The listener is bound again on every bind, so it always acts on the order this
                // recycled row now shows. Redrawing all rows afterwards updates the background
                // colour chosen below.
                viewHolder.relContainer.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (orderSelected.contains(orderData)) {
                            orderSelected.remove(orderData)
                        } else {
                            orderSelected.add(orderData)
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
                if (orderSelected.contains(orderData)) {
                    viewHolder.relContainer.setBackgroundColor(resources.getColor(R.color.grey_10))
                } else {
                    viewHolder.relContainer.setBackgroundColor(
                        resources.getColor(R.color.white))
                }
                // createdAt must match this pattern, or parse throws. The output is the short
                // month name, the day without a leading zero, a spaced comma and the year, in the
                // default locale.
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(orderData.createdAt)
                val spf = SimpleDateFormat("MMM d , yyyy")
                val orderDate = spf.format(date)
                viewHolder.txtorderDate.text = orderDate
                // Glide shows the books placeholder until the image from bookPath loads, cropped
                // to fill the view.
                Glide.with(activity!!.applicationContext)
                    .load(orderData.bookPath.toString())
                    .centerCrop()
                    .placeholder(R.drawable.books)
                    .into(viewHolder.imgBookImage)

                viewHolder.txtOrderDetails.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The detail screen receives the whole order as JSON under the
                        // "orderDetails" extra.
                        startActivity(Intent(activity, OrderDetailsActivity::class.java).putExtra("orderDetails", Gson().toJson(orderData)))
                    }
                })
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_order_item, parent, false)
                return NewOrderViewHolder(view)
            }

            // Every row uses the one layout inflated in onCreateViewHolder.
            override fun getItemViewType(position: Int): Int {
                return 0
            }

            override fun getItemCount(): Int {
                return filterDataList.size
            }
        })
        recyclerNewOrder.adapter = adapter
    }

    /**
     * Unlike loadData, this request runs without the full-screen loader, since the swipe spinner
     * shows progress.
     */
    override fun onRefresh() {
        if (!Utils.isNetworkAvailable(activity!!.applicationContext)) {
            // The swipe gesture started the spinner, and no request will stop it.
            swipeLayout.isRefreshing = false
            Utils.popToast(activity!!.applicationContext, getString(R.string.internet_not_avail))
        } else {
            // The spinner is set explicitly because onRefresh also finishes through the same
            // callbacks that turn it off.
            swipeLayout.isRefreshing = true
            newOrderList.clear()
            filterDataList.clear()
            getCancelOrderListCallApi(false)
        }
    }
    /**
     * The host context must implement IFragmentListener, or the cast throws. Registering here lets
     * search text reach onTextQuery until onDetach removes this fragment again.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mIFragmentListener = context as IFragmentListener
        mIFragmentListener!!.addiSearch(this)
    }
    override fun onDetach() {
        super.onDetach()
        mIFragmentListener?.removeISearch(this)
    }

}
