package v4

import app.ui.edit.SettingsEditField

/** What a settings text row does when tapped: activated while editing, deactivated otherwise; read-only rows show no action button. */
interface EditFieldListener {
    fun isReadOnly(): Boolean

    fun onActivated(model: SettingsEditField)

    fun onDeactivated(model: SettingsEditField)
}
