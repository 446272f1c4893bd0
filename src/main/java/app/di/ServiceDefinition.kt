package app.di

import adapter.ItemAdapter
import app.adapter.TaggedHandler
import android.content.Context
import api.CarApi
import app.auth.AuthorizationProvider
import app.auth.ConnectivityMonitor
import app.auth.ContextHolder
import app.auth.DrawableResolver
import app.auth.FavoriteCache
import app.auth.ResourceText
import auth.ServiceContainer
import battery.BatteryVoltageConverter
import app.bluetooth.DeviceScanner
import app.bluetooth.UartBleManager
import app.carinfo.CarState
import app.carinfo.DashboardFragmentArgs
import carinfo.DashboardViewModel
import app.carsettings.CarSettingsSavedState
import app.carsettings.CarSettingsViewModel
import com.google.gson.Gson
import com.prirotor.app.entity.requirements.RequirementsMapper
import com.prirotor.app.entity.reservation.ReservationMapper
import config.AppConfig
import contact.ContactViewModel
import contactdetail.ContactDetailArgs
import contactdetail.ContactDetailViewModel
import app.car.db.CarInfoFactory
import app.car.db.RetrofitBuilder
import app.screen.defects.DefectsSavedState
import app.screen.defects.DefectsViewModel
import hms.HmsUtils
import http.HttpClientFactory
import app.inspect.InspectionSnapshot
import app.inspect.PhotoUploadViewModel
import json.JsonConverterFactory
import kotlin.jvm.internal.Lambda
import app.login.auth.LoginUiState
import app.login.auth.LoginViewModel
import app.maps.CacheManager
import mapping.DefectMapper
import network.ApiCallAdapterFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import parameters.ParameterConverter
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.service.ParameterStore
import app.session.SessionViewModel
import vehicle.CarActionArgs
import vehicle.CarActionListener
import vehicle.CarsSavedState

/**
 * Koin definition bodies (`single` and `viewModel`); [index] selects which bean is built.
 */
class ServiceDefinition(arity: Int, @JvmField val index: Int) : Lambda<Any>(arity), Function2<Scope, ParametersHolder, Any> {
    /**
     * Builds a fresh object on every call; whether it is shared depends only on how the factory is
     * registered. Each scope.get() resolves by the type the constructor expects at that position,
     * so every one of those types must already be declared in the container.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any = when (index) {
        0  -> ConnectivityMonitor(scope.get())
        1  -> ServiceContainer()
        2  -> ParameterStore(scope.get(), scope.get())
        3  -> ContextHolder(scope.get())
        4  -> BluetoothScanController(scope.get(), scope.get(), scope.get())
        5  -> DrawableResolver(scope.get())
        6  -> FavoriteCache(scope.get())
        7  -> ParameterConverter()
        8  -> BatteryVoltageConverter()
        9  -> CacheManager(scope.get())
        10 -> DeviceScanner(scope.get())
        11 -> UartBleManager(scope.get(), scope.get(), scope.get(), scope.get())
        12 -> ItemAdapter()
        13 -> TaggedHandler(0)
        14 -> CarInfoFactory(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
        15 -> DefectMapper()
        16 -> RequirementsMapper(scope.get())
        17 -> ReservationMapper()
        18 -> HmsUtils(scope.get(), scope.get())
        19 -> AppConfig(scope.get())

        // Retrofit client for the mobile API
        20 -> {
            val context: Context = scope.get()
            val authorizationProvider: AuthorizationProvider = scope.get()
            val localization: ResourceText = scope.get()
            val gson: Gson = scope.get()
            val builder = RetrofitBuilder(5)
            // The HTTP client gets the context, the authorization provider and the localized
            // texts, so every API request goes through them.
            builder.callFactory = HttpClientFactory.create(context, authorizationProvider, localization)
            // The trailing slash keeps relative endpoint paths under v2.1; without it, standard
            // URL resolution would replace the last segment.
            builder.baseUrl("https://api.carservice.example/api/v2.1/")
            builder.callAdapterFactories.add(ApiCallAdapterFactory(0))
            builder.converterFactories.add(JsonConverterFactory(gson))
            // Each call builds a new client and a new CarApi proxy, so this should be registered
            // once to avoid repeated setup.
            builder.build().create(CarApi::class.java)
        }

        // View models; some take navigation arguments from the parameters holder
        21 -> SessionViewModel(scope.get(), scope.get(), scope.get(), scope.get())
        22 -> {
            // Navigation values are read by position from the parameters the caller passes, so the
            // caller must supply a LoginUiState first.
            val uiState = params.elementAt<LoginUiState>(0, LoginUiState::class)
            LoginViewModel(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), uiState)
        }
        23 -> {
            // The caller must pass the arguments first and the CarState second; swapping them
            // breaks the lookup by position and type.
            val args = params.elementAt<DashboardFragmentArgs>(0, DashboardFragmentArgs::class)
            val carState = params.elementAt<CarState>(1, CarState::class)
            DashboardViewModel(
                scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
                scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), args, carState
            )
        }
        24 -> ContactViewModel()
        25 -> {
            val args = params.elementAt<ContactDetailArgs>(0, ContactDetailArgs::class)
            ContactDetailViewModel(scope.get(), scope.get(), scope.get(), args)
        }
        26 -> {
            val args = params.elementAt<CarActionArgs>(0, CarActionArgs::class)
            // Position 1 holds the saved state, so the caller must pass exactly two parameters in
            // the order args, then savedState.
            val savedState = params.elementAt<CarsSavedState>(1, CarsSavedState::class)
            CarActionListener(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), args, savedState)
        }
        27 -> {
            val savedState = params.elementAt<CarSettingsSavedState>(0, CarSettingsSavedState::class)
            CarSettingsViewModel(
                scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
                scope.get(), savedState
            )
        }
        28 -> {
            val snapshot = params.elementAt<InspectionSnapshot>(0, InspectionSnapshot::class)
            PhotoUploadViewModel(
                scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
                scope.get(), scope.get(), scope.get(), snapshot
            )
        }
        else -> {
            // Reached by index 29 and by any index not matched above, so an unknown index still
            // builds a DefectsViewModel instead of failing.
            val savedState = params.elementAt<DefectsSavedState>(0, DefectsSavedState::class)
            DefectsViewModel(scope.get(), scope.get(), scope.get(), savedState)
        }
    }

    companion object {
        /**
         * Each field pairs a fixed index with the matching branch of invoke; arity 2 matches the
         * (Scope, ParametersHolder) signature. Adding a bean needs a new branch and a new field
         * with an unused index, because a wrong index silently builds another type.
         */
        @JvmField val connectivityMonitorFactory = ServiceDefinition(2, 0)

