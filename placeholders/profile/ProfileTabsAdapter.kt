// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package profile

object ProfileTabsAdapter {
    fun loyaltyTab(): Int = 0

    object ConsentType {
        fun tabPosition(): Int = 0
    }
}
