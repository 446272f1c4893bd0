package agreement

import inspect.InspectionViewModel

/**
 * One agreement of an inspection's requirements as a switch row: its [id], the [title] to confirm
 * and whether the driver [checked] it (the row's switch writes it back). [owner] is the inspection
 * the row belongs to.
 */
class AgreementItem(
    @JvmField val id: Long?,
    @JvmField val title: CharSequence?,
    @JvmField var checked: Boolean?,
    @JvmField val owner: InspectionViewModel?,
) {
    /** The answer as the inspection stores it ([checked]). */
    val accepted: Boolean? get() = checked
}
