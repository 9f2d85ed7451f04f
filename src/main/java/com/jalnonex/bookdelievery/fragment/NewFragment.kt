/*
 * Shows a tab of new book orders, lets the user filter them by address, select some, and copy,
 * share or open them. A list request fills newOrderList as the full server result and copies it
 * into filterDataList, sorted by messageId with the highest first; the adapter draws only
 * filterDataList. orderSelected holds the picked orders across filters and sets each row's
 * background colour. The host activity must implement IFragmentListener; it passes search text to
 * onTextQuery and gets this fragment as its IDataCallback.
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
import java.util.HashMap

class NewFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ISearch, IDataCallback {

    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var recyclerNewOrder: RecyclerView
    /**
     * Full list from the last successful request; the host can also replace it through
     * onFragmentCreated.
     */
    var newOrderList: ArrayList<OrderDetailsModel> = ArrayList()
    /**
     * What the RecyclerView shows: every row index, count and filter result reads this list.
     */
    internal var filterDataList: ArrayList<OrderDetailsModel> = ArrayList()
    /**
     * Orders the user picked; kept while the filter changes and filled by select-all from the rows
     * currently shown.
     */
    var orderSelected: ArrayList<OrderDetailsModel> = ArrayList()
    lateinit var adapter: CustomAdapter
    var imgSelectAll: ImageButton? = null
    var imgCopyAll: ImageButton? = null
    private var mSearchTerm: String? = null
    private val argSearchTerm = "search_term"
    private var lastPosition = -1
    private var mIFragmentListener: IFragmentListener? = null
    var txtTotalOrders: TextView? = null
    var imgShare: ImageButton? = null
    /**
     * Forwards the host's search text to the adapter's filter; a null text throws on the !! before
     * any filtering.
     */
    override fun onTextQuery(text: String?) {
        adapter.listener.filterData(text!!)

    }

    override fun onFragmentCreated(listData: ArrayList<OrderDetailsModel>?) {
        // Replaces the list reference, so later filters run over the host's list and not the one
        // loaded here.
        newOrderList = listData!!
    }

    companion object {
        private val ARG_SEARCHTERM = "search_term"
        /**
         * Stores the model as JSON under "search_term"; initViews reads the same key back as a
         * string into mSearchTerm.
         */
        fun newInstance(searchTerm: OrderDetailsModel): NewFragment {
            val fragment = NewFragment()
            val bundle = Bundle()
            bundle.putString(ARG_SEARCHTERM, Gson().toJson(searchTerm))
            fragment.arguments = bundle
            return fragment
        }


    }

    override fun onResume() {
        super.onResume()
    }

    public override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Loads when the user moves to this tab after it has resumed; onCreateView covers a tab
        // that is already visible when it is created.
        if (isVisibleToUser && isResumed) {
            loadData()
        }
    }

    /**
     * Both lists are cleared first because the success callback adds to filterDataList instead of
     * replacing it; a second load without the clear would show each order twice.
     */
    private fun loadData() {

        if (!Utils.isNetworkAvailable(activity!!.applicationContext)) {
            Utils.popToast(activity!!.applicationContext, getString(R.string.internet_not_avail))
        } else {
            newOrderList.clear()
            filterDataList.clear()
            getNewOrderListingCallApi(true)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (userVisibleHint) {
            loadData()
        }

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_new, container, false)
        initViews(view)
        initAdapter()
        return view
    }

    private fun initViews(view: View) {
        swipeLayout = view.findViewById(R.id.swipeLayout)
        recyclerNewOrder = view.findViewById(R.id.recyclerNewOrder)
        imgSelectAll = view.findViewById(R.id.imgSelectAll)
        imgCopyAll = view.findViewById(R.id.imgCopyAll)
        imgShare = view.findViewById(R.id.imgShare)
        recyclerNewOrder.layoutManager = LinearLayoutManager(activity!!.applicationContext)
        recyclerNewOrder.setHasFixedSize(true)
        txtTotalOrders = view.findViewById(R.id.txtTotalOrders)
        swipeLayout.setOnRefreshListener(this)

        swipeLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
        )
        // Local toggle captured by the listener below: the first tap selects all shown orders, the
        // next tap clears the selection. With nothing shown, the first tap does nothing and the
        // toggle stays unset.
        var btnClick: Boolean = false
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
        // Puts the selected orders on the clipboard as one plain-text block; with none selected it
        // only shows a toast.
        imgCopyAll!!.setOnClickListener {


            val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            var copyAllOrder = ""
            if (orderSelected.size > 0) {
                for (model in orderSelected) {
                    // Each order gives nine labelled lines, ending in three newlines, so two
                    // selected orders give two blocks with two blank lines between them. Without a
                    // book, the "Book Name : " line stays empty.
                    copyAllOrder = copyAllOrder + "Mobile : + 91 " + Utils.isEmptyValue(model.mobileNumber) + "\n" +
                            "Name : " + Utils.isEmptyValue(model.name) + "\n" +
                            "Address : " + Utils.isEmptyValue(model.address) + "\n" +
                            "Village : " + Utils.isEmptyValue(model.village) + "\n" +
                            "Tehsil : " + Utils.isEmptyValue(model.tehsil) + "\n" +
                            "Pin : " + Utils.isEmptyValue(model.pin) + "\n" +
                            "Distic : " + Utils.isEmptyValue(model.city) + "\n" +
                            "State : " + Utils.isEmptyValue(model.state) + "\n" +
                            "Book Name : " + if (model.book != null) Utils.isEmptyValue(model.book!!.name) + "\n\n\n" else "\n\n\n"

                }
                val clip = ClipData.newPlainText("ORDER DETAILS", copyAllOrder)
                clipboard.primaryClip = clip
                Utils.popToast(activity!!, "Copy Order Details Successfully.")
            } else {
                Utils.popToast(activity!!, "Order must selected")
            }

        }
        (activity as BookServiceActivity).getDataFromFragment_one(newOrderList)
        (activity as BookServiceActivity).setiDataCallback(this)

        // The bundle value is the JSON written by newInstance, kept here as text.
        if (arguments != null) {
            mSearchTerm = arguments!!.get(argSearchTerm).toString()
        }
    }

    /**
     * loadData passes true and onRefresh passes false; the body is an empty map, and the user's
     * token goes in the bearer header.
     */
    private fun getNewOrderListingCallApi(loaderFlag: Boolean) {
        val map = HashMap<String, String>()

        ApiConnection.connectPost(activity!!, "Sunrise Reading Hall", loaderFlag, null, ApiCallBack.getNewOrderList("Bearer ${Constant.getUserData(activity).token}", map), object : ApiConnection.ConnectListener {
            override fun onException(headers: Headers, responseCode: Int) {
                // Exceptions get the same handling as failures: the spinner stops and the generic
                // failure toast is shown.
                onFailure(headers)
            }

            override fun onFailure(headers: Headers) {
                // The screen may have gone while the request ran; then there is nothing to show.
                if (activity == null) return
                swipeLayout.isRefreshing = false
                Utils.popToast(activity!!.applicationContext, getString(R.string.failure))
            }

            override fun onConnectionFailure() {
                if (activity == null) return
                swipeLayout.isRefreshing = false
                Utils.popToast(activity!!.applicationContext, getString(R.string.errorCheckNet))
            }

            override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                // The fragment may be detached when the reply arrives; every later step needs the
                // activity.
                if (activity == null) return
                val gsonBuilder = GsonBuilder()
                // Fields typed Map<String, Any> inside each order are read by
                // MapDeserializerDoubleAsIntFix and not by Gson's default map handling.
                gsonBuilder.registerTypeAdapter(
                        object : TypeToken<Map<String, Any>>() {

                        }.type, MapDeserializerDoubleAsIntFix()
                )

                val type = object : TypeToken<List<OrderDetailsModel>>() {

                }.type
                newOrderList = gsonBuilder.create().fromJson(responseData, type)
                if (newOrderList.size > 0) {

                    filterDataList.addAll(newOrderList)
                    Collections.sort(filterDataList) { o1, o2 -> o2.messageId.compareTo(o1.messageId) }
                    // The total shows the whole result, not the filtered rows, and it is set only
                    // here, so filtering leaves it unchanged.
                    txtTotalOrders!!.text = newOrderList.size.toString()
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

        })

    }

    private fun initAdapter() {

         // The adapter hands every list callback to this listener, so all row logic reads
         // filterDataList and orderSelected from this fragment.
         adapter = CustomAdapter(object : CustomAdapter.AdapterListener {
            override fun filterData(query: String) {
                // An empty query shows every order again, highest messageId first, as loaded.
                // Matching is a case-insensitive substring test on address only, and orders with
                // an empty address never match.
                if (query != "") {
                    filterDataList.clear()
                    for (model in newOrderList) {
                        if (!Utils.isEmptyString(model.address)) {
                            // For example, the query "main" matches the address "12 Main Road",
                            // because both sides are lowercased first.
                            if (model.address.toLowerCase().contains(query.toLowerCase())) {
                                filterDataList.add(model)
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

            override fun getItemCount(): Int {
                return filterDataList.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val itemview = LayoutInflater.from(parent.context).inflate(R.layout.new_order_item, parent, false)
                return NewOrderViewHolder(itemview)
            }

            // Binds one shown order and also decides its background from orderSelected, so a
            // selection change needs only a data-set refresh to redraw.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val viewHolder: NewOrderViewHolder = holder as NewOrderViewHolder
                val model = filterDataList[position]
                if (model.book != null) {
                    // The book name is passed through toString before isEmptyValue, so a null name
                    // reaches it as the text "null".
                    viewHolder.txtBookName.text = Utils.isEmptyValue(model.book!!.name.toString())
                } else {
                    viewHolder.txtBookName.text = ""
                }
                viewHolder.txtOrderCity.text = Utils.isEmptyValue(model.city)
                // The price text is fixed and is not read from the order.
                viewHolder.txtBookPrice.text = "₹ 0"
                viewHolder.txtorderStatus.text = Utils.isEmptyValue(model.current_status)
                viewHolder.txtOrderAddress.text = Utils.isEmptyValue(model.address)
                // Tapping a row toggles that order in orderSelected; contains and remove match by
                // the model's equals.
                viewHolder.relContainer.setOnClickListener {
                    if (orderSelected.contains(model))
                        orderSelected.remove(model)
                    else
                        orderSelected.add(model)
                    adapter.notifyDataSetChanged()
                }
                if (orderSelected.contains(model)) {
                    viewHolder.relContainer.setBackgroundColor(resources.getColor(R.color.grey_10))
                } else {
                    viewHolder.relContainer.setBackgroundColor(resources.getColor(R.color.white))
                }

                // createdAt must match yyyy-MM-dd HH:mm:ss, or parse throws; it is shown again as
                // a short month, day and year, for example "Mar 5 , 2024".
                val convertedDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(model.createdAt)
                val simpleDateFormat = SimpleDateFormat("MMM d , yyyy")

                val orderDate = simpleDateFormat.format(convertedDate)
                viewHolder.txtorderDate.text = orderDate

                // The book image loads from bookPath, with the books drawable shown until it
                // loads.
                Glide.with(activity!!.applicationContext).load(model.bookPath.toString()).centerCrop().placeholder(R.drawable.books).into(viewHolder.imgBookImage)

                viewHolder.txtOrderDetails.setOnClickListener {
                    // The detail screen gets the whole order as JSON under the "orderDetails"
                    // extra.
                    startActivity(Intent(activity, OrderDetailsActivity::class.java).putExtra("orderDetails", Gson().toJson(model)))
                }
            }

            override fun getItemViewType(position: Int): Int {
                // One row layout, so every position reports view type 0.
                return 0
            }
        })
                recyclerNewOrder.adapter = adapter
    }


    /**
     * Pull-to-refresh: with a network it clears both lists for the same reason as loadData, then
     * reloads.
     */
    override fun onRefresh() {
        if (!Utils.isNetworkAvailable(activity!!.applicationContext)) {
            // The swipe gesture started the spinner, and no request will stop it.
            swipeLayout.isRefreshing = false
            Utils.popToast(activity!!.applicationContext, getString(R.string.internet_not_avail))
        } else {
            swipeLayout.isRefreshing = true
            newOrderList.clear()
            filterDataList.clear()
            getNewOrderListingCallApi(false)
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast throws ClassCastException if the host activity does not implement
        // IFragmentListener.
        mIFragmentListener = context as IFragmentListener

        // Registers for search text; onDetach removes it, so queries stop once the fragment leaves
        // the activity.
        mIFragmentListener!!.addiSearch(this)
    }

    override fun onDetach() {
        super.onDetach()
        if (mIFragmentListener != null) {
            mIFragmentListener!!.removeISearch(this)
        }
    }
}
