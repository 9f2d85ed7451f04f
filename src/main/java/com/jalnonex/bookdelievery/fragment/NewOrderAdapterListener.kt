/*
 * Supplies CustomAdapter with its row count, views, binding and filtering, all read from the
 * owning CompleteFragment's lists. filterData rebuilds filterDataList from newOrderList, and every
 * bind reads filterDataList by position. Both lists must therefore be updated before
 * notifyDataSetChanged runs. Each bound row gets new click listeners tied to its own order, one
 * for selection and one for opening details.
 */
package com.jalnonex.bookdelievery.fragment

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.jalnonex.bookdelievery.R
import com.jalnonex.bookdelievery.adapter.CustomAdapter
import com.jalnonex.bookdelievery.constant.Utils
import com.jalnonex.bookdelievery.model.OrderDetailsModel
import com.jalnonex.bookdelievery.viewHolder.NewOrderViewHolder

import java.text.SimpleDateFormat
import java.util.Collections

class NewOrderAdapterListener(val fragment: CompleteFragment) : CustomAdapter.AdapterListener {

    /**
     * Case-insensitive substring match on the address only. Orders with an empty address never
     * match, and an empty query shows every order again, newest first, as loaded.
     */
    override fun filterData(query: String) {
        if (query != "") {
            fragment.filterDataList.clear()
            // Matches keep newOrderList's response order, because only the empty-query branch
            // sorts again. Example: the query PUNE keeps an order whose address contains pune.
            for (item in fragment.newOrderList) {
                if (!Utils.isEmptyString(item.address)) {
                    if (item.address.toLowerCase().contains(query.toLowerCase())) {
                        fragment.filterDataList.add(item)
                    }
                }
            }
            fragment.adapter.notifyDataSetChanged()
        } else {
            fragment.filterDataList.clear()
            fragment.filterDataList.addAll(fragment.newOrderList)
            Collections.sort(fragment.filterDataList, MessageIdComparator)
            fragment.adapter.notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return fragment.filterDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.new_order_item, parent, false)
        return NewOrderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as NewOrderViewHolder
        val model = fragment.filterDataList[position]
        // A missing book blanks the title so a recycled row doesn't keep another order's text.
        if (model.book != null) {
            val bookModel = model.book
            viewHolder.txtBookName.text = Utils.isEmptyValue(bookModel.name)
        } else {
            viewHolder.txtBookName.text = ""
        }
        viewHolder.txtOrderCity.text = Utils.isEmptyValue(model.city)
        // The price always shows as zero rupees, and the model is not read for it.
        viewHolder.txtBookPrice.text = "\u20B9 0"
        viewHolder.txtorderStatus.text = Utils.isEmptyValue(model.current_status)
        viewHolder.txtOrderAddress.text = Utils.isEmptyValue(model.address)
        viewHolder.relContainer.setOnClickListener(OrderSelectClickListener(this, model));
        // Both colours must be set, selected grey and the rest white, because recycled rows carry
        // over their old background.
        if (fragment.orderSelected.contains(model)) {
            viewHolder.relContainer.setBackgroundColor(fragment.resources.getColor(R.color.grey_10))
        } else {
            viewHolder.relContainer.setBackgroundColor(
                    fragment.resources.getColor(R.color
                            .white))
        }
        // createdAt must match yyyy-MM-dd HH:mm:ss or parse throws ParseException. The same
        // formatter is then switched to a short month-name pattern for display.
        val spf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val newDate = spf.parse(model.createdAt)
        spf.applyPattern("MMM d , yyyy")
        val orderDate = spf.format(newDate)
        viewHolder.txtorderDate.text = orderDate
        // The books drawable shows while the image at bookPath loads.
        Glide.with(fragment.activity!!.applicationContext).load(model.bookPath).centerCrop().placeholder(R.drawable.books).into(viewHolder.imgBookImage)
        viewHolder.txtOrderDetails.setOnClickListener(OrderDetailsClickListener(this, model))
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }
}
