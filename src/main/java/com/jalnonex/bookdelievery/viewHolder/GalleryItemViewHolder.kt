/*
 * Caches the image view of one gallery row so a RecyclerView adapter can fill it.
 */
package com.jalnonex.bookdelievery.viewHolder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.jalnonex.bookdelievery.R

class GalleryItemViewHolder(view: View) : RecyclerView.ViewHolder(view){

     var imgGallery: ImageView = view.findViewById(R.id.imgGallery)
}
