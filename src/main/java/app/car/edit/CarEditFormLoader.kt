package app.car.edit

import android.text.SpannableString
import app.ui.edit.LabelState
import app.ui.edit.SettingsEditField
import app.ui.holder.AvatarHolder
import com.prirotor.app.R
import com.prirotor.app.entity.settings.SettingsEditType

class CarEditFormLoader(
    private val viewModel: CarDetailViewModel,
) {
    /**
     * Returns early until all six states hold a value. Past that point the car is always
     * published, while rows are rebuilt only when not refreshing.
     */
    fun load() {
        val safeCarId = viewModel.carIdState.value
        val safeCars = viewModel.optionsState.value
        val safeProperties = viewModel.carPropertiesState.value
        val safeDetail = viewModel.carDetailState.value
        val safePlaces = viewModel.extrasState.value
        val safeFuels = viewModel.attachmentsState.value
        // The form is built only once every source has delivered a value
        if (safeCarId == null || safeCars == null || safeProperties == null || safeDetail == null || safePlaces == null || safeFuels == null) {
            return
        }

        val carDetail = viewModel.carMapper.map(safeCars, safeProperties, null, safeDetail, null, false, false, false, null)
        // Set before the list is built, because the shared row below is derived from carLiveData
        // rather than carDetail.
        viewModel.carLiveData.k(carDetail)

        // While refreshing, the rows are not rebuilt, but the selection update and the flag
        // changes at the end still run.
        if (!viewModel.refreshingFlag.value) {
            viewModel.run {
                localization.run {
                    // Blank place and city values count as missing
                    val address = carDetail.address?.takeIf { it.isNotBlank() }
                    val city = carDetail.city?.takeIf { it.isNotBlank() }
                    // List order is display order. Each row's CarEditFieldItem id, not its title,
                    // picks the edit-body field it writes. For example, the licence-plate row
                    // writes fullModelName, the colour row writes registrationId and the city row
                    // writes parkingSpace. Most rows are enabled only when their shown value is
                    // non-null.
                    listOf(
                        LabelState(getTextResource(R.string.settings_category_trip)),
                        SettingsEditField(
                            keyResource = AvatarHolder(carDetail.licensePlate),
                            hint = AvatarHolder(carDetail.licensePlate),
                            titleResource = getTextResource(R.string.car_licence_plate_number),
                            typeEdit = SettingsEditType.TEXT,
                            editing = carDetail.licensePlate == null,
                            iconResource = R.drawable.ic_action_search,
                            color = R.color.color_text_primary,
                            action = CarEditFieldItem(viewModel, CarEditFieldItem.FULL_MODEL_NAME),
                            enabled = true,
                        ),
                        SettingsEditField(
                            keyResource = AvatarHolder(carDetail.color),
                            hint = AvatarHolder(carDetail.color),
                            titleResource = getTextResource(R.string.color),
                            typeEdit = SettingsEditType.TEXT,
                            iconResource = R.drawable.ic_action_search,
                            color = R.color.color_text_primary,
                            action = CarEditFieldItem(viewModel, CarEditFieldItem.REGISTRATION_ID),
                            enabled = carDetail.color != null,
                        ),
                        SettingsEditField(
                            keyResource = AvatarHolder(address),
                            hint = AvatarHolder(null),
                            titleResource = getTextResource(R.string.fillingstation_name),
                            typeEdit = SettingsEditType.DROPDOWN,
                            variants = AvatarHolder(safePlaces.mapNotNull { place -> place.name?.let { SpannableString.valueOf(it) } }),
                            iconResource = R.drawable.ic_detail_address,
                            imageResource = R.drawable.ic_action_close,
                            color = R.color.color_text_primary,
                            action = CarEditParkingItem(carDetail, viewModel),
                            enabled = address != null,
                        ),
                        SettingsEditField(
                            keyResource = AvatarHolder(city),
                            hint = AvatarHolder(city),
                            titleResource = getTextResource(R.string.fillingstation_city),
                            typeEdit = SettingsEditType.TEXT,
                            iconResource = R.drawable.ic_detail_locality,
                            color = R.color.color_text_primary,
                            action = CarEditFieldItem(viewModel, CarEditFieldItem.PARKING_SPACE),
                            enabled = city != null,
                        ),
                        LabelState(getTextResource(R.string.parking_mobile_hint)),
                        SettingsEditField(
                            keyResource = AvatarHolder(carDetail.footer),
                            iconResource = R.drawable.ic_action_map,
                            color = R.color.color_text_primary,
                            enabled = carDetail.footer != null,
                        ),
                        SettingsEditField(
                            keyResource = AvatarHolder(carDetail.summary),
                            hint = AvatarHolder(null),
                            titleResource = getTextResource(R.string.fuel_type),
                            typeEdit = SettingsEditType.DROPDOWN,
                            variants = AvatarHolder(safeFuels.mapNotNull { fuel -> fuel.fuelTypeName?.let { SpannableString.valueOf(it) } }),
                            iconResource = R.drawable.ic_detail_footer,
                            color = R.color.color_text_primary,
                            action = CarEditFieldItem(viewModel, CarEditFieldItem.FUEL_NAME_ID),
                            enabled = carDetail.summary != null,
                        ),
                        SettingsEditField(
                            keyResource = AvatarHolder(carDetail.notes),
                            hint = AvatarHolder(carDetail.tag),
                            titleResource = getTextResource(R.string.fuel_capacity),
                            suffix = carDetail.fuelUnit,
                            typeEdit = SettingsEditType.INTEGER_NUMBER,
                            iconResource = R.drawable.ic_carmode_carincar,
                            color = R.color.color_text_primary,
                            action = CarEditFieldItem(viewModel, CarEditFieldItem.FUEL_CAPACITY),
                            enabled = carDetail.notes != null,
                        ),
                        SettingsEditField(
                            keyResource = AvatarHolder(carDetail.tooltip),
                            hint = AvatarHolder(carDetail.prefix),
                            titleResource = getTextResource(R.string.notifications),
                            suffix = carDetail.speedUnit,
                            typeEdit = SettingsEditType.DECIMAL_NUMBER,
                            iconResource = R.drawable.ic_action_features,
                            color = R.color.color_text_primary,
                            action = CarEditFieldItem(viewModel, CarEditFieldItem.FUEL_CONSUMPTION),
                            enabled = carDetail.tooltip != null,
                        ),
                        viewModel.carLiveData.d()?.takeIf { it.shared }?.let {
                            // Added only when carLiveData has a profile with shared set; otherwise
                            // this entry is null and filterNotNull drops it.
                            SettingsEditField(
                                keyResource = AvatarHolder(getTextResource(R.string.send_fuel_rows_unsupported)),
                                iconResource = R.drawable.ic_action_online,
                                color = R.color.color_text_primary,
                                action = CarEditSummaryItem(it, viewModel),
                                enabled = true,
                            )
                        },
                        LabelState(
                            label = getTextResource(R.string.thermal_camera_empty_text),
                            countDown = carDetail.rangeText != null || carDetail.durationText != null || carDetail.dateText != null,
                        ),
                        carDetail.rangeText?.let {
                            // Present only when rangeText is non-null. The header above has
                            // countDown set when any of rangeText, durationText or dateText is
                            // non-null.
                            SettingsEditField(
                                keyResource = AvatarHolder(it),
                                titleResource = getTextResource(R.string.thermal_camera_empty_text),
                                iconResource = R.drawable.navigation_info,
                                color = R.color.color_accent.takeIf { carDetail.premium } ?: R.color.color_text_primary,
                                enabled = true,
                            )
                        },
                        SettingsEditField(
                            keyResource = AvatarHolder(carDetail.durationText),
                            hint = AvatarHolder(carDetail.bodyText),
                            titleResource = getTextResource(R.string.wind_assumptions_body),
                            suffix = carDetail.distanceUnit,
                            typeEdit = SettingsEditType.INTEGER_NUMBER,
                            iconResource = R.drawable.editor_add_transition,
                            color = R.color.color_text_primary,
                            action = CarEditFieldItem(viewModel, CarEditFieldItem.BATTERY_RANGE_MAX),
                            enabled = carDetail.durationText != null,
                        ),
                        SettingsEditField(
                            keyResource = AvatarHolder(carDetail.dateText),
                            hint = AvatarHolder(carDetail.valueText),
                            titleResource = getTextResource(R.string.rear_beacon_threshold_high),
                            suffix = carDetail.energyUnit,
                            typeEdit = SettingsEditType.DECIMAL_NUMBER,
                            iconResource = R.drawable.ic_volume_up_black_24dp,
                            color = R.color.color_text_primary,
                            action = CarEditFieldItem(viewModel, CarEditFieldItem.BATTERY_CAPACITY),
                            enabled = carDetail.dateText != null,
                        ),
                    ).filterNotNull().let {
                        // Only enabled rows go to _errorLiveData. For example, with color null and
                        // city blank, those two rows are left out here but kept in the full list.
                        _errorLiveData.k(it.filter { item -> item.enabled })
                        // The full list goes here, disabled rows included, with the null entries
                        // already removed.
                        _itemsLiveData.k(it)
                    }
                }
            }
        }

        // Runs whether or not the rows were rebuilt, but never when a source was still missing.
        CarDetailViewModel.updateSelection(viewModel)
        // Loading ends and edit mode starts only after every source has a value; an early return
        // leaves both flags unchanged.
        viewModel.loadingFlag.value = false
        viewModel.editModeFlag.value = true
    }
}
