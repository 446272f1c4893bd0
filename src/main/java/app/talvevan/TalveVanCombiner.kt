/*
 * Combines three values in one of four ways chosen by type and returns the result. Type 0 treats
 * them as trip settings, drivers and cargo centers and launches a TalveVanPopulateJob for the
 * TalveVanViewModel owner. Types 1 and 2 pass value1 to j_2.w and return a c_2 built from the
 * owner and one of the other values. Any other type treats them as a car id, a car list and car
 * properties, updates the CarSettingsViewModel owner's live data and returns Unit.
 */
package app.talvevan

import H6.E_2
import H6.G_2
import H6.P_2
import I6.c_2
import J6.b_2
import P6.d_2
import W.f_2
import androidx.constraintlayout.widget.j_2
import app.ui.edit.CooldownButtonState
import app.carsettings.CarSettingsViewModel
import com.prirotor.app.R
import com.prirotor.app.entity.TalveVan.TripsSettingsModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.driver.DriverModel
import commands.RequestKey

class TalveVanCombiner(private val owner: Any, private val type: Int) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(value1: Any?, value2: Any?, value3: Any?): Any? {
        @Suppress("IMPLICIT_CAST_TO_ANY")
        when (type) {
            0 -> {
                // These casts are to non-null types, so a null or wrongly typed value in any of
                // the three slots throws here before any job is launched.
                val safeTalveVan = value1 as TripsSettingsModel
                @Suppress("UNCHECKED_CAST")
                val safeDrivers = value2 as List<DriverModel>
                @Suppress("UNCHECKED_CAST")
                val safeCargoCenters = value3 as List<CodeListItemModel>
                val viewModel = owner as TalveVanViewModel
                val scope = E_2.a(P_2.b)

                // The job runs in the scope built just above, and whatever G_2.e returns becomes
                // the combined value.
                return G_2.e(
                    scope,
                    TalveVanPopulateJob(
                        safeDrivers = safeDrivers,
                        viewModel = viewModel,
                        safeCargoCenters = safeCargoCenters,
                        safeTalveVan = safeTalveVan
                    )
                )
            }
            1 -> {
                // Type 1 builds its result from value3 and the owner and does not use value2.
                j_2.w(value1)
                return c_2(1, value3, owner as b_2)
            }
            2 -> {
                // Type 2 uses value2 instead of value3, and passes 4 where type 1 passes 1.
                j_2.w(value1)
                return c_2(4, owner as d_2, value2)
            }
            else -> {
                // The car list stays untyped (List<*>) because mapCars takes it as it is; a null
                // in any slot throws at these casts.
                val safeCarId = value1 as Long
                val safeCars = value2 as List<*>
                val safeProperties = value3 as CarPropertiesModel
                val viewModel = owner as CarSettingsViewModel
                viewModel.apply {
                    // Only the cars and properties vary here; every other mapCars argument is
                    // fixed to null or false.
                    carsLiveData.k(
                        carMapper.mapCars(safeCars, safeProperties, null, null, null, false, false, false, null)
                    )

                    // The restart-service button follows serviceMode, and its command is looked up
                    // for this car id with SET_BOX_MODE.
                    carDetailLiveData.k(
                        CooldownButtonState(
                            localization.getTextResource(R.string.RestartingService),
                            localization.getTextResource(R.string.RestartService),
                            R.drawable.ic_restart_service,
                            this.serviceMode,
                            commandProvider.commandFor(safeCarId, RequestKey.SET_BOX_MODE)
                        )
                    )

                    // The change-interval button follows backgroundEnabled and takes f_2(false)
                    // where the restart button takes a car command.
                    errorLiveData.k(
                        CooldownButtonState(
                            localization.getTextResource(R.string.ChangeInterval),
                            localization.getTextResource(2131951727),
                            R.drawable.ic_change_interval,
                            this.backgroundEnabled,
                            f_2(false)
                        )
                    )

                    // The two loading flags are set only after all three states have been handed
                    // on, and they get opposite values.
                    loadingCars.e(false)
                    loadingDetail.e(true)

                    // Returning from inside apply exits invoke, so this branch always yields Unit.
                    return Unit
                }
            }
        }
    }
}
