package app.ui.adapters

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.core.widget.ImageViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** The app's data-binding adapters: visibility, images and backgrounds with tints, colours, refresh. */
object ViewBindingAdapter {

    /** Shown when [visible] is true, else gone. */
    @JvmStatic fun setVisible(view: View, visible: Boolean?) {
        view.visibility = if (visible == true) View.VISIBLE else View.GONE
    }

    @JvmStatic fun setVisibleIf(view: View, visible: Boolean?) = setVisible(view, visible)

    @JvmStatic fun setVisibleOrGone(view: View, visible: Boolean?) = setVisible(view, visible)

    /**
     * The inspection screen's visibility adapter, its only caller: the values it passes are the shown
     * ones (carsVisible, chatVisible, online, ...), so shown when [shown] is true, else gone.
     */
    @JvmStatic fun setHidden(view: View, shown: Boolean?) = setVisible(view, shown)

    /** Shown when [visible] is true, else invisible (keeps its space). */
    @JvmStatic fun setVisibleOrInvisible(view: View, visible: Boolean?) {
        view.visibility = if (visible == true) View.VISIBLE else View.INVISIBLE
    }

    private fun tint(view: View, colorRes: Int?): ColorStateList? =
        colorRes?.takeIf { it != 0 }?.let { ColorStateList.valueOf(ContextCompat.getColor(view.context, it)) }

    /** The drawable [resId] (0 or null: none), tinted with the colour resource [tintRes] if given (0: none). */
    @JvmStatic fun setImage(view: ImageView, resId: Int?, tintRes: Int?) {
        if (resId == null || resId == 0) view.setImageDrawable(null) else view.setImageResource(resId)
        ImageViewCompat.setImageTintList(view, tint(view, tintRes))
    }

    @JvmStatic fun setImageWithTint(view: ImageView, resId: Int?, tintRes: Int?) = setImage(view, resId, tintRes)

    @JvmStatic fun setSrc(view: ImageView, resId: Int?, tintRes: Int?) = setImage(view, resId, tintRes)

    @JvmStatic fun setIcon(view: ImageView, resId: Int?, tintRes: Int?) = setImage(view, resId, tintRes)

    @JvmStatic fun setTintedDrawable(view: ImageView, resId: Int?, tintRes: Int?) = setImage(view, resId, tintRes)

    /** The background drawable [resId] (0 or null: none), tinted with the colour resource [tintRes] if given. */
    @JvmStatic fun setBackground(view: View, resId: Int?, tintRes: Int?) {
        view.background = if (resId == null || resId == 0) null else AppCompatResources.getDrawable(view.context, resId)
        ViewCompat.setBackgroundTintList(view, tint(view, tintRes))
    }

    @JvmStatic fun setTintedBackground(view: View, resId: Int?, tintRes: Int?) = setBackground(view, resId, tintRes)

    @JvmStatic fun clearBackground(view: View) {
        view.background = null
    }

    /** The text colour from the colour resource [colorRes]; null keeps the current one. */
    @JvmStatic fun setTextColor(view: TextView, colorRes: Int?) {
        if (colorRes != null && colorRes != 0) view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }

    @JvmStatic fun setSelected(view: View, selected: Boolean?) {
        view.isSelected = selected == true
    }

    @JvmStatic fun setFocused(view: View, focused: Boolean?) {
        if (focused == true) view.requestFocus() else view.clearFocus()
    }

    @JvmStatic fun applyEnabled(view: View, enabled: Boolean?) {
        view.isEnabled = enabled == true
    }

    @JvmStatic fun setAvailable(view: View, available: Boolean?) = applyEnabled(view, available)

    @JvmStatic fun setOnRefresh(view: SwipeRefreshLayout, listener: SwipeRefreshLayout.OnRefreshListener?) {
        view.setOnRefreshListener(listener)
    }

    @JvmStatic fun setOnRefreshListener(view: SwipeRefreshLayout, listener: SwipeRefreshLayout.OnRefreshListener?) =
        setOnRefresh(view, listener)

    /** Clips the view's content to its outline (rounded corners of its background). */
    @JvmStatic fun setClipped(view: View, clipped: Boolean) {
        view.clipToOutline = clipped
    }

    /** Pads the view at the bottom by the system bars' inset, on top of its own padding. */
    @JvmStatic fun setUp(view: View) {
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.updatePadding(bottom = bottom + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            insets
        }
    }
}
