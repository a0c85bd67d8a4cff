// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package profile

object ProfileTabsAdapter {
    object ConsentType {
        fun tabPosition(): Int = 0
    }
}
