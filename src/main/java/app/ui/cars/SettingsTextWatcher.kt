package app.ui.cars

import android.text.Editable
import android.text.TextWatcher
import app.ui.edit.SettingsEditField

/**
 * Kind-indexed text watcher of a settings row. Kind 0: what is typed becomes the row's edited
 * value ([SettingsEditField.hint]), whose change the row's listener writes into the form.
 */
class SettingsTextWatcher(private val field: SettingsEditField?, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            else -> field?.hint?.set(s?.toString())
        }
    }
}
