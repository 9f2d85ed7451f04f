/*
 * Shows the running orders fetched from the server in a swipe-to-refresh RecyclerView, lets the
 * user select rows and copy the selected orders' shipping details to the clipboard, and hands
 * share taps to the host activity. The parsed server result lands in newOrderList, and
 * filterDataList is the list the adapter actually shows; filtering rebuilds filterDataList from
 * newOrderList by address. orderSelected holds the selected rows, and the row backgrounds and the
 * copy action both read it. The host must implement IFragmentListener, because onAttach casts to
 * it, and must be a BookServiceActivity, because initViews and the share click cast to it; the
 * host forwards search text through onTextQuery. Loading starts either in onCreateView or when the
 * page becomes visible while resumed.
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

class RunningFragment : Fragment(),SwipeRefreshLayout.OnRefreshListener  , ISearch ,IDataCallback{
    /**
     * The host calls this with search text. A null text throws at the !!, and filterData already
     * notifies the adapter, so the notify after it redraws a second time.
     */
    override fun onTextQuery(text: String?) {
        adapter.listener.filterData(text!!)
        adapter.notifyDataSetChanged()
    }

    /**
     * Lets the host hand back a list that replaces newOrderList, so the next filterData call
     * searches that list.
     */
    override fun onFragmentCreated(listData: ArrayList<OrderDetailsModel>?) {
        newOrderList = listData!!
    }

    /**
     * Must match ARG_SEARCHTERM so that initViews reads back what newInstance stored.
     */
    private val argSearchTerm = "search_term"

    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var recyclerNewOrder: RecyclerView
    private var mIFragmentListener: IFragmentListener? = null
    lateinit var adapter: CustomAdapter
    private var mSearchTerm: String? = null
    var runningOrderList = ArrayList<OrderDetailsModel>()
    /**
     * Last list parsed from the server and the source that filterData searches.
     */
    var newOrderList = ArrayList<OrderDetailsModel>()
    var imgSelectAll: ImageButton? = null
    var imgCopyAll: ImageButton? = null
    var txtTotalOrders: TextView? = null
    var imgShare: ImageButton? = null

    /**
     * Rows the adapter shows; getItemCount and onBindViewHolder both index into this list.
     */
    internal var filterDataList = ArrayList<OrderDetailsModel>()

    private var lastPosition = -1
    /**
     * Selected orders, matched through the model's equals. Select-all fills it from
     * filterDataList, row taps toggle single entries, and copy-all reads it in insertion order.
     */
    var orderSelected = ArrayList<OrderDetailsModel>()

    companion object {
        private val ARG_SEARCHTERM = "search_term"
        // Serializes the given order with Gson into the arguments under the search_term key, and
        // initViews later reads it back as a JSON string.
        fun newInstance(searchTerm: OrderDetailsModel): RunningFragment {

            val fragment = RunningFragment()
            val args = Bundle()
            args.putString(ARG_SEARCHTERM, Gson().toJson(searchTerm))
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Loads only when the page is both visible and resumed; the first display of a page that is
     * already visible is handled by onCreateView.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Clears the shown list before requesting because the success callback appends to
     * filterDataList, so skipping the clear would duplicate old rows. The true flag asks
     * ApiConnection to show its loader. With no network nothing is cleared and only a toast
     * appears.
     */
    private fun loadData() {
        if (!Utils.isNetworkAvailable(activity!!.applicationContext)) {
            Utils.popToast(activity!!.applicationContext, getString(R.string.internet_not_avail))
        } else {
            filterDataList.clear()
            runningOrderList.clear()
            getRunningOrderListCallApi(true)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        if (userVisibleHint) {
            loadData()
        }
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
        txtTotalOrders = view.findViewById(R.id.txtTotalOrders)
        val mLayoutManager = LinearLayoutManager(activity!!.applicationContext)
        recyclerNewOrder.layoutManager = mLayoutManager
        recyclerNewOrder.setHasFixedSize(true)
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)

        // Toggles between selecting every listed order and clearing the selection
        var btnClick = false
        // btnClick is a local captured by this listener, so its state lasts as long as this view.
        // With an empty list the first tap does nothing and the state stays unselected.
        imgSelectAll!!.setOnClickListener {
            if (btnClick == false) {
                if (filterDataList.size > 0) {
                    orderSelected.clear()
                    orderSelected.addAll(filterDataList)
                    adapter.notifyDataSetChanged()
                    btnClick = true
                    val chkAll = this@RunningFragment.view!!.findViewById<TextView>(R.id.chkAll)!!

                    chkAll.setText("Un Select All")
                }
            } else {
                orderSelected.clear()
                adapter.notifyDataSetChanged()
                btnClick = false

                val chkAll = this@RunningFragment.view!!.findViewById<TextView>(R.id.chkAll)!!
                chkAll.setText("Select All")
            }
        }

        // Sharing is delegated entirely to the host activity.
        imgShare!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as BookServiceActivity).shareWhatsApp()
            }
        })

        imgCopyAll!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val clipboardManager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                var orderDetailsString = ""
                // Each selected order becomes a block of labelled lines ending in three newlines,
                // and the blocks are joined in selection order. Because the if-expression is the
                // last operand, an order without a book produces "Book Name : " followed directly
                // by the three newlines.
                if (orderSelected.size > 0) {
                    for (item in orderSelected) {
                        orderDetailsString = orderDetailsString + "Mobile : + 91 " + Utils.isEmptyValue(item.mobileNumber) + "\n" + "Name : " + Utils.isEmptyValue(item.name) + "\n" + "Address : " + Utils.isEmptyValue(item.address) + "\n" + "Village : " + Utils.isEmptyValue(item.village) + "\n" + "Tehsil : " + Utils.isEmptyValue(item.tehsil) + "\n" + "Pin : " + Utils.isEmptyValue(item.pin) + "\n" + "Distic : " + Utils.isEmptyValue(item.city) + "\n" + "State : " + Utils.isEmptyValue(item.state) + "\n" + "Book Name : " + if (item.book != null) Utils.isEmptyValue(item.book!!.name) + "\n\n\n" else "\n\n\n"
                    }
                    // Replaces whatever the clipboard held with the combined text, under the label
                    // "ORDER DETAILS".
                    clipboardManager.primaryClip = ClipData.newPlainText("ORDER DETAILS", orderDetailsString)
                    Utils.popToast(activity!!, "Copy Order Details Successfully.")
                } else {
                    Utils.popToast(activity!!, "Order must selected")
                }
            }
        })
        // Registers with the host by giving it the current newOrderList object and setting this
        // fragment as the IDataCallback that receives onFragmentCreated.
        val activity = activity as BookServiceActivity
        activity.getDataFromFragment_one(newOrderList)
        activity.setiDataCallback(this);
        // Reads back the JSON string that newInstance stored in the arguments.
        if (arguments != null) {
            mSearchTerm = arguments!!.get(argSearchTerm).toString()
        }
    }

    /**
     * Posts an empty parameter map with a Bearer token taken from the stored user data. loaderFlag
     * only tells ApiConnection whether to show its loader, and every callback turns off the swipe
     * spinner.
     */
    private fun getRunningOrderListCallApi(loaderFlag: Boolean) {
        val map = HashMap<String, String>()
        ApiConnection.connectPost(activity!!, "Book Service", loaderFlag, null, ApiCallBack.getRunningOrderList("Bearer " + Constant.getUserData(activity).token, map), object : ApiConnection.ConnectListener {
            override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                // The screen may have gone while the request ran; then there is nothing to show.
                if (activity == null) return
                // Registers MapDeserializerDoubleAsIntFix for Map<String, Any> values inside the
                // orders, while the list itself is parsed through the List<OrderDetailsModel>
                // token.
                val gsonBuilder = GsonBuilder().registerTypeAdapter(object : TypeToken<Map<String, Any>>() {}.type, MapDeserializerDoubleAsIntFix())
                val datumType = object : TypeToken<List<OrderDetailsModel>>() {
                }.type

                // newOrderList is replaced by a new list, not filled in place.
                newOrderList = gsonBuilder.create().fromJson(responseData, datumType)

                // Appends to filterDataList, which the caller has already cleared, so a reload
                // does not duplicate rows. In the sort, message ids 3, 7, 5 become 7, 5, 3. The
                // counter shows the full server count, not the filtered count.
                if (newOrderList.size > 0) {
                    filterDataList.addAll(newOrderList)
                    // Newest orders (highest message id) first
                    Collections.sort(filterDataList) { o1, o2 -> o2.messageId.compareTo(o1.messageId) }
                    txtTotalOrders!!.text = newOrderList.size.toString()
                    adapter.notifyDataSetChanged()
                    swipeLayout.isRefreshing = false
                } else {
                    txtTotalOrders!!.text = "0"
                    swipeLayout.isRefreshing = false
                    // On an empty result the counter shows 0 and a toast reports that no data was
                    // found.
                    Utils.popToast(activity!!.applicationContext, getString(R.string._no_Data_found))
                }
            }

            override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                if (activity == null) return
                swipeLayout.isRefreshing = false
                // Uses the server's response body as the toast text.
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

            // Exceptions get the same handling as onFailure.
            override fun onException(headers: Headers, responseCode: Int) {
                onFailure(headers)
            }
        })
    }


    /**
     * Builds the adapter from callbacks over filterDataList; every row has view type 0 and uses
     * the NewOrderViewHolder layout.
     */
    private fun initAdapter() {
        adapter =  CustomAdapter(object : CustomAdapter.AdapterListener {
            override fun getItemViewType(position: Int): Int {
                return 0
            }

            // A non-empty query keeps, in newOrderList order, each order whose address contains
            // the query ignoring case, so "ROAD" matches an address containing "road". Orders with
            // an empty address are skipped before lowercasing.
            override fun filterData(query: String) {

                // An empty query shows every order again, newest first, as loaded.
                if (!query.equals("")) {
                    filterDataList.clear()
                    for (detailsModel in newOrderList) {
                        if (!Utils.isEmptyString(detailsModel.address))
                            if (detailsModel.address.toLowerCase().contains(query.toLowerCase())) {
                                filterDataList.add(detailsModel)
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
                val view = LayoutInflater.from(parent.context).inflate(R.layout.new_order_item, parent, false)
                return NewOrderViewHolder(view)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val mholder = holder as NewOrderViewHolder
                val orderDetailsModel = filterDataList.get(position)

                // An order without a book shows an empty book name.
                if (orderDetailsModel.book != null)
                    mholder.txtBookName.setText(Utils.isEmptyValue(orderDetailsModel.book!!.name))
                else
                    mholder.txtBookName.setText("")
                mholder.txtOrderCity.setText(Utils.isEmptyValue(orderDetailsModel.city))
                mholder.txtorderStatus.setText(Utils.isEmptyValue(orderDetailsModel.current_status))
                mholder.txtOrderAddress.setText(Utils.isEmptyValue(orderDetailsModel.address))

                mholder.txtBookPrice.setText("\u20b9 0")

                // Tapping a row toggles its selection
                mholder.relContainer.setOnClickListener {
                    // The listener captures this row's model, so a tap toggles that order, and the
                    // full notify then repaints every row's background.
                    if (orderSelected.contains(orderDetailsModel)) {
                        orderSelected.remove(orderDetailsModel)
                    } else {
                        orderSelected.add(orderDetailsModel)
                    }

                    adapter.notifyDataSetChanged()
                }


                // Set on every bind because views are recycled: grey_10 marks a selected order and
                // white an unselected one.
                if (orderSelected.contains(orderDetailsModel)) {
                    mholder.relContainer.setBackgroundColor(resources.getColor(R.color.grey_10))
                } else {
                    mholder.relContainer.setBackgroundColor(resources.getColor(R.color.white))
                }

                // Reformats createdAt from "yyyy-MM-dd HH:mm:ss" to a short month name, the day
                // without padding, " , " and the year. Text that does not match the input pattern
                // makes parse throw a ParseException during binding.
                var input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                var date = input.parse(orderDetailsModel.createdAt)
                var output = SimpleDateFormat("MMM d , yyyy");
                val formattedDate: String = output.format(date)

                mholder.txtorderDate.setText(formattedDate)

                // Loads bookPath as text with a centre crop and shows R.drawable.books until the
                // image arrives.
                Glide.with(activity!!.applicationContext).load(orderDetailsModel.bookPath.toString()).centerCrop().placeholder(R.drawable.books).into(mholder.imgBookImage)
                mholder.txtOrderDetails.setOnClickListener {
                    // Passes the whole order to the details screen as Gson JSON under the
                    // "orderDetails" key.
                    val intent = Intent(activity, OrderDetailsActivity::class.java)
                    intent.putExtra("orderDetails", Gson().toJson(orderDetailsModel))
                    startActivity(intent)
                }
            }


        })
        recyclerNewOrder.adapter = adapter
    }

    override fun onRefresh() {
        if (!Utils.isNetworkAvailable(activity!!.applicationContext)) {
            // The swipe gesture started the spinner, and no request will stop it.
            swipeLayout.isRefreshing = false
            Utils.popToast(activity!!.applicationContext, getString(R.string.internet_not_avail))
        } else {
            // Clears the shown rows for the same reason as loadData, and passes false so no loader
            // appears, since the spinner already shows progress.
            swipeLayout.isRefreshing = true
            runningOrderList.clear()
            filterDataList.clear()
            getRunningOrderListCallApi(false)
        }

    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws a ClassCastException if the host does not implement IFragmentListener.
        // Registering here lets the host route search text to onTextQuery, and onDetach undoes it.
        mIFragmentListener = context as IFragmentListener
        mIFragmentListener!!.addiSearch(this)
    }

    override fun onDetach() {
        super.onDetach()
        if (mIFragmentListener != null) {
            mIFragmentListener!!.removeISearch(this)
        }
    }

}
