/*
 * Koin qualifier wrapping a string, whose equality, hash code and text form all come from that
 * string alone.
 */
package app.values

import org.koin.core.qualifier.Qualifier

class StringValue(override val value: String) : Qualifier  {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringValue) return false
        return  (value == other.value)
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String = value
}
