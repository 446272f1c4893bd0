package agreement

import inspect.InspectionViewModel

/** One agreement row of an inspection: its id, text ([title]) and whether it is accepted ([checked]). */
class AgreementItem(
    @JvmField val id: Long?,
    @JvmField val title: CharSequence?,
    @JvmField var checked: Boolean?,
    @JvmField val viewModel: InspectionViewModel?
)
