/*
 * The list is nullable, so a host with no orders yet may pass null, and receivers must handle it.
 */
package com.jalnonex.bookdelievery.viewHolder

import com.jalnonex.bookdelievery.model.OrderDetailsModel

/** Takes the order list that the host holds once the fragment is created. */
interface IDataCallback {
    fun onFragmentCreated(listData: ArrayList<OrderDetailsModel>?)
}
