/*
 * The signup screen loads a state list from the server into one spinner, then fetches the matching
 * cities into a second spinner each time a real state is picked, keeping the chosen ids in fields.
 * Text watchers mark each of the four text fields with a red or green icon as the user types,
 * using the same ValidateHelper check that validate uses later. Tapping sign-up runs validate,
 * which stops at the first empty field or unchosen spinner. It then checks the network and posts
 * the form with the stored state and city ids. A successful response opens LoginActivity and
 * closes this screen.
 */
package com.jalnonex.bookdelievery.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView

import com.jalnonex.bookdelievery.R
import com.jalnonex.bookdelievery.adapter.CustomStateSpinnerAdapter
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Utils
import com.jalnonex.bookdelievery.constant.ValidateHelper
import com.jalnonex.bookdelievery.model.SpinnerStateModel

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_signup.*

import okhttp3.Headers

import org.json.JSONArray
import org.json.JSONException

class SignupActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var stateAdapter: CustomStateSpinnerAdapter
    /**
     * Index-aligned with the state spinner's adapter: the selection listener reads this list by
     * spinner position, so it must stay the same list the adapter was built from.
     */
    var spinnerStateList = ArrayList<SpinnerStateModel>()
    /**
     * Same position rule as spinnerStateList, for the city spinner; getCityListCallApi replaces
     * this list and the adapter together so they stay matched.
     */
    var spinnerCityList = ArrayList<SpinnerStateModel>()
    /**
     * Zero means nothing chosen, since both placeholder entries carry id 0, and validate rejects 0
     * for both state and city.
     */
    var selectedStateId = 0
    var selectedCityId = 0
    var selectedStateName: String = ""
    var selectedCityName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because initViews and setListenersToEditTexts reach the
        // views through the synthetic properties of activity_signup.
        setContentView(R.layout.activity_signup)
        initViews()
        setListenersToEditTexts()
    }

    private fun initViews() {
        txtLogin.setOnClickListener(this)
        btnSignUp.setOnClickListener(this)
        // When offline, no state request is made, so the state spinner gets no adapter,
        // selectedStateId stays 0, and validate cannot pass until the screen is opened again.
        if (!Utils.isNetworkAvailable(this)) {
            Utils.popToast(this, getString(R.string.internet_not_avail))
        } else {
            getStateListCallApi()
        }
    }

    private fun getStateListCallApi() {
        // The placeholder sits at position 0 with id 0, so server states start at position 1. For
        // example, a response [{"id":5,"name":"X"}] gives a list of size 2, and picking position 1
        // sets selectedStateId to 5.
        spinnerStateList = ArrayList()
        val s1 = SpinnerStateModel()
        s1.id = 0
        s1.name = "----- Select State -----"
        spinnerStateList.add(s1)

        val requestMap = HashMap<String, String>()
        // The second argument is only the tag handed to Utils.checkLog, and false shows no loader,
        // unlike the true used when adding a user. The request map is empty because the state
        // list takes no parameters.
        ApiConnection.connectPost(this, "SatLok Asharam", false, null, ApiCallBack.getStateList(requestMap), object : ApiConnection.ConnectListener {
            @Throws(JSONException::class)
            override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                // The body must be a JSON array of objects with an int "id" and a string "name";
                // any other shape throws JSONException, which this override declares with @Throws.
                val jsonArray = JSONArray(responseData)
                for (i in 0 until jsonArray.length()) {
                    val s = SpinnerStateModel()
                    s.id = jsonArray.getJSONObject(i).getInt("id")
                    s.name = jsonArray.getJSONObject(i).getString("name")
                    spinnerStateList.add(s)
                }
                // The placeholder keeps the size at least 1, so the adapter is set even when the
                // server sends an empty array, leaving only the placeholder to pick.
                if (spinnerStateList.size > 0) {
                    // The city request reassigns this same field, so after cities load it refers
                    // to the city adapter.
                    stateAdapter = CustomStateSpinnerAdapter(this@SignupActivity, spinnerStateList)
                    spinnerState.adapter = stateAdapter
                }
            }

            override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                Utils.popToast(this@SignupActivity, responseData)
            }

            override fun onFailure(headers: Headers) {
                Utils.popToast(this@SignupActivity, getString(R.string.failure))
            }

            override fun onConnectionFailure() {
                Utils.popToast(this@SignupActivity, getString(R.string.errorCheckNet))
            }

            override fun onException(headers: Headers, responseCode: Int) {

            }
        })
    }

    private fun getCityListCallApi() {
        // Each state selection rebuilds the city list from scratch, starting again from the id-0
        // placeholder, so cities from the previous state never mix in. The spinner shows the new
        // list at once and no city stays chosen, so none of the previous state can be picked or
        // sent while the request runs or after it fails.
        spinnerCityList = ArrayList()
        val s1 = SpinnerStateModel()
        s1.id = 0
        s1.name = "----- Select City -----"
        spinnerCityList.add(s1)
        spinnerCity.adapter = CustomStateSpinnerAdapter(this, spinnerCityList)
        selectedCityId = 0
        val requestMap = HashMap<String, String>()
        // The chosen state id is sent as a decimal string, so state 5 becomes {"id": "5"}.
        requestMap["id"] = selectedStateId.toString()
        ApiConnection.connectPost(this, "SatLok Asharam", false, null, ApiCallBack.getCityList(requestMap), object : ApiConnection.ConnectListener {
            @Throws(JSONException::class)
            override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                // An empty body gets a toast instead of parsing, and the spinner keeps only the
                // placeholder set above, so selectedCityId stays 0 and validate blocks signup.
                if (!TextUtils.isEmpty(responseData)) {
                    val jsonArray = JSONArray(responseData)
                    for (i in 0 until jsonArray.length()) {
                        val s = SpinnerStateModel()
                        s.id = jsonArray.getJSONObject(i).getInt("id")
                        s.name = jsonArray.getJSONObject(i).getString("name")
                        spinnerCityList.add(s)
                    }
                    if (spinnerCityList.size > 0) {
                        stateAdapter = CustomStateSpinnerAdapter(this@SignupActivity, spinnerCityList)
                        spinnerCity.adapter = stateAdapter

                    }
                } else {
                    Utils.popToast(this@SignupActivity, "Cities data Unavailable.")
                }
            }

            override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                Utils.popToast(this@SignupActivity, responseData)
            }

            override fun onFailure(headers: Headers) {
                Utils.popToast(this@SignupActivity, getString(R.string.failure))
            }

            override fun onConnectionFailure() {
                Utils.popToast(this@SignupActivity, getString(R.string.errorCheckNet))
            }

            override fun onException(headers: Headers, responseCode: Int) {

            }
        })
    }

    /**
     * Called only from onClick after validate passes and the network is up. Field text is sent as
     * typed, and both ids are sent as decimal strings, so state 5 and city 12 become "5" and "12".
     */
    private fun addUserCallApi() {
        val requestMap = HashMap<String, String>()
        requestMap["name"] = edUserName.text.toString()
        requestMap["email"] = edUserEmail.text.toString()
        requestMap["password"] = edPassword.text.toString()
        requestMap["city_id"] = selectedCityId.toString()
        requestMap["state_id"] = selectedStateId.toString()
        requestMap["mobile"] = edMobileNumber.text.toString()

        // The password is left out of the log
        Log.d("RequestMap", requestMap.filterKeys { it != "password" }.toString())
        ApiConnection.connectPost(this, "SatLok Asharam", true, null, ApiCallBack.addUser(requestMap), object : ApiConnection.ConnectListener {
            override fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int) {
                // The response body is ignored on success; finish removes the signup form, so Back
                // from the login screen does not return to it.
                val intent = Intent(this@SignupActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }

            override fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int) {
                Utils.popToast(this@SignupActivity, responseData)
            }

            override fun onFailure(headers: Headers) {
                Utils.popToast(this@SignupActivity, getString(R.string.failure))
            }

            override fun onConnectionFailure() {
                Utils.popToast(this@SignupActivity, getString(R.string.errorCheckNet))
            }

            override fun onException(headers: Headers, responseCode: Int) {

            }
        });


    }

    /**
     * Registers selection listeners on both spinners and live validation watchers on the four text
     * fields.
     */
    private fun setListenersToEditTexts() {
        spinnerState.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Setting an adapter makes the spinner report position 0, the placeholder, so this
                // can run with id 0 before the user touches the spinner.
                selectedStateId = spinnerStateList[position].id
                selectedStateName = spinnerStateList[position].name
                // Id 0 skips the city request, but selectedStateId is still set to 0, so going
                // back to the placeholder makes validate fail at the state check even if a city
                // was chosen before.
                if (selectedStateId > 0) {
                    if (!Utils.isNetworkAvailable(this@SignupActivity)) {
                        Utils.popToast(this@SignupActivity, getString(R.string.internet_not_avail))
                    } else {
                        getCityListCallApi()
                    }
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        spinnerCity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Reads whichever city list is current; since getCityListCallApi swaps the list
                // and adapter together, the position always indexes the list on screen.
                selectedCityId = spinnerCityList[position].id
                selectedCityName = spinnerCityList[position].name

            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        edUserName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every keystroke. The zeros in the drawable call leave the left, top and
                // bottom sides empty, so only the right-hand status icon changes.
                if (!ValidateHelper.validateEditText(edUserName)) {
                    edUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
                } else {
                    edUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark_green, 0)

                }
            }
        })

        edUserEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Same check and icon swap as the name field, so the icon here matches what
                // validate will decide for the email on submit.
                if (!ValidateHelper.validateEditText(edUserEmail)) {
                    edUserEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
                } else {
                    edUserEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark_green, 0)

                }
            }
        })

        edPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Same live check as the other fields, so the password's icon shows in advance
                // whether validate will accept it.
                if (!ValidateHelper.validateEditText(edPassword)) {
                    edPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
                } else {
                    edPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark_green, 0)

                }
            }
        })

        edMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Last of the four watchers; the mobile number gets the same live check and icon
                // swap as the other fields.
                if (!ValidateHelper.validateEditText(edMobileNumber)) {
                    edMobileNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
                } else {
                    edMobileNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark_green, 0)

                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtLogin -> {
                // LoginActivity is started without finishing this screen, so Back returns to the
                // partly filled form.
                startActivity(Intent(this, LoginActivity::class.java))
            }
            R.id.btnSignUp -> {
                // Validation runs before the network check, so an offline user with an empty field
                // sees the field message rather than the connection message.
                if (validate()) {
                    if (!Utils.isNetworkAvailable(this)) {
                        Utils.popToast(this, getString(R.string.internet_not_avail))
                    } else {
                        addUserCallApi()
                    }
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and return at the first failure, so each tap shows a single
     * toast. For example, with a name filled in and an empty email, only the email toast appears
     * and the password, mobile and spinners are not checked. Text fields also get the red icon;
     * the spinners get only a toast.
     */
    fun validate(): Boolean {
        if (!ValidateHelper.validateEditText(edUserName)) {
            Utils.popToast(this, getString(R.string.lbl_user_name_not_null))
            edUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
            return false
        } else if (!ValidateHelper.validateEditText(edUserEmail)) {
            Utils.popToast(this, getString(R.string.lbl_user_email_not_null))
            edUserEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
            return false
        } else if (!ValidateHelper.validateEditText(edPassword)) {
            Utils.popToast(this, getString(R.string.lbl_user_password_not_null))
            edPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
            return false
        } else if (!ValidateHelper.validateEditText(edMobileNumber)) {
            Utils.popToast(this, getString(R.string.lbl_user_mobile_not_null))
            edMobileNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red, 0)
            return false
        } else if (selectedStateId == 0) {
            Utils.popToast(this, getString(R.string.lbl_user_state_not_null))
            return false
        } else if (selectedCityId == 0) {
            Utils.popToast(this, getString(R.string.lbl_user_city_not_null))
            return false
        }
        return true
    }
}
