/*
 * Inflates the rules layout and binds its single close button.
 */
package com.quavebex.dominos.ui.main.game.rules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.GameRulesBinding
import utils.ClickUtils

/** How the game is played, in a sheet that the close button dismisses. */
class GameRulesFragment : BottomSheetDialogFragment() {

    val className: String get() = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = GameRulesBinding.inflate(inflater, container, false)
        // The close button is the only control bound, and the sheet holds no other state.
        ClickUtils.bindClick(binding.closeButton) { dismiss() }
        return binding.root
    }
}
