package com.prirotor.app.entity.settings

import android.text.InputType

/** How a settings row is edited, with the keyboard it needs. */
enum class SettingsEditType(val inputType: Int) {
    NONE(InputType.TYPE_NULL),
    TEXT(InputType.TYPE_CLASS_TEXT),
    INTEGER_NUMBER(InputType.TYPE_CLASS_NUMBER),
    DECIMAL_NUMBER(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL),
    DROPDOWN(InputType.TYPE_NULL)
}