        @JvmField val serviceContainerFactory = ServiceDefinition(2, 1)

        @JvmField val parameterStoreFactory = ServiceDefinition(2, 2)

        @JvmField val contextHolderFactory = ServiceDefinition(2, 3)

        @JvmField val bluetoothScanControllerFactory = ServiceDefinition(2, 4)

        @JvmField val drawableResolverFactory = ServiceDefinition(2, 5)

        @JvmField val favoriteCacheFactory = ServiceDefinition(2, 6)

        @JvmField val parameterConverterFactory = ServiceDefinition(2, 7)

        @JvmField val batteryVoltageConverterFactory = ServiceDefinition(2, 8)

        @JvmField val cacheManagerFactory = ServiceDefinition(2, 9)

        @JvmField val deviceScannerFactory = ServiceDefinition(2, 10)

        @JvmField val uartBleManagerFactory = ServiceDefinition(2, 11)

        @JvmField val itemAdapterFactory = ServiceDefinition(2, 12)

        @JvmField val taggedHandlerFactory = ServiceDefinition(2, 13)

        @JvmField val carInfoFactoryFactory = ServiceDefinition(2, 14)

        @JvmField val defectMapperFactory = ServiceDefinition(2, 15)

        @JvmField val requirementsMapperFactory = ServiceDefinition(2, 16)

        @JvmField val reservationMapperFactory = ServiceDefinition(2, 17)

        @JvmField val hmsUtilsFactory = ServiceDefinition(2, 18)

        @JvmField val appConfigFactory = ServiceDefinition(2, 19)

        @JvmField val carApiFactory = ServiceDefinition(2, 20)

        @JvmField val sessionViewModelFactory = ServiceDefinition(2, 21)

        @JvmField val loginViewModelFactory = ServiceDefinition(2, 22)

        @JvmField val dashboardViewModelFactory = ServiceDefinition(2, 23)

        @JvmField val contactViewModelFactory = ServiceDefinition(2, 24)

        @JvmField val contactDetailViewModelFactory = ServiceDefinition(2, 25)

        @JvmField val carActionListenerFactory = ServiceDefinition(2, 26)

        @JvmField val carSettingsViewModelFactory = ServiceDefinition(2, 27)

        @JvmField val photoUploadViewModelFactory = ServiceDefinition(2, 28)

        /**
         * Index 29 has no branch of its own and relies on the else branch.
         */
        @JvmField val defectsViewModelFactory = ServiceDefinition(2, 29)
    }
}
