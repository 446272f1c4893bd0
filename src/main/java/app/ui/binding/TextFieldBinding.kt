/*
 * Binds one row's SettingsEditField to a text input, an icon, an action icon and a clickable
 * container. The model's six observables are registered in slots 0 to 5 with bits 0x1 to 0x20; a
 * new model sets 0x40 and invalidateAll sets 0x80. executeBindings first rereads the observables
 * whose bits are dirty. It then records which side of each condition it took in higher bits, and
 * those bits drive the action icon, its tint and visibility, the suffix and the listener lookup.
 * The text switches between showing the model's value and an edit mode seeded from its edited
 * value, and leaving edit mode writes the typed text back. Clicks on the container go through
 * mClickListener to handleCallback, which tells the model's listener whether the field is
 * activated.
 */
package app.ui.binding

import android.text.InputType
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import com.melrorio.common.util.view.ClickThroughTextInputEditText
import app.ui.edit.SettingsEditField
import adapters.BindingAdapters
import clicks.ClickHandler
import clicks.ClickListener
import databinding.BindingUtils
import databinding.BooleanField
import textbinding.TextBindingAdapter
import v4.EditFieldListener
import app.observable.value
import app.ui.edit.alternateIcon
import app.ui.edit.clickable
import app.ui.edit.editedValue
import app.ui.edit.icon
import app.ui.edit.value

/**
 * BindingUtils is given 6 observable slots, one per registration id 0 to 5 used in
 * executeBindings.
 */
