/*
 * CompleteFragment and the empty-query filter use this to order filterDataList. Collections.sort
 * is stable, so equal ids keep their relative order.
 */
package com.jalnonex.bookdelievery.fragment

import com.jalnonex.bookdelievery.model.OrderDetailsModel

// Orders by message id, highest first
internal object MessageIdComparator : Comparator<OrderDetailsModel> {
    override fun compare(o1: OrderDetailsModel, o2: OrderDetailsModel): Int {
        return o2.messageId.compareTo(o1.messageId)
    }

}
