package app.ui.cars

import android.text.Editable
import android.text.TextWatcher
import app.ui.edit.SettingsEditField

/**
 * Kind-indexed text watcher of a settings row. Kind 0: what is typed while the row is in edit mode
 * ([SettingsEditField.textChanged]) becomes the row's edited value ([SettingsEditField.hint]),
 * whose change the row's listener writes into the form. Leaving edit mode, the row's binding keeps
 * the typed text as the edited value and then shows the row's value again; that reset is no edit
 * (it wrote the old value into the form while the save request was still being sent).
 */
class SettingsTextWatcher(private val field: SettingsEditField?, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            else -> if (field?.textChanged?.get() == true) field.hint?.set(s?.toString())
        }
    }
}
