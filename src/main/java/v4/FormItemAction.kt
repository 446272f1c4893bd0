package v4

import app.ui.edit.SettingsEditField

/**
 * The action behind one row of an edit form: writes the row's edited value into the form's body,
 * handles the row's taps, and tells whether the row can be edited.
 */
open class FormItemAction : EditFieldListener {
    /** A row whose action is not enabled is read-only. */
    open fun isEnabled(): Boolean = true

    /** Writes the row's edited value into the model. */
    open fun applyItemToModel(item: SettingsEditField) {}

    /** The row's value changed: it goes into the model. */
    fun perform(item: SettingsEditField) = applyItemToModel(item)

    open fun onItemClick(item: SettingsEditField) {}

    open fun onItemLongClick(item: SettingsEditField) {}

    override fun isReadOnly(): Boolean = !isEnabled()

    override fun onActivated(model: SettingsEditField) = onItemClick(model)

    override fun onDeactivated(model: SettingsEditField) = onItemLongClick(model)
}
