/*
 * Factory that wraps a name in a new StringValue qualifier.
 */
package app.values

object StringValues {
    fun of(name: String) = StringValue(name)
}
