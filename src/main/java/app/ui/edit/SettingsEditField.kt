/*
 * Keeps a form row's derived UI flags in step with its edit type and observable inputs. When
 * textChanged or hint fires, the registered callbacks pass the row to listener.perform. For
 * textChanged they also rerun refresh, which recomputes inputType, showDropdown, dropdownFlag and
 * enabled2 from editType, options, readOnly and the listener. init also calls refresh once, so the
 * flags hold values before any binding reads them.
 */
package app.ui.edit

import android.text.InputType
import app.format.registerCallback
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import app.observable.value
import com.prirotor.app.entity.settings.SettingsEditType
import java.lang.ref.WeakReference
import v4.FormItemAction

/**
 * One row of a settings/edit form: [text] is the value shown, [hint] the value being edited,
 * [prefix] the row's title, [options] a dropdown's choices; [listener] writes the edit into the
 * form and handles taps.
 */
class SettingsEditField(
    val text: ObservableField<CharSequence?>,
    val hint: ObservableField<CharSequence?>? = null,
    val prefix: CharSequence? = null,
    val suffix: CharSequence? = null,
    val editType: SettingsEditType = SettingsEditType.NONE,
    val readOnly: Boolean = false,
    val options: ObservableField<List<CharSequence>>? = null,
    val min: Int? = null,
    // drawable resource id
    val iconRes: Int? = 2131165368,
    val max: Int? = null,
    val listener: FormItemAction? = null,
    enabled: Boolean,
    view: WeakReference<Any?> = WeakReference(null),
    /** The action button's icon and the icon's tint colour. */
    val actionIcon: Int? = null,
    val iconTint: Int? = null
) : WeakViewState(enabled, view) {

    val inputType: ObservableInt = ObservableInt(0)
    val textChanged: ObservableBoolean = ObservableBoolean()
    val enabled2: ObservableBoolean = ObservableBoolean()
    val showDropdown: ObservableBoolean = ObservableBoolean()
    val dropdownFlag: ObservableBoolean = ObservableBoolean()

    init {
        // Dropdown rows skip perform here and only have their flags recomputed.
        textChanged.registerCallback {
            if (editType != SettingsEditType.DROPDOWN) {
                listener?.perform(this)
            }
            refresh()
        }

        if (hint != null) {
            hint.registerCallback {
                listener?.perform(this)
            }
        }

        refresh()
    }

    fun refresh() {
        // textChanged.value chooses between two branches: an editable mode derived from editType,
        // or a non-editable display mode.
        val hasText = textChanged.value
        val isEnabled = enabled2
        val isDropdownFlag = dropdownFlag
        val showDropdownFlag = showDropdown
        val inputTypeValue = inputType

        if (hasText) {
            val optionsList = options?.value as List<*>?
            val isEmptyOptions = optionsList == null || optionsList.isEmpty()
            val isDropdown = editType == SettingsEditType.DROPDOWN
            val enableField = isDropdown && !isEmptyOptions

            inputTypeValue.set(editType.inputType)
            showDropdownFlag.set(enableField)
            isDropdownFlag.set(isDropdown)
            // A dropdown with no options ends up disabled with no dropdown shown, and a NONE field
            // is never enabled in this branch.
            isEnabled.set(editType != SettingsEditType.NONE && (!isDropdown || enableField))
        } else {
            // TYPE_NULL marks the field as not editable as text. Enabled then depends only on
            // readOnly, and the dropdown shows only when a listener exists and its isEnabled
            // returns false.
            inputTypeValue.set(InputType.TYPE_NULL)
            showDropdownFlag.set(listener != null && !listener.isEnabled())
            isDropdownFlag.set(false)
            isEnabled.set(!readOnly)
        }
    }
}

