/*
 * Builds the car edit form from six CarDetailViewModel states, but only when all of them hold
 * values. It maps them through carMapper into one car detail and publishes it. Then, unless a
 * refresh is running, it assembles labels and editable rows and posts both the full list and its
 * enabled subset. Each editable row carries a listener (CarEditFieldItem, CarEditParkingItem or
 * CarEditSummaryItem) that later writes the row back into the view model or passes it to one of
 * its events. Finally the selection is updated and the view model moves from loading to edit mode.
 */
package app.car.edit

import android.text.SpannableString
import app.ui.edit.LabelState
import app.ui.edit.SettingsEditField
import androidx.databinding.ObservableField
import app.observable.value
import com.prirotor.app.R
import com.prirotor.app.entity.settings.SettingsEditType

/**
 * Holds no state of its own; everything is read from and written to the given view model.
 */
class CarEditFormLoader(
    private val viewModel: CarDetailViewModel,
) {
    /**
     * When any source is missing it returns before touching any flag. loadingFlag then keeps its
     * current value until a later call finds all six values present.
     */
    fun load() {
        // Each value is read once into a local, so the null check below smart-casts all six for
        // the rest of the method.
        val safeCarId = viewModel.carIdState.value
        val safeCars = viewModel.optionsState.value
        val safeProperties = viewModel.carPropertiesState.value
        val safeDetail = viewModel.carDetailState.value
        val safePlaces = viewModel.extrasState.value
        val safeFuels = viewModel.attachmentsState.value
        // The form is built only once every source has delivered a value
        if (safeCarId == null || safeCars == null || safeProperties == null || safeDetail == null || safePlaces == null || safeFuels == null) {
            // Nothing is posted on this path, so carLiveData and both list outputs keep their
            // previous values.
            return
        }

        // The null arguments and the three false flags are passed as they stand. The result is
        // used as non-null below, and every row reads its texts from it.
        val carDetail = viewModel.carMapper.findAndCreateCarInfo(safeCars, safeProperties, null, safeDetail, null, false, false, false, null)
        // Published before the list is built; the shared row below is derived from carDetail.
        viewModel.carLiveData.postValue(carDetail)

        // While refreshingFlag is set, no list is built or posted. carLiveData and the flags at
        // the end are still updated.
        if (!viewModel.refreshingFlag.value) {
            viewModel.run {
                localization.run {
                    // Blank place and city values count as missing
                    val address = carDetail.address?.takeIf { it.isNotBlank() }
                    // Example: a city of "  " becomes null, so the city row below shows no text
                    // and is disabled.
                    val city = carDetail.city?.takeIf { it.isNotBlank() }
                    // The order here is the display order. CarEditFieldItem reads back each row's
                    // hint, not its text, so the dropdown rows start with an empty hint and take
                    // their choices from options. Options are built with mapNotNull, so entries
                    // whose name is null are skipped: three places, one without a name, give two
                    // options. Most rows are enabled only when the property shown as text is
                    // non-null. The licence-plate row is always enabled but read-only when
                    // licensePlate is null, and the footer row has no listener or edit type.
                    listOf(
                        LabelState(getTextResource(R.string.settings_category_trip)),
                        SettingsEditField(
                            text = ObservableField(carDetail.licensePlate),
                            hint = ObservableField(carDetail.licensePlate),
                            prefix = getTextResource(R.string.car_licence_plate_number),
                            editType = SettingsEditType.TEXT,
                            readOnly = carDetail.licensePlate == null,
                            iconRes = R.drawable.ic_action_search,
                            iconTint = R.color.color_text_primary,
                            listener = CarEditFieldItem(viewModel, CarEditFieldItem.FULL_MODEL_NAME),
                            enabled = true,
                        ),
                        SettingsEditField(
                            text = ObservableField(carDetail.color),
                            hint = ObservableField(carDetail.color),
                            prefix = getTextResource(R.string.color),
                            editType = SettingsEditType.TEXT,
                            iconRes = R.drawable.ic_action_search,
                            iconTint = R.color.color_text_primary,
                            listener = CarEditFieldItem(viewModel, CarEditFieldItem.REGISTRATION_ID),
                            enabled = carDetail.color != null,
                        ),
                        SettingsEditField(
                            text = ObservableField(address),
                            hint = ObservableField(),
                            prefix = getTextResource(R.string.fillingstation_name),
                            editType = SettingsEditType.DROPDOWN,
                            options = ObservableField(safePlaces.mapNotNull { place -> place.name?.let { SpannableString.valueOf(it) } }),
                            iconRes = R.drawable.ic_detail_address,
                            actionIcon = R.drawable.ic_action_close,
                            iconTint = R.color.color_text_primary,
                            listener = CarEditParkingItem(carDetail, viewModel),
                            enabled = address != null,
                        ),
                        SettingsEditField(
                            text = ObservableField(city),
                            hint = ObservableField(city),
                            prefix = getTextResource(R.string.fillingstation_city),
                            editType = SettingsEditType.TEXT,
                            iconRes = R.drawable.ic_detail_locality,
                            iconTint = R.color.color_text_primary,
                            listener = CarEditFieldItem(viewModel, CarEditFieldItem.PARKING_SPACE),
                            enabled = city != null,
                        ),
                        LabelState(getTextResource(R.string.parking_mobile_hint)),
                        SettingsEditField(
                            text = ObservableField(carDetail.footer),
                            iconRes = R.drawable.ic_action_map,
                            iconTint = R.color.color_text_primary,
                            enabled = carDetail.footer != null,
                        ),
                        SettingsEditField(
                            text = ObservableField(carDetail.summary),
                            hint = ObservableField(),
                            prefix = getTextResource(R.string.fuel_type),
                            editType = SettingsEditType.DROPDOWN,
                            options = ObservableField(safeFuels.mapNotNull { fuel -> fuel.fuelTypeName?.let { SpannableString.valueOf(it) } }),
                            iconRes = R.drawable.ic_detail_footer,
                            iconTint = R.color.color_text_primary,
                            listener = CarEditFieldItem(viewModel, CarEditFieldItem.FUEL_NAME_ID),
                            enabled = carDetail.summary != null,
                        ),
                        SettingsEditField(
                            text = ObservableField(carDetail.notes),
                            hint = ObservableField(carDetail.tag),
                            prefix = getTextResource(R.string.fuel_capacity),
                            suffix = carDetail.fuelUnit,
                            editType = SettingsEditType.INTEGER_NUMBER,
                            iconRes = R.drawable.ic_carmode_carincar,
                            iconTint = R.color.color_text_primary,
                            listener = CarEditFieldItem(viewModel, CarEditFieldItem.FUEL_CAPACITY),
                            enabled = carDetail.notes != null,
                        ),
                        SettingsEditField(
                            text = ObservableField(carDetail.tooltip),
                            hint = ObservableField(carDetail.prefix),
                            prefix = getTextResource(R.string.notifications),
                            suffix = carDetail.speedUnit,
                            editType = SettingsEditType.DECIMAL_NUMBER,
                            iconRes = R.drawable.ic_action_features,
                            iconTint = R.color.color_text_primary,
                            listener = CarEditFieldItem(viewModel, CarEditFieldItem.FUEL_CONSUMPTION),
                            enabled = carDetail.tooltip != null,
                        ),
                        carDetail.takeIf { it.shared }?.let {
                            // Added only when carDetail has shared set; otherwise
                            // this entry is null and filterNotNull drops it.
                            SettingsEditField(
                                text = ObservableField(getTextResource(R.string.send_fuel_rows_unsupported)),
                                iconRes = R.drawable.ic_action_online,
                                iconTint = R.color.color_text_primary,
                                listener = CarEditSummaryItem(it, viewModel),
                                enabled = true,
                            )
                        },
                        LabelState(
                            text = getTextResource(R.string.thermal_camera_empty_text),
                            enabled = carDetail.rangeText != null || carDetail.durationText != null || carDetail.dateText != null,
                        ),
                        carDetail.rangeText?.let {
                            // Built only when rangeText is non-null; otherwise let yields null and
                            // filterNotNull drops it. Its icon uses color_accent when
                            // carDetail.premium is true, else color_text_primary. The label above
                            // is enabled when any of rangeText, durationText or dateText is
                            // non-null.
                            SettingsEditField(
                                text = ObservableField(it),
                                prefix = getTextResource(R.string.thermal_camera_empty_text),
                                iconRes = R.drawable.navigation_info,
                                iconTint = R.color.color_accent.takeIf { carDetail.premium } ?: R.color.color_text_primary,
                                enabled = true,
                            )
                        },
                        SettingsEditField(
                            text = ObservableField(carDetail.durationText),
                            hint = ObservableField(carDetail.bodyText),
                            prefix = getTextResource(R.string.wind_assumptions_body),
                            suffix = carDetail.distanceUnit,
                            editType = SettingsEditType.INTEGER_NUMBER,
                            iconRes = R.drawable.editor_add_transition,
                            iconTint = R.color.color_text_primary,
                            listener = CarEditFieldItem(viewModel, CarEditFieldItem.BATTERY_RANGE_MAX),
                            enabled = carDetail.durationText != null,
                        ),
                        SettingsEditField(
                            text = ObservableField(carDetail.dateText),
                            hint = ObservableField(carDetail.valueText),
                            prefix = getTextResource(R.string.rear_beacon_threshold_high),
                            suffix = carDetail.energyUnit,
                            editType = SettingsEditType.DECIMAL_NUMBER,
                            iconRes = R.drawable.ic_volume_up_black_24dp,
                            iconTint = R.color.color_text_primary,
                            listener = CarEditFieldItem(viewModel, CarEditFieldItem.BATTERY_CAPACITY),
                            enabled = carDetail.dateText != null,
                        ),
                    ).filterNotNull().let {
                        // After filterNotNull the list holds 15 entries when shared is set and
                        // rangeText is present, or 13 when both are absent. errorLiveData gets
                        // only the entries whose enabled is true.
                        errorLiveData.postValue(it.filter { item -> item.enabled })
                        // itemsLiveData receives every entry, disabled ones included, after the
                        // filtered list has been posted.
                        itemsLiveData.postValue(it)
                    }
                }
            }
        }

        // Runs whether or not the list was rebuilt, and only after the posts above.
        CarDetailViewModel.updateSelection(viewModel)
        // loadingFlag is cleared and editModeFlag set only on the path where all six sources were
        // present.
        viewModel.loadingFlag.value = false
        viewModel.editModeFlag.value = true
    }
}
