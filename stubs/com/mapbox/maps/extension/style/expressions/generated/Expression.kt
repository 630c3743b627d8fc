// Stands in for the Mapbox Maps SDK's style expression: its JSON, as Gson holds it.
package com.mapbox.maps.extension.style.expressions.generated

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

/**
 * Only get, match, all, literal and fromRaw build expressions here, whereas the SDK offers many
 * more operators.
 */
class Expression(val json: JsonElement) {
    override fun toString() = json.toString()

    companion object {
        fun fromRaw(expression: String) = Expression(JsonParser.parseString(expression))
        fun literal(value: String) = Expression(JsonPrimitive(value))
        fun literal(value: Boolean) = Expression(JsonPrimitive(value))
        fun get(key: String) = operation("get", literal(key))
        fun match(vararg expressions: Expression) = operation("match", *expressions)
        fun all(vararg expressions: Expression) = operation("all", *expressions)

        private fun operation(operator: String, vararg arguments: Expression) =
            Expression(JsonArray().apply { add(operator); arguments.forEach { add(it.json) } })
    }
}