class TextFieldBinding private constructor(
    root: View,
    bindings: Array<Any?>
) : BindingUtils(null, root, 6), ClickHandler {

    /**
     * mapBindings fills 5 view slots, 0 to 4, which the view fields below cast to their types.
     */
    constructor(root: View) : this(root, BindingUtils.mapBindings(root, 5, null, null))

    companion object {
        @JvmField
        val VERSION = 0
    }

    // views
    @JvmField
    val scrollTarget: ConstraintLayout = bindings[0] as ConstraintLayout
    /**
     * Shows the model's icon with the model's icon tint.
     */
    @JvmField
    val clearButton: ImageView = bindings[2] as ImageView
    /**
     * Shows the action icon, whose image, tint and visibility are all derived in executeBindings.
     */
    @JvmField
    val dropDownButton: ImageView = bindings[1] as ImageView
    @JvmField
    val inputLayout: TextInputLayout = bindings[3] as TextInputLayout
    @JvmField
    val valueView: ClickThroughTextInputEditText = bindings[4] as ClickThroughTextInputEditText

    /**
     * Assigned in init with this binding as its handler, so a container click reaches
     * handleCallback.
     */
    @JvmField
    val mClickListener: ClickListener

    // property change tracker
    @JvmField
    var dirtyFlags = -1L

    /** The row's field (the layout's one variable, bit 0x40): a new one rebinds every view. */
    var model: SettingsEditField? = null
        set(value) {
            // A recycled row's text field may still be in the edit mode of the field it showed
            // before: that edit is not this field's, so leaving edit mode keeps nothing of it here.
            if (value !== field) valueView.editMode = false
            field = value
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x40L
            }
            // Bit 0x40 is in every first-stage mask of executeBindings, so a new model rereads and
            // re-registers all six observables against it.
            requestRebind()
        }

    /**
     * 0x80 is also in every first-stage mask, so the next pass binds every view just as for a new
     * model.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0b10000000L
        }
        requestRebind()
    }

    /**
     * variableId is not checked: any SettingsEditField, or null, becomes the model and true is
     * returned; any other value is refused.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (value !is SettingsEditField?) return false
        model = value
        return true
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) return true
        }
        return false
    }

    /**
     * Slot N maps to bit 1 shl N (enabled2, alternateIcon, clickable, inputType, textChanged,
     * value). Only fieldId 0 marks the bit; other ids report no change.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return when (localFieldId) {
            0 -> onChangeModelEnabled(fieldId)
            1 -> onChangeModelAlternateIcon(fieldId)
            2 -> onChangeModelClickable(fieldId)
            3 -> onChangeModelInputType(fieldId)
            4 -> onChangeModelTextChanged(fieldId)
            5 -> {
                var changed = true
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0b100000
                    }
                } else {
                    changed = false
                }
                changed
            }
            else -> false
        }
    }

    fun onChangeModelClickable(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b100
            }
            return true
        }
        return false
    }

    fun onChangeModelTextChanged(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b10000
            }
            return true
        }
        return false
    }

    fun onChangeModelEnabled(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b1
            }
            return true
        }
        return false
    }

    fun onChangeModelInputType(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b1000
            }
            return true
        }
        return false
    }

    fun onChangeModelAlternateIcon(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b10
            }
            return true
        }
        return false
    }

    override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            // Bits set by changes that arrive during this pass stay in the field and are bound on
            // the next pass.
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0.toLong()
        }
        val model = model
        var icon: Int?
        var hint: CharSequence?
        var iconTint: Int?
        var alternateIcon: Boolean
        var clickable: Boolean
        var inputType: Int?
        var textChanged: BooleanField?
        var textChangedValue: Boolean
        var value: CharSequence?
        var enabled: Boolean
        // the low bits mark changed observables, the high bits mark branches that depend on them
        if (dirtyFlags and 0xffL != 0L) {
            // icon, prefix and iconTint are plain properties, not registered observables, so only
            // a new model (0x40) or invalidateAll (0x80) refreshes them here.
            if (dirtyFlags and 0xc0L != 0L && model != null) {
                icon = model.icon
                hint = model.prefix
                iconTint = model.iconTint
            } else {
                icon = null
                hint = null
                iconTint = null
            }
            if (dirtyFlags and 0xc3L != 0L) {
                val enabledField = model?.enabled2
                updateRegistration(0, enabledField)
                enabled = enabledField?.value ?: false
                // Records the branch taken: 0x20000 when enabled, 0x10000 otherwise. The action
                // icon's tint later depends on 0x20000.
                dirtyFlags = if (enabled) dirtyFlags or 0x20000L else dirtyFlags or 0x10000L
            } else {
                enabled = false
            }
            if (dirtyFlags and 0xd3L != 0L) {
                val alternateIconField = model?.alternateIcon
                updateRegistration(1, alternateIconField)
                alternateIcon = alternateIconField?.value ?: false
                // The value is recorded in two pairs: 0x100/0x200 for the icon choice and
                // 0x1000/0x2000 for the visibility choice. For example, an enabled2 change alone
                // sets 0x1, which hits 0xd3 and 0xc3 but not 0xd2, so only the icon pair is
                // recorded.
                if (dirtyFlags and 0xc3L != 0L) {
                    dirtyFlags = if (alternateIcon) dirtyFlags or 0x200L else dirtyFlags or 0x100L
                }
                if (dirtyFlags and 0xd2L != 0L) {
                    dirtyFlags = if (alternateIcon) dirtyFlags or 0x2000L else dirtyFlags or 0x1000L
                }
            } else {
                alternateIcon = false
            }
            if (dirtyFlags and 0xc4L != 0L) {
                val clickableField = model?.clickable
                updateRegistration(2, clickableField)
                clickable = clickableField?.value ?: false
            } else {
                clickable = false
            }
            if (dirtyFlags and 0xc8L != 0L) {
                val inputTypeField = model?.inputType
                updateRegistration(3, inputTypeField)
                inputType = inputTypeField?.value as Int?
            } else {
                inputType = null
            }
            if (dirtyFlags and 0xd0L != 0L) {
                textChanged = model?.textChanged
                updateRegistration(4, textChanged)
                textChangedValue = textChanged?.value ?: false
                // 0x8000 when the text has changed, 0x4000 otherwise. Only 0x8000 lets the suffix
                // be read later.
                dirtyFlags = if (textChangedValue) dirtyFlags or 0x8000L else dirtyFlags or 0x4000L
            } else {
                textChanged = null
                textChangedValue = false
            }
            if (dirtyFlags and 0xe0L != 0L) {
                val valueField = model?.value
                updateRegistration(5, valueField)
                value = valueField?.value as CharSequence?
            } else {
                value = null
            }
        } else {
            value = null
            icon = null
            hint = null
            iconTint = null
            inputType = null
            textChanged = null
            clickable = false
            textChangedValue = false
            alternateIcon = false
            enabled = false
        }
        var actionIcon: Int
        val notTextChanged: Boolean
        // 0x21100 joins three recorded branches: enabled (0x20000), alternateIcon false at
        // visibility (0x1000) and alternateIcon false at the icon (0x100).
        if (dirtyFlags and 0x21100L != 0L) {
            if (dirtyFlags and 0x100L != 0L) {
                val modelActionIcon = model?.actionIcon
                // The model's own action icon is used only when alternateIcon is false; a null
                // gives 0.
                actionIcon = modelActionIcon ?: 0
            } else {
                actionIcon = 0
            }
            // textChanged is reread here because this branch can run when the 0xd0 block did not.
            // An alternateIcon-only change (0x2), for example, skips that block but still sets
            // 0x1000.
            if (dirtyFlags and 0x1000L != 0L) {
                if (model != null) {
                    textChanged = model.textChanged
                }
                updateRegistration(4, textChanged)
                if (textChanged != null) {
                    textChangedValue = textChanged.value
                }
                if (dirtyFlags and 0xd0L != 0L) {
                    dirtyFlags = if (textChangedValue) dirtyFlags or 0x8000L else dirtyFlags or 0x4000L
                }
                notTextChanged = !textChangedValue
                // 0x80000 marks an unchanged text; only that branch reads the listener below.
                dirtyFlags = if (notTextChanged) dirtyFlags or 0x80000L else dirtyFlags or 0x40000L
            } else {
                notTextChanged = false
            }
            // When enabled, iconTint is read even if the 0xc0 block did not run. An enabled2-only
            // change, for example, still needs the tint for the action icon.
            if (dirtyFlags and 0x20000L != 0L && model != null) {
                iconTint = model.iconTint
            }
        } else {
            actionIcon = 0
            notTextChanged = false
        }
        val actionIconTint: Int?
        if (dirtyFlags and 0xc3L != 0L) {
            // With alternateIcon set, a fixed resource replaces the model's action icon. The tint
            // is the model's iconTint when enabled and a fixed color otherwise.
            if (alternateIcon) {
                actionIcon = 2131165367
            }
            actionIconTint = if (enabled) iconTint!! else 2131034856
        } else {
            actionIconTint = null
            actionIcon = 0
        }
        var hasListener: Boolean
        var listener: EditFieldListener?
        if (dirtyFlags and 0x80000L != 0L) {
            listener = model?.listener
            hasListener = listener != null
        } else {
            listener = null
            hasListener = false
        }
        val suffix: CharSequence? = if (dirtyFlags and 0x8000L != 0L && model != null) model.suffix else null
        // The suffix shows only while textChanged is true. If it turns false, bit 0x10 takes the
        // 0x4000 branch, suffix stays null and the suffix text is cleared.
        val suffixText = if (dirtyFlags and 0xd0L != 0L && textChangedValue) suffix else null
        // A changed text leaves hasListener false even when a listener exists. hasListener then
        // records 0x800 or 0x400.
        if (dirtyFlags and 0x1000L != 0L) {
            if (!notTextChanged) {
                hasListener = false
            }
            dirtyFlags = if (hasListener) dirtyFlags or 0x800L else dirtyFlags or 0x400L
        } else {
            hasListener = false
        }
        val notReadOnly: Boolean
        if (dirtyFlags and 0x800L != 0L) {
            if (model != null) {
                listener = model.listener
            }
            // This branch is reached only after a listener was found, so notReadOnly is the
            // inverse of its isReadOnly().
            notReadOnly = !(listener?.isReadOnly() ?: false)
        } else {
            notReadOnly = false
        }
        // With alternateIcon false, an unchanged text and a listener that is not read-only set
        // 0x1000, 0x80000 and 0x800, and the action icon is shown. A read-only listener or a
        // changed text hides it, while alternateIcon true shows it regardless.
        var actionIconVisible = if (dirtyFlags and 0x1000L != 0L) (if (!hasListener) false else notReadOnly) else false
        val visibilityFlags = dirtyFlags and 0xd2L
        if (visibilityFlags != 0L) {
            if (alternateIcon) {
                actionIconVisible = true
            }
        } else {
            actionIconVisible = false
        }
        // The container is focusable and clickable only when the model says it is clickable, and
        // the click listener is set again on each such pass.
        if (dirtyFlags and 0b11000100L != 0L) {
            this.scrollTarget.isFocusable = clickable
            this.scrollTarget.setOnClickListener(this.mClickListener)
            this.scrollTarget.isClickable = clickable
        }
        if (dirtyFlags and 0b11000000L != 0L) {
            BindingAdapters.setImageWithTint(this.clearButton, icon, iconTint)
            this.inputLayout.hint = hint
        }
        if (visibilityFlags != 0L) {
            BindingAdapters.setVisible(this.dropDownButton, actionIconVisible)
        }
        if (dirtyFlags and 0b11000011L != 0L) {
            BindingAdapters.setImageWithTint(this.dropDownButton, actionIcon, actionIconTint)
        }
        if (dirtyFlags and 0b11100000L != 0L) {
            TextBindingAdapter.setText(this.valueView, value)
        }
        if (dirtyFlags and 0b11001000L != 0L) {
            // a non-zero input type puts the field into edit mode, otherwise the edited text is stored back
            if (inputType != null && inputType != 0) {
                // A null input type takes the same branch as 0.
                this.valueView.inputType = inputType
                this.valueView.editMode = true
                if (model != null) {
                    val editedValueField = model.editedValue
                    if (editedValueField != null) {
                        // A null edited value leaves the view showing whatever text it already
                        // has.
                        val editedText = editedValueField.value as CharSequence?
                        if (editedText != null) {
                            this.valueView.setText(editedText)
                        }
                    }
                }
            } else {
                this.valueView.inputType = InputType.TYPE_NULL
                // Text is written back only when the view was in edit mode, so a row that was
                // never edited leaves editedValue as it was; the model's value is then shown.
                if (this.valueView.editMode) {
                    this.valueView.editMode = false
                    if (model != null) {
                        val editedValueField = model.editedValue
                        if (editedValueField != null) {
                            editedValueField.set(this.valueView.text)
                        }
                    }
                }
                if (model != null) {
                    val valueField = model.value
                    if (valueField != null) {
                        val currentText = valueField.value as CharSequence?
                        if (currentText != null) {
                            this.valueView.setText(currentText)
                        }
                    }
                }
            }
        }
        if (dirtyFlags and 0b11000001L != 0L) {
            inputLayout.isEnabled = enabled
        }
        if (dirtyFlags and 0b11010000L != 0L) {
            inputLayout.suffixText = suffixText
        }
    }

    /**
     * sourceId is not checked, so every click source behaves the same way. Nothing happens without
     * a model, a textChanged field or a listener; a true textChanged calls onActivated, and false
     * calls onDeactivated.
     */
    override fun handleCallback(sourceId: Int) {
        val model = model ?: return
        val textChanged = model.textChanged ?: return
        val listener = model.listener ?: return
        if (textChanged.value) {
            listener.onActivated(model)
        } else {
            listener.onDeactivated(model)
        }
    }

    /**
     * The view fields and dirtyFlags are set before this block runs. invalidateAll runs last,
     * after mClickListener exists, replacing the initial -1 with 0x80 and scheduling the first
     * bind.
     */
    init {
        this.scrollTarget.tag = null
        this.clearButton.tag = null
        this.dropDownButton.tag = null
        this.valueView.tag = null
        this.inputLayout.tag = null
        setRootTag(root)
        // listeners
        mClickListener = ClickListener(this, 1)
        invalidateAll()
    }
}
