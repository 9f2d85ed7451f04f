/*
 * Declares the Retrofit HTTP endpoints of the service; each returns an unexecuted Call whose
 * response body is parsed into BaseData. Read endpoints send their parameters as URL query
 * entries, while register and login send form-encoded POST bodies. The order, version, cancel and
 * share-status endpoints also carry an Authorization header holding the caller's string exactly as
 * given.
 */
package com.jalnonex.bookdelievery.connection

import com.jalnonex.bookdelievery.model.BaseData

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface Api {

    /**
     * These paths are relative, so Retrofit resolves them against the base URL of the client that
     * creates this interface.
     */
    @GET("states")
    fun getStateList(@QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @GET("cities")
    fun getCityList(@QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @FormUrlEncoded
    @POST("register")
    fun addUser(@FieldMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @FormUrlEncoded
    @POST("login")
    fun userLogin(@FieldMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @GET("status")
    fun getStatusList(@QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    /**
     * This state change is sent as a GET request, so the update values travel in the URL query
     * string.
     */
    @GET("status-update")
    fun updateBookOrderStatus(@Header("Authorization") value: String, @QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @GET("in-progress")
    fun getNewOrderList(@Header("Authorization") value: String, @QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @GET("processed")
    fun getRunningOrderList(@Header("Authorization") value: String, @QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @GET("completed")
    fun getCompletedOrderList(@Header("Authorization") value: String, @QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @GET("version")
    fun checkVersion(@Header("Authorization") value: String, @QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @GET("grid")
    fun getGallery(@QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @GET("cancelled")
    fun getCancelOrderList(@Header("Authorization") value: String, @QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

    @GET("share-status-update")
    fun updateMessageIds(@Header("Authorization") value: String, @QueryMap fieldMap: HashMap<String, String>?): Call<BaseData>

}
