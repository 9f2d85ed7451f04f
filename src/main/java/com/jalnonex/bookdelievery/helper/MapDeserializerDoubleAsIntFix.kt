/*
 * deserialize hands the whole tree to read, which recurses through it. Arrays become lists,
 * objects become maps keyed by member name, and JSON null becomes null. Each primitive becomes the
 * matching Kotlin value.
 */
package com.jalnonex.bookdelievery.helper

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a JSON object into a Map<String, Any> whose whole numbers come back as integers, not
 * doubles; nested objects and arrays are read the same way.
 */
class MapDeserializerDoubleAsIntFix : JsonDeserializer<Map<String, Any>> {

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Map<String, Any> {
        // The cast holds when the top level is a JSON object. An array at the top gives a List,
        // and the cast throws ClassCastException.
        return read(json) as Map<String, Any>
    }

    private fun read(json: JsonElement): Any? {
        return when {
            json.isJsonArray -> json.asJsonArray.map { read(it) }
            json.isJsonObject -> json.asJsonObject.entrySet().associate { it.key to read(it.value) }
            json.isJsonNull -> null
            json.asJsonPrimitive.isNumber -> {
                val number = json.asDouble
                when {
                    // A number with a fraction stays a Double: 2.5 stays 2.5, while 3.0 goes on
                    // and becomes the Int 3.
                    number != Math.rint(number) -> number
                    // Whole values outside Int range become Long, so 3000000000.0 gives
                    // 3000000000L.
                    number >= Int.MIN_VALUE && number <= Int.MAX_VALUE -> number.toInt()
                    else -> number.toLong()
                }
            }
            json.asJsonPrimitive.isBoolean -> json.asBoolean
            else -> json.asString
        }
    }
}
