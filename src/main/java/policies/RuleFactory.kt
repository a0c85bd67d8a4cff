package policies

import com.quavebex.dominos.io.models.basket.CalculatedResponse

/** The checkout's order rules. */
class RuleFactory {
    /** The calculated total is under the minimum the calculation names (none: no minimum). */
    fun isBelowMinimum(response: CalculatedResponse?): Boolean {
        val minimum = response?.minimumTotal?.toDoubleOrNull() ?: return false
        val total = response.basketTotal?.toDoubleOrNull() ?: return false
        return total < minimum
    }
}
