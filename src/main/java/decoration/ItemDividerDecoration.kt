/*
 * Reserves space under each list item and paints a rectangle of the given colour into that space.
 */
package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A line of the given colour and height (in dp) under each item of a list. */
class ItemDividerDecoration(context: Context, color: Int, heightDp: Float) : RecyclerView.ItemDecoration() {
    /**
     * Converted from dp to pixels once; for example, 1 dp at density 2.75 gives 2.75 px.
     */
    private val height = heightDp * context.resources.displayMetrics.density
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Rounded up so the reserved gap covers the whole line: 2.75 px reserves 3 px.
        outRect.bottom = kotlin.math.ceil(height).toInt()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Walks only the attached children, the last one included, so a line is drawn under the
        // final item too.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), child.bottom + height, paint)
        }
    }
}
