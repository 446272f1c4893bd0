package app.ui.binding

/** InspectFragmentBinding under the name InspectionDetailBinding extends. */
typealias InspectionDetailLayoutBinding = InspectFragmentBinding
