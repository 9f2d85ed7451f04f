/*
 * Both methods take a nullable ISearch, so a host must accept null here.
 */
package com.jalnonex.bookdelievery.viewHolder

/** The host that forwards search text to its registered fragments. */
interface IFragmentListener {
    fun addiSearch(iSearch: ISearch?)
    fun removeISearch(iSearch: ISearch?)
}
