/*
 * Writes one form row's value into the view model's edit body, choosing the property by the
 * checkId fixed at construction. It also sends clicks on the fuel-name row to finishEvent instead
 * of FormItemAction's default handling.
 */
package app.car.edit

import app.format.parseDouble
import app.observable.value
import app.ui.edit.SettingsEditField
import v4.FormItemAction

/**
 * A checkId outside the companion constants is handled as FUEL_CAPACITY by applyItemToModel.
 */
class CarEditFieldItem(private val viewModel: CarDetailViewModel, private val checkId: Int) : FormItemAction() {
    companion object {
        const val FUEL_CONSUMPTION = 0
        const val BATTERY_RANGE_MAX = 1
        const val BATTERY_CAPACITY = 2
        const val FULL_MODEL_NAME = 3
        const val REGISTRATION_ID = 4
        const val PARKING_SPACE = 5
        const val FUEL_NAME_ID = 6
        const val FUEL_CAPACITY = 7
    }

    /**
     * Does nothing while editBodyState holds no value. Every branch reads the row's hint, not its
     * text, so whatever the hint field holds at call time is what gets stored.
     */
    override fun applyItemToModel(item: SettingsEditField) {
        viewModel.editBodyState.value?.run {
            when (checkId) {
                FUEL_CONSUMPTION -> {
                    // A blank or null hint leaves fuelConsumption null, with no -1 sentinel,
                    // unlike the battery and capacity branches.
                    fuelConsumption = item.hint?.get()?.toString()?.takeIf { it.isNotBlank() }?.let { it.parseDouble() }
                }
                BATTERY_RANGE_MAX -> {
                    // Example: null, "" or "12a" all give -1L, because takeIf or toLongOrNull
                    // yields null, while "300" gives 300L.
                    vehicleBatteryRangeMax = item.hint?.get()?.toString()?.takeIf { it.isNotBlank() }?.let { it.toLongOrNull() } ?: -1L
                }
                BATTERY_CAPACITY -> {
                    vehicleBatteryCapacity = item.hint?.get()?.toString()?.takeIf { it.isNotBlank() }?.let { it.parseDouble() } ?: -1.0
                }
                FULL_MODEL_NAME -> {
                    fullModelName = item.hint?.get()?.toString()
                }
                REGISTRATION_ID -> {
                    registrationId = item.hint?.get()?.toString()
                }
                PARKING_SPACE -> {
                    parkingSpace = item.hint?.get()?.toString()
                }
                FUEL_NAME_ID -> {
                    fuelNameId = item.hint?.get()?.toString()
                }
                else -> {
                    // Reached for FUEL_CAPACITY and for any checkId not matched above, with the
                    // same -1L rule as the battery range branch.
                    fuelCapacity = item.hint?.get()?.toString()?.takeIf { it.isNotBlank() }?.let { it.toLongOrNull() } ?: -1L
                }
            }
        }
    }

    override fun onItemClick(item: SettingsEditField) {
        when (checkId) {
            FUEL_NAME_ID -> {
                viewModel.finishEvent.k(item)
            }
            else -> {
                super.onItemClick(item)
            }
        }
    }

    /**
     * Returns true for every checkId, listed or not.
     */
    override fun isEnabled(): Boolean {
        return when (checkId) {
            FUEL_CONSUMPTION, BATTERY_RANGE_MAX, BATTERY_CAPACITY, FULL_MODEL_NAME, REGISTRATION_ID, PARKING_SPACE, FUEL_NAME_ID, FUEL_CAPACITY -> true
            else -> true
        }
    }
}
