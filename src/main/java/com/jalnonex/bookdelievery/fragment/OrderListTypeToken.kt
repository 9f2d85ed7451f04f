/*
 * Gson type token that turns the response JSON array into OrderDetailsModel objects.
 */
package com.jalnonex.bookdelievery.fragment

import com.jalnonex.bookdelievery.model.OrderDetailsModel
import com.google.gson.reflect.TypeToken

class OrderListTypeToken : TypeToken<List<OrderDetailsModel>>() {

}
