/*
 * Caches the views of one order row so a RecyclerView adapter can fill in the book name, city,
 * price, status, date, address and image without searching the row again. Each lookup runs once,
 * when the holder is built from the inflated row.
 */
package com.jalnonex.bookdelievery.viewHolder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnonex.bookdelievery.R

class NewOrderViewHolder (view: View): RecyclerView.ViewHolder(view){

        var relContainer: RelativeLayout = itemView.findViewById(R.id.relContainer)
        var linearItem:LinearLayout=itemView.findViewById(R.id.linearItem)
        var txtBookName: TextView = itemView.findViewById(R.id.txtBookName)
        var txtOrderCity: TextView = itemView.findViewById(R.id.txtOrderCity)
        var txtBookPrice: TextView = itemView.findViewById(R.id.txtBookPrice)
        var txtorderStatus: TextView = itemView.findViewById(R.id.txtorderStatus)
        var txtorderDate: TextView = itemView.findViewById(R.id.txtorderDate)
        var imgBookImage: ImageView = itemView.findViewById(R.id.imgBookImage)
        /**
         * Refers to the same TextView as txtorderStatus, because both look up R.id.txtorderStatus.
         */
        var txtOrderStatus: TextView =itemView.findViewById(R.id.txtorderStatus)
        var txtOrderAddress: TextView =itemView.findViewById(R.id.txtOrderAddress)
        /**
         * Found by the id txtViewDetails.
         */
        var txtOrderDetails : TextView =itemView.findViewById(R.id.txtViewDetails)
}
