package app.ui.edit

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

// SettingsEditField's members under the names its row binding (TextFieldBinding, layout
// settings_text_item) reads.

/** The leading icon of the row. */
val SettingsEditField.icon: Int? get() = iconRes

/** Set while the action button shows the alternate (dropdown) icon instead of actionIcon. */
val SettingsEditField.alternateIcon: ObservableBoolean get() = showDropdown

/** Set while the row itself takes clicks (a dropdown row being edited). */
val SettingsEditField.clickable: ObservableBoolean get() = dropdownFlag

/** The value shown while the row is not edited. */
val SettingsEditField.value: ObservableField<CharSequence?> get() = text

/** The value being edited. */
val SettingsEditField.editedValue: ObservableField<CharSequence?>? get() = hint
