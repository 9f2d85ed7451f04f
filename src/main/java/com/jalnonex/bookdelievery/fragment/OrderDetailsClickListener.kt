/*
 * Opens OrderDetailsActivity for the tapped row's order. The order goes along as Gson JSON under
 * orderDetails, with orderStatus set to true.
 */
package com.jalnonex.bookdelievery.fragment

import android.content.Intent
import android.view.View

import com.jalnonex.bookdelievery.model.OrderDetailsModel
import com.jalnonex.bookdelievery.ui.OrderDetailsActivity
import com.google.gson.Gson

internal class OrderDetailsClickListener(val listener: NewOrderAdapterListener, val model: OrderDetailsModel) :
        View.OnClickListener {
    override fun onClick(view: View?) {
        val intent = Intent(listener.fragment.activity, OrderDetailsActivity::class.java)
        intent.putExtra("orderDetails", Gson().toJson(model))
        intent.putExtra("orderStatus", true)
        listener.fragment.startActivity(intent)
    }

}
