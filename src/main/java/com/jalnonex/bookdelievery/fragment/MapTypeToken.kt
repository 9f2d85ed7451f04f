/*
 * Gson type for a string-keyed map, registered with MapDeserializerDoubleAsIntFix during parsing.
 */
package com.jalnonex.bookdelievery.fragment

import com.google.gson.reflect.TypeToken

class MapTypeToken : TypeToken<Map<String?, Any?>?>() {

}
