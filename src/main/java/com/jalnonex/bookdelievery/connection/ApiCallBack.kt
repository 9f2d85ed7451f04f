/*
 * Gives app code one object to start each server request through. Every method passes its token
 * and parameter map unchanged to the matching Api endpoint and returns the Call without running
 * it. Callers choose execute() or enqueue() on that Call and handle the BaseData response
 * themselves.
 */
package com.jalnonex.bookdelievery.connection

import com.jalnonex.bookdelievery.model.BaseData

import java.util.HashMap

import retrofit2.Call

object ApiCallBack {

    /**
     * The getter runs on every access, so each request calls ApiConnection.getClient() again and
     * creates a new Api proxy, since nothing is cached in this object.
     */
    internal val restInterface:Api
        get() {
            return ApiConnection.getClient().create(Api::class.java)
        }

    /**
     * A Retrofit Call can run only once, so to retry, clone it or call this method again.
     */
    fun getStateList(map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.getStateList(map)
    }

    fun getCityList(map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.getCityList(map)
    }

    fun addUser(map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.addUser(map)
    }

    fun userLogin(map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.userLogin(map)
    }

    fun getStatusList(map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.getStatusList(map)
    }

    /**
     * authToken becomes the whole Authorization header value, so the caller must already include
     * any scheme prefix.
     */
    fun updateBookOrderStatus(authToken: String,map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.updateBookOrderStatus(authToken,map)
    }

    fun getNewOrderList(authToken: String,map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.getNewOrderList(authToken,map)
    }

    fun getRunningOrderList(authToken: String,map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.getRunningOrderList(authToken,map)
    }

    fun getCompletedOrderList(authToken: String,map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.getCompletedOrderList(authToken,map)
    }

    fun checkVersion(authToken: String,map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.checkVersion(authToken,map)
    }

    fun getGallery(map: HashMap<String,String>?): Call<BaseData> {
        return restInterface.getGallery(map)
    }

    fun getCancelOrderList(authToken: String, map: HashMap<String, String>?): Call<BaseData> {
        return restInterface.getCancelOrderList(authToken,map)
    }

    fun updateMessageIds(authToken: String, map: HashMap<String, String>?): Call<BaseData> {
        return restInterface.updateMessageIds(authToken,map)
    }

}
