/*
 * Inflates the game screen and keeps its two image views, the code input and its three buttons.
 * Each is looked up by id once, right after inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.databinding.ViewDataBinding
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R

/** Binding of layout/game.xml: the wheel, the code field, play, rules and the rules page. */
class GameBinding private constructor(root: View) : ViewDataBinding(root) {
    val imgRoulette: ImageView = root.findViewById(R.id.imgRoulette)
    val animResult: ImageView = root.findViewById(R.id.animResult)
    /**
     * This is a TextInputLayout, so the typed code is reached through its EditText, not through
     * this view's own text.
     */
    val inputCode: TextInputLayout = root.findViewById(R.id.inputCode)
    val play: Button = root.findViewById(R.id.play)
    val btnReloadPages: Button = root.findViewById(R.id.btnReloadPages)
    val btnPdf: Button = root.findViewById(R.id.btnPdf)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            GameBinding(inflater.inflate(R.layout.game, container, attachToParent))
    }
}
