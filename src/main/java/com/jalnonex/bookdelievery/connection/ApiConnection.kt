package com.jalnonex.bookdelievery.connection

import android.app.Dialog
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.constant.Utils
import com.jalnonex.bookdelievery.model.BaseData
import okhttp3.Headers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

object ApiConnection {

    /**
     * System property that points the app at another server, such as a stand-in on this machine;
     * unset, Constant.getBaseUrl() is used.
     */
    const val BASE_URL_PROPERTY = "bookdelievery.baseUrl"

    interface ConnectListener {
        fun onResponseSuccess(responseData: String, headers: Headers, responseCode: Int)
        fun onResponseFailure(responseData: String, headers: Headers, responseCode: Int)
        fun onFailure(headers: Headers)
        fun onConnectionFailure()
        fun onException(headers: Headers, responseCode: Int)
    }

    @JvmStatic
    fun getClient(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, Constant.getBaseUrl()))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Runs the call in the background and hands its answer to the listener on the main thread.
     * With showLoader, the given loader, or Utils.getLoader, shows until the answer is in.
     */
    fun connectPost(context: Context, label: String, showLoader: Boolean, loader: Dialog?, call: Call<BaseData>, listener: ConnectListener) {
        val dialog = if (showLoader) loader ?: Utils.getLoader(context) else null
        dialog?.show()
        call.enqueue(object : Callback<BaseData> {
            override fun onResponse(call: Call<BaseData>, response: Response<BaseData>) {
                dialog?.dismiss()
                val headers = response.headers()
                val code = response.code()
                try {
                    val body = response.body() ?: errorEnvelope(response)
                    when {
                        body == null -> listener.onFailure(headers)
                        body.status == Constant.STATUS_CODE.OK -> listener.onResponseSuccess(dataText(body.data), headers, code)
                        else -> listener.onResponseFailure(body.message ?: "", headers, code)
                    }
                } catch (e: Exception) {
                    Utils.checkLog(label, e.message, e)
                    listener.onException(headers, code)
                }
            }

            override fun onFailure(call: Call<BaseData>, t: Throwable) {
                dialog?.dismiss()
                Utils.checkLog(label, t.message, t)
                if (t is IOException && t !is MalformedJsonException) {
                    listener.onConnectionFailure()
                } else {
                    listener.onException(Headers.of(), 0)
                }
            }
        })
    }

    /** The envelope that an HTTP error answer may carry, or null when it has none. */
    private fun errorEnvelope(response: Response<BaseData>): BaseData? {
        return try {
            Gson().fromJson(response.errorBody()?.string(), BaseData::class.java)?.takeIf { it.message != null }
        } catch (e: JsonParseException) {
            null
        }
    }

    /** A JSON string's own text, else the JSON of the data. */
    internal fun dataText(data: JsonElement?): String {
        return when {
            data == null || data.isJsonNull -> ""
            data.isJsonPrimitive && data.asJsonPrimitive.isString -> data.asString
            else -> data.toString()
        }
    }
}
