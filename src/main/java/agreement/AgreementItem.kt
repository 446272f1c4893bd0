package agreement

import inspect.InspectionViewModel

/**
 * One agreement row of an inspection (SwitchRowBinding): its [title] and whether the driver
 * [checked] (accepted) it; the switch writes its state back into [checked].
 */
class AgreementItem(
    @JvmField val id: Long?,
    @JvmField val title: CharSequence?,
    @JvmField var checked: Boolean?,
    @JvmField val viewModel: InspectionViewModel?,
) {
    /** [checked] under the name the inspection's saved state reads it. */
    var accepted: Boolean?
        get() = checked
        set(value) {
            checked = value
        }
}
