/*
 * Text input field that reacts to touches only while editMode is on; editMode starts off.
 */
package com.melrorio.common.util.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.textfield.TextInputEditText

class ClickThroughTextInputEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {

    var editMode: Boolean = false

    // Outside edit mode touches pass through to the views behind
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (editMode) {
            super.onTouchEvent(event)
        } else {
            // Returning false leaves the touch unconsumed, so a parent view gets it.
            false
        }
    }
}
