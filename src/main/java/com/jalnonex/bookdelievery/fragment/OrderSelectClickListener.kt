/*
 * Adds the row's order to the fragment's orderSelected, or removes it if already there. Then it
 * redraws the whole list so onBindViewHolder recolours the rows.
 */
package com.jalnonex.bookdelievery.fragment

import android.view.View

import com.jalnonex.bookdelievery.model.OrderDetailsModel

internal class OrderSelectClickListener(val listener: NewOrderAdapterListener, val model: OrderDetailsModel) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (listener.fragment.orderSelected.contains(model)) {
            listener.fragment.orderSelected.remove(model)
        } else {
            listener.fragment.orderSelected.add(model)
        }
        listener.fragment.adapter.notifyDataSetChanged()
    }

}
