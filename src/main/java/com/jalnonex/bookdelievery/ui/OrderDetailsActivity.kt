/*
 * Shows one book order passed in as a JSON intent extra. It lets the user copy the customer's
 * details to the clipboard and change the order's status from a spinner filled by a server call.
 * onCreate calls initViews, then setOnclickListener. initViews decodes the "orderDetails" extra
 * into orderDetailsModel, fills the text views and requests the status list. Choosing a status
 * with a positive id posts it with the user's bearer token and closes the screen on success.
 * orderDetailsModel is lateinit and assigned only when that extra is present, so copying and
 * status updates depend on it being supplied.
 */
package com.jalnonex.bookdelievery.ui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView

import com.bumptech.glide.Glide
import com.jalnonex.bookdelievery.R
import com.jalnonex.bookdelievery.adapter.CustomSpinnerAdapter
import com.jalnonex.bookdelievery.adapter.CustomStateSpinnerAdapter
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.constant.Utils
import com.jalnonex.bookdelievery.model.OrderDetailsModel
import com.jalnonex.bookdelievery.model.SpinnerStateModel
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_order_details.*

import okhttp3.Headers

import org.json.JSONArray

class OrderDetailsActivity : AppCompatActivity() {


    var adapter: CustomSpinnerAdapter? = null
    lateinit var spinnerModel: SpinnerStateModel
    /**
     * Backs the status spinner and is indexed by spinner position in the selection listener. Each
     * call to getOrderStatusListCallApi replaces it with a new list that holds only the
     * placeholder, then appends the server entries.
     */
    var spinnerStatusList = ArrayList<SpinnerStateModel>()
    private var mToolbar: Toolbar? = null
    /**
     * Assigned only inside initViews when the "orderDetails" extra exists. If it is read before
     * that assignment, Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var orderDetailsModel: OrderDetailsModel
    /**
     * Set only after a successful status-list response.
     */
    lateinit var statusAdapter: CustomStateSpinnerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        initViews()
        // The copy button is wired after initViews, so the views have already been filled by the
        // time it can be pressed.
        setOnclickListener()
    }

    private fun setOnclickListener() {
        btnCopy!!.setOnClickListener {
            copyDetails()
        }
    }

    /**
     * Mobile, name, address, village and tehsil are read from the text views, so the mobile line
     * carries the "+91 " prefix added in initViews. Pin, city and state come from the model, where
     * null becomes "" before Utils.isEmptyValue. For example, a null city yields "Distic : "
     * followed by Utils.isEmptyValue(""). The book line ends with three newlines whether or not a
     * book is present.
     */
    @SuppressLint("SetTextI18n")
    private fun copyDetails() {
        var clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        val builder: StringBuilder = StringBuilder()
            .append("Mobile : ")
            .append(Utils.isEmptyValue("${txtCustomerMobile.text}"))
            .append("\n")
            .append("Name : ")
            .append(Utils.isEmptyValue("${txtCustomerName.text}"))
            .append("\n")
            .append("Address : ")
            .append(Utils.isEmptyValue("${txtCustomerAddress.text}"))
            .append("\n")
            .append("Village : ")
            .append(Utils.isEmptyValue("${txtVillage.text}"))
            .append("\n")
            .append("Tehsil : ")
            .append(Utils.isEmptyValue("${txtTehsil.text}"))
            .append("\n")
            .append("Pin : ")
            .append(Utils.isEmptyValue(if (orderDetailsModel.pin != null) orderDetailsModel.pin.toString() else ""))
            .append("\n")
            .append("Distic : ")
            .append(Utils.isEmptyValue(if (orderDetailsModel.city != null) orderDetailsModel.city.toString() else ""))
            .append("\n")
            .append("State : ")
            .append(Utils.isEmptyValue(if (orderDetailsModel.state != null) orderDetailsModel.state.toString() else ""))
            .append("\n")
            .append("Book Name : ")
            .append(if (orderDetailsModel.book != null) Utils.isEmptyValue(orderDetailsModel.book!!.name) + "\n\n\n" else "\n\n\n")


        // The text is set as the primary clip, replacing what was there before; "ORDER DETAILS" is
        // the clip's label.
        var clip: ClipData = ClipData.newPlainText("ORDER DETAILS", builder.toString())
        clipboard.setPrimaryClip(clip)
        Utils.popToast(this,"Copy Order Details Successfully.")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun initViews() {
        mToolbar = findViewById(R.id.toolbarOrderDetails)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The toolbar's up arrow goes through onBackPressed, so it closes the screen the same way
        // the system back key does.
        mToolbar!!.setNavigationOnClickListener { onBackPressed() }

        // When the orderStatus extra is true the status picker and its label are hidden, but the
        // status list is still fetched and the listener still attached.
        if (intent.getBooleanExtra("orderStatus", false)) {
            spinnerOrderStatus!!.visibility= View.GONE
            txtOrderStatus!!.visibility=View.GONE
        }

        if (intent.getStringExtra("orderDetails") != null) {
            // The order id line below removes ".0" from messageId's text, so a value that prints
            // as 42.0 is shown as 42.
            orderDetailsModel = Gson().fromJson(intent.getStringExtra("orderDetails"), OrderDetailsModel::class.java)
            // Manage Data
            txtOrderId!!.setText(if (orderDetailsModel.messageId != null) orderDetailsModel.messageId.toString().replace(".0","") else "")
            txtBookNameDetail!!.setText(if (orderDetailsModel.book != null) orderDetailsModel.book!!.name.toString() else "")

            // The date block runs only when createdAt is given; it must match
            // "yyyy-MM-dd HH:mm:ss" or parse throws and the activity fails to start.
            if (!Utils.isEmptyString(orderDetailsModel.createdAt)) {
                val inFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date: Date = inFormat.parse(orderDetailsModel.createdAt)
                // For example, "2020-03-05 14:30:00" is displayed as "Mar 5 , 2020". Both formats
                // use the device's default locale.
                txtBookOrderDate!!.setText(SimpleDateFormat("MMM d , yyyy")
                    .format(date))
            }
            txtCustomerName!!.setText(Utils.isEmptyValue(orderDetailsModel.name))
            txtCustomerMobile!!.setText("+91 "+Utils.isEmptyValue(orderDetailsModel.mobileNumber.toString()))
            txtCustomerAddress!!.setText(Utils.isEmptyValue(orderDetailsModel.address))
            txtVillage!!.setText(Utils.isEmptyValue(orderDetailsModel.village))
            txtTehsil!!.setText(Utils.isEmptyValue(orderDetailsModel.tehsil))

            // Shows the books drawable while the cover at bookPath loads, then center-crops the
            // image into imgBook.
            Glide.with(this)
                .load(Utils.isEmptyValue(orderDetailsModel.bookPath.toString()))
                .centerCrop()
                .placeholder(R.drawable.books)
                .into(imgBook!!)

        }

        // When offline, only a toast appears and the spinner gets no adapter. Nothing is selected
        // later until the activity is opened again.
        if (!Utils.isNetworkAvailable(this)) {
            Utils.popToast(this, getString(R.string.internet_not_avail))
        } else {
            getOrderStatusListCallApi()
        }


        // The status request is asynchronous, so this listener is in place before the adapter
        // arrives. Once the adapter is set, the spinner selects position 0, which the id check
        // filters out.
        spinnerOrderStatus!!.onItemSelectedListener  = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The adapter is built on this same list, so a spinner position maps directly to
                // its entry here.
                var sId:Int = spinnerStatusList.get(position).id
                // Position 0 is the "select" placeholder with id 0
                if (sId >0) {
                    if (!Utils.isNetworkAvailable(this@OrderDetailsActivity)) {
                        Utils.popToast(this@OrderDetailsActivity, getString(R.string.internet_not_avail))
                    } else {
                        updateBookOrderStatus(sId.toString())
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

    }

    private fun getOrderStatusListCallApi() {
        // Adding the placeholder first puts the server entries at positions 1 and up, and its id
        // of 0 is what the listener ignores.
        spinnerStatusList = ArrayList()
        val model = SpinnerStateModel()
        model.id = 0
        model.name = "----- Select Order Status -----"
        spinnerStatusList.add(model)

        val map: HashMap<String, String> = HashMap()
        // Unlike updateBookOrderStatus, this call passes false as the third argument and sends no
        // token.
        ApiConnection.connectPost(this, "Order Desk", false, null,
            ApiCallBack.getStatusList(map), object : ApiConnection.ConnectListener {
                override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                    // Expects a JSON array of objects, each with an integer "id" and a string
                    // "name". Any other shape makes the org.json calls throw.
                    val json = JSONArray(responseData)

                    for (i in 0 until json.length()) {

                        val spinnerStatus = SpinnerStateModel()
                        spinnerStatus.id = json.getJSONObject(i).getInt("id")
                        spinnerStatus.name = json.getJSONObject(i).getString("name")
                        spinnerStatusList.add(spinnerStatus)
                    }

                    // The placeholder keeps the size at 1 or more, so after a successful response
                    // the adapter is always set, even when the array is empty.
                    if (spinnerStatusList.size > 0) {
                        statusAdapter = CustomStateSpinnerAdapter(this@OrderDetailsActivity, spinnerStatusList)
                        spinnerOrderStatus!!.adapter = statusAdapter
                    }
                }

                override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                    // Shows the server's response body to the user as-is.
                    Utils.popToast(this@OrderDetailsActivity, responseData)
                }

                override fun onFailure(headers: Headers) {
                    Utils.popToast(this@OrderDetailsActivity, getString(R.string.failure))
                }

                override fun onConnectionFailure() {
                    Utils.popToast(this@OrderDetailsActivity, getString(R.string.errorCheckNet))
                }

                // Exceptions are not reported, so the spinner simply stays at whatever it held
                // before.
                override fun onException(headers: Headers, responseCode: Int) {

                }
            })
    }

    /**
     * Posts message_id and status_id, where message_id is the plain toString of messageId.
     */
    private fun updateBookOrderStatus(statusId: String) {
        val map: HashMap<String, String> = HashMap()
        map.put("message_id",orderDetailsModel.messageId.toString())
        map.put("status_id", statusId)
        // The stored user's token is sent as a Bearer value in the update call.
        val user = Constant.getUserData(this)

        ApiConnection.connectPost(this, "Order Desk", true, null,
            ApiCallBack.updateBookOrderStatus("Bearer ${user.token}", map), object : ApiConnection.ConnectListener {
                override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                    // On success the body is ignored and the screen closes with no confirmation.
                    finish()
                }

                override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                    Utils.popToast(this@OrderDetailsActivity, responseData)
                }

                override fun onFailure(headers: Headers) {
                    Utils.popToast(this@OrderDetailsActivity, getString(R.string.failure))
                }

                override fun onConnectionFailure() {
                    Utils.popToast(this@OrderDetailsActivity, getString(R.string.errorCheckNet))
                }

                // Exceptions here are silent, so the screen stays open with the chosen status
                // still selected.
                override fun onException(headers: Headers, responseCode: Int) {

                }
            })
    }

}
