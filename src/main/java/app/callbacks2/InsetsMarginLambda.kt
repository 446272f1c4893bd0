package app.callbacks2

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat

// Applies a fixed margin on every side, with the system bars' top inset added to the top margin.
class InsetsMarginLambda(private val target: CoordinatorLayout.LayoutParams, private val margin: Int) : (WindowInsetsCompat?) -> Unit {
    override fun invoke(insets: WindowInsetsCompat?) {
        // Null insets leave margins untouched. Example: margin 16 with top inset 24 gives top
        // margin 40.
        if (insets != null) {
            val topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            target.setMargins(margin, margin + topMargin, margin, margin)
        }
    }
}
