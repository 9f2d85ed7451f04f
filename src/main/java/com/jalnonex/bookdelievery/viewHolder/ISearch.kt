/*
 * The text is nullable; in OrdersTest an empty query brings back the whole list.
 */
package com.jalnonex.bookdelievery.viewHolder

/** Takes the search text typed in the host's toolbar. */
interface ISearch {
    fun onTextQuery(text: String?)
}
