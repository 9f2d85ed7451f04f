/*
 * Routes every RecyclerView callback to a pluggable AdapterListener, so one adapter class can
 * serve any list whose layout, binding, count and view types the listener decides.
 */
package com.jalnonex.bookdelievery.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * The listener is a var and can be swapped, but the adapter does not refresh itself, so the caller
 * must notify it after a swap.
 */
class CustomAdapter(internal var listener: AdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return  listener.onCreateViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return listener.onBindViewHolder(holder,position)
    }

    override fun getItemCount(): Int {
        return listener.getItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return listener.getItemViewType(position)
    }

    /**
     * RecyclerView passes the value returned by getItemViewType to onCreateViewHolder as its
     * viewType.
     */
    interface AdapterListener {
        fun onCreateViewHolder(parent: ViewGroup,
                               viewType: Int): RecyclerView.ViewHolder
        fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                             position: Int)
        fun getItemCount(): Int
        fun getItemViewType(position: Int): Int
        fun filterData(query: String)
    }


}
