/*
 * doInBackground makes the checkVersion call synchronously, using the stored user's token and this
 * version name, and reduces the answer to a Boolean. onPostExecute then acts on that Boolean on
 * the main thread.
 */
package com.jalnonex.bookdelievery.helper

import android.os.AsyncTask
import com.jalnonex.bookdelievery.connection.ApiCallBack
import com.jalnonex.bookdelievery.connection.ApiConnection
import com.jalnonex.bookdelievery.constant.Constant
import com.jalnonex.bookdelievery.ui.HomeActivty
import java.io.IOException

/**
 * Asks the server, off the main thread, whether this version of the app must be updated, and
 * shows Home's update dialog when the answer is "true".
 */
class ForceVersionUpdate(private val versionName: String, private val activity: HomeActivty) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {
        val map = HashMap<String, String>()
        map["version"] = versionName
        return try {
            val body = ApiCallBack.checkVersion("Bearer " + Constant.getUserData(activity).token, map).execute().body()
            // A string "true" and a boolean true both pass, since dataText renders either as true.
            // A missing body, an HTTP error, a status other than OK or any other data all give
            // false.
            body != null && body.status == Constant.STATUS_CODE.OK && ApiConnection.dataText(body.data) == "true"
        } catch (e: IOException) {
            // A network failure only means no dialog; nothing is reported.
            false
        }
    }

    override fun onPostExecute(updateRequired: Boolean) {
        // A screen that is already finishing gets no dialog.
        if (updateRequired && !activity.isFinishing) {
            activity.showUpdateDialog()
        }
    }
}
