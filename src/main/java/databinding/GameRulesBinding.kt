/*
 * Inflates the game-rules layout. Its close button is the only view looked up and kept.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/game_rules.xml: the rules text and a close button. */
class GameRulesBinding private constructor(root: View) : ViewDataBinding(root) {
    val closeButton: Button = root.findViewById(R.id.closeButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            GameRulesBinding(inflater.inflate(R.layout.game_rules, container, attachToParent))
    }
}
