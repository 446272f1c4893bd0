package app.ui.cars

import androidx.databinding.ViewDataBinding
import app.auth.DrawableResolver
import app.ui.binding.SwitchRowBinding2
import app.ui.binding.TextFieldBinding
import app.ui.edit.CooldownButtonState
import app.ui.edit.LabelState
import app.ui.edit.SettingsEditField
import app.ui.edit.WeakViewState
import com.prirotor.app.entity.settings.SettingsEditType
import java.lang.ref.WeakReference

/**
 * The secondary constructors fix viewType: 1 for a switch row and 0 for a text field. bind
 * branches on this value.
 */
class SettingsViewHolder private constructor(
    val parentAdapter: CarMixedAdapter,
    val binding: ViewDataBinding,
    val viewType: Int
) : BaseViewHolder(binding) {

    constructor(parentAdapter: CarMixedAdapter, switchBinding: SwitchRowBinding2) : this(
        parentAdapter,
        switchBinding,
        1
    )

    constructor(parentAdapter: CarMixedAdapter, textBinding: TextFieldBinding) : this(
        parentAdapter,
        textBinding,
        0
    )

    /** The text watcher of the field this row's view shows (none for a dropdown). */
    private var watcher: SettingsTextWatcher? = null

    override fun bind(model: WeakViewState, position: Int) {
        val itemList = parentAdapter.items
        val type = viewType

        if (type != 0) {
            val sw = model as CooldownButtonState
            val switchRow = binding as SwitchRowBinding2
            switchRow.apply {
                setData(sw)
                executePendingBindings()
            }
            // Set after binding, so the model points at the row now showing it.
            model.viewRef = WeakReference(switchRow.root)

            // A row opens a group at position 0 or when the row above is a LabelState. For rows
            // [Label, A, B, Label, C], A is first, B is last and C is single.
            val isFirst = position == 0 ||
                    itemList?.get(position - 1) is LabelState

            // A row closes a group at the end of the list or before a LabelState. With a null list
            // the limit is -1, so every row counts as last.
            val isLast = position >= (itemList?.size ?: 0) - 1 ||
                    itemList?.get(position + 1) is LabelState

            val isSingle = isFirst && isLast

            // Background for a single, first, last or middle row of a group
            val bg = DrawableResolver.resolveDrawable(
                CarMixedAdapter.dependencyLazy.value,
                when {
                    isSingle -> 2131165322
                    isFirst  -> 2131165323
                    isLast   -> 2131165320
                    else     -> 2131165321
                }
            )
            switchRow.rootLayout.setBackground(bg)
            // Switch rows end here, so the text-field handling below never runs for them.
            return
        }

        // A safe cast, so field is null for any other model. A null field still gets a watcher,
        // because null is not DROPDOWN.
        val field = model as? SettingsEditField
        val input = binding as TextFieldBinding

        // The row's view shows this field from now on: the watcher of the field it showed before
        // goes first, so neither the new field's text nor what is typed reaches the old field.
        watcher?.let { input.settingTitle.removeTextChangedListener(it) }
        watcher = null
        input.apply {
            this.model = field
            executePendingBindings()
        }

        model.viewRef = WeakReference(input.root)

        val isFirst = position == 0 ||
                itemList?.get(position - 1) is LabelState

        val isLast = position >= (itemList?.size ?: 0) - 1 ||
                itemList?.get(position + 1) is LabelState

        val isSingle = isFirst && isLast

        // Dropdown fields are not typed into, so they get no text watcher.
        if (field?.editType != SettingsEditType.DROPDOWN) {
            watcher = SettingsTextWatcher(field, 0)
            input.settingTitle.addTextChangedListener(
                watcher
            )
        }

        // Background for a single, first, last or middle row of a group
        val bg = DrawableResolver.resolveDrawable(
            CarMixedAdapter.dependencyLazy.value,
            when {
                isSingle -> 2131165322
                isFirst  -> 2131165323
                isLast   -> 2131165320
                else     -> 2131165321
            }
        )

        input.rootLayout.setBackground(bg)
    }
}
