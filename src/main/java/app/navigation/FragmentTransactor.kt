/*
 * Turns navigation requests into fragment transactions on a nullable FragmentManager: replacing a
 * container's content, adding a sheet into a container, or showing a BottomSheetDialogFragment as
 * a dialog. The methods that place a fragment first set the given Bundle as its arguments,
 * overwriting any it had. They then add the slide animations and a back stack entry named by the
 * tag when asked, and commit. Methods taking their own manager ignore the constructor's one, and a
 * null manager makes a call do nothing.
 */
package app.navigation

import android.os.Bundle

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.quavebex.dominos.R

/**
 * Handles low-level fragment transactions.
 */
class FragmentTransactor(private val fragmentManager: FragmentManager?) {

    /**
     * Removes every fragment the manager holds in one transaction; commitNow runs it before
     * returning, and the removals are not put on the back stack.
     */
    private fun popAllFragments(manager: FragmentManager) {
        val transaction = manager.beginTransaction()
        for (fragment in manager.fragments) {
            transaction.remove(fragment)
        }
        transaction.commitNow()
    }

    /**
     * commit only schedules the transaction, so the new fragment is not in place when the caller
     * returns; once the host's state is saved, commit throws IllegalStateException.
     */
    private fun commitTransaction(transaction: FragmentTransaction) {
        transaction.commit()
    }

    // Pops every back stack entry, inclusive of the entry itself.
    private fun popBackStackAll() {
        // The count is read once, so with three entries i runs 0, 1, 2; popBackStack only queues
        // each pop, so the entry at index i can still be read while the loop runs.
        for (i in 0 until (fragmentManager?.backStackEntryCount ?: 0)) {
            fragmentManager?.popBackStack(fragmentManager.getBackStackEntryAt(i).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    fun popBackStack() {
        fragmentManager?.popBackStack()
    }

    fun clearFragments(manager: FragmentManager?) {
        manager?.let { popAllFragments(it) }
    }

    /**
     * Replaces the content of container rId; with backStack true, Back restores the previous
     * content, and a null tag leaves the back stack entry unnamed.
     */
    fun replaceFragment(fragment: Fragment, b: Bundle?, @IdRes rId: Int, tag: String?, backStack: Boolean) {
        fragmentManager?.let { manager ->
            fragment.arguments = b
            val transaction = manager.beginTransaction()
            // A clearing replace pops the stack, then replaces: with reordering, the screens the
            // pops bring back are never started, so none takes a result meant for the new screen.
            transaction.setReorderingAllowed(true)
            transaction.replace(rId, fragment, tag)

            if (backStack) transaction.addToBackStack(tag)
            commitTransaction(transaction)
        }
    }

    fun replaceFragmentClearingStack(fragment: Fragment, b: Bundle?, @IdRes rId: Int, tag: String, backStack: Boolean) {
        popBackStackAll()
        replaceFragment(fragment, b, rId, tag, backStack)
    }

    fun showBottomSheetDialog(
        bottomSheetDialogFragment: BottomSheetDialogFragment,
        b: Bundle?,
        tag: String,
        backStack: Boolean
    ) {
        fragmentManager?.let { manager ->
            bottomSheetDialogFragment.arguments = b
            val transaction = manager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.enter_slide_in_up,
                R.anim.enter_slide_out_up,
                R.anim.enter_slide_in_up,
                R.anim.enter_slide_out_up,
            )
            if (backStack) transaction.addToBackStack(tag)

            // Only shown when no added fragment carries this tag.
            val prev = manager.findFragmentByTag(tag)
            // With a sheet already added under this tag, show is skipped and the transaction is
            // never committed, so a second call opens nothing.
            if (prev == null || !prev.isAdded)
                bottomSheetDialogFragment.show(transaction, tag)
        }
    }

    fun replaceFragmentAnimated(
        manager: FragmentManager?,
        fragment: Fragment,
        b: Bundle?,
        @IdRes rId: Int,
        tag: String,
        backStack: Boolean,
        animation: Boolean,
    ) {
        manager?.let {
            fragment.arguments = b
            val transaction = manager.beginTransaction()
            if (animation) transaction.setCustomAnimations(
                R.anim.enter_slide_in_up,
                R.anim.enter_slide_out_up,
                R.anim.enter_slide_in_up,
                R.anim.enter_slide_out_up,
            )
            transaction.replace(rId, fragment, tag)
            if (backStack) transaction.addToBackStack(tag)
            commitTransaction(transaction)
        }
    }

    /**
     * A DialogFragment given a container shows its view inside that container rather than opening
     * a dialog.
     */
    fun replaceBottomSheet(
        manager: FragmentManager?,
        bottomSheetDialogFragment: BottomSheetDialogFragment,
        b: Bundle?,
        @IdRes rId: Int,
        tag: String,
        backStack: Boolean,
        animation: Boolean,
    ) {
        manager?.let {
            bottomSheetDialogFragment.arguments = b
            val transaction = it.beginTransaction()
            if (animation) transaction.setCustomAnimations(
                R.anim.enter_slide_in_up,
                R.anim.enter_slide_out_up,
                R.anim.enter_slide_in_up,
                R.anim.enter_slide_out_up,
            )
            transaction.replace(rId, bottomSheetDialogFragment, tag)
            if (backStack) transaction.addToBackStack(tag)
            commitTransaction(transaction)
        }
    }

    /**
     * Adds rather than replaces, so the container's current fragment stays beneath the sheet, and
     * with backStack true, Back removes only the sheet.
     */
    fun addBottomSheetAnimated(
        manager: FragmentManager?,
        bottomSheetDialogFragment: BottomSheetDialogFragment,
        b: Bundle?,
        @IdRes rId: Int,
        tag: String,
        backStack: Boolean,
        animation: Boolean,
    ) {
        manager?.let {
            bottomSheetDialogFragment.arguments = b
            val transaction = it.beginTransaction()
            if (animation) transaction.setCustomAnimations(
                R.anim.enter_slide_in_up,
                R.anim.enter_slide_out_up,
                R.anim.enter_slide_in_up,
                R.anim.enter_slide_out_up,
            )
            transaction.add(rId, bottomSheetDialogFragment, tag)
            if (backStack) transaction.addToBackStack(tag)
            commitTransaction(transaction)
        }
    }
}
