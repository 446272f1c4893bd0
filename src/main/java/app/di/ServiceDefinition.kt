/*
 * Builds the app's Koin beans. One two-argument function class switches on an index to construct
 * each service, mapper, API client or view model, and a module registers each result under its
 * type. Each companion field is a preset instance of that class. appBeans calls it inside a single
 * or viewModel block with the Koin scope and the caller's parameters, then casts the result.
 * Constructor dependencies come from scope.get(), resolved by the expected parameter type when
 * Koin first builds the bean, so each such type needs a definition in the started modules. View
 * models that take screen state read it by position from the parameters holder, so callers must
 * pass values in the order each branch reads them.
 */
package app.di

import adapter.ItemAdapter
import android.content.Context
import app.car.lambdas.CarApi
import app.car.lambdas.IdentityApi
import app.auth.AuthorizationProvider
import app.auth.ConnectivityMonitor
import app.auth.ContextHolder
import app.auth.DrawableResolver
import app.auth.FavoriteCache
import app.auth.ResourceText
import app.auth.InsetsHolder
import app.battery.BatteryVoltageConverter
import app.bluetooth.DeviceScanner
import app.bluetooth.UartBleManager
import app.carinfo.CarState
import app.carinfo.DashboardFragmentArgs
import app.carinfo.DashboardViewModel
import app.carsettings.CarSettingsSavedState
import app.carsettings.CarSettingsViewModel
import com.google.gson.Gson
import com.prirotor.app.entity.requirements.RequirementsMapper
import com.prirotor.app.entity.reservation.ReservationMapper
import contact.ContactViewModel
import contactdetail.ContactDetailArgs
import contactdetail.ContactDetailViewModel
import app.car.db.CarInfoFactory
import retrofit2.Retrofit
import app.screen.defects.DefectsSavedState
import app.screen.defects.DefectsViewModel
import app.trips.TripMapper
import http.HttpClientFactory
import app.inspect.InspectionSnapshot
import inspect.InspectionViewModel
import json.JsonConverterFactory
import kotlin.jvm.internal.Lambda
import app.login.auth.LoginUiState
import app.login.auth.LoginViewModel
import app.maps.CacheManager
import app.defects.DefectMapper
import network.ApiCallAdapterFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.adapter.EmailValidator
import app.bluetooth.service.BluetoothScanController
import app.bluetooth.service.ParameterStore
import app.session.SessionViewModel
import app.auth.AppSettings
import app.auth.CommandSender
import app.callbacks2.RemoteCommandProvider
import app.car.edit.CarDetailViewModel
import app.car.edit.CarEditDraft
import app.car.lambdas.RemoteRepository
import app.gallery.GalleryViewModel
import app.help.HelpViewModel
import app.help.MenuLinksState
import app.puk.callbacks.AuthViewModel
import app.puk.callbacks.ParcelableTextState
import app.reservations.viewmodel.ReservationsSavedState
import app.reservations.viewmodel.ReservationsViewModel
import app.talvevan.TalveVanState
import app.talvevan.TalveVanViewModel
import com.prirotor.app.repository.AppDatabase
import app.gallery.GallerySavedState
import cars.CarsFragmentArgs
import cars.CarsSavedState
import cars.CarsViewModel
import app.bluetooth.AppBridge
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin definition bodies (`single` and `viewModel`); [index] selects which bean is built.
 */
class ServiceDefinition(arity: Int, @JvmField val index: Int) : Lambda<Any>(arity), Function2<Scope, ParametersHolder, Any> {
    /**
     * Most branches ignore params and read it only for navigation arguments or saved state. Any
     * index without its own branch falls into else and builds a DefectsViewModel, which is how
     * index 29 gets its bean.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any = when (index) {
        // A bare scope.get() takes its type from the constructor parameter it fills, and Koin
        // looks that type up in the scope. If no definition exists, resolution throws when this
        // bean is first requested.
        0  -> ConnectivityMonitor(scope.get())
        1  -> InsetsHolder()
        2  -> ParameterStore(scope.get())
        3  -> ContextHolder(scope.get())
        4  -> BluetoothScanController(scope.get(), scope.get(), scope.get())
        5  -> DrawableResolver(scope.get())
        6  -> FavoriteCache(scope.get())
        7  -> EmailValidator()
        8  -> BatteryVoltageConverter()
        9  -> CacheManager(scope.get())
        10 -> DeviceScanner(scope.get())
        11 -> UartBleManager(scope.get(), scope.get(), scope.get(), scope.get())
        12 -> ItemAdapter()
        // Nine lookups, one per constructor parameter, each keyed by that parameter's type.
        // Reordering or adding constructor parameters needs no change here, as long as every new
        // type has a Koin definition.
        14 -> CarInfoFactory(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
        15 -> DefectMapper()
        16 -> RequirementsMapper(scope.get())
        17 -> ReservationMapper()
        18 -> TripMapper(scope.get(), scope.get())
        19 -> ResourceText(scope.get())

        // Retrofit client for the mobile API
        20 -> {
            // The four values are resolved before building. The context, authorization provider
            // and text resource feed only the HTTP client, while Gson feeds only the JSON
            // converter.
            val context: Context = scope.get()
            val authorizationProvider: AuthorizationProvider = scope.get()
            val localization: ResourceText = scope.get()
            val gson: Gson = scope.get()
            val builder = Retrofit.Builder()
            // Setting a call factory replaces the client Retrofit would otherwise create. Every
            // CarApi request therefore goes through the client HttpClientFactory builds from these
            // three values.
            builder.callFactory(HttpClientFactory.create(context, authorizationProvider, localization))
            // The trailing slash keeps relative endpoint paths under v2.1; without it, standard
            // URL resolution would replace the last segment. The setting prirotor.api.base (the
            // backend stand-in) replaces this URL.
            builder.baseUrl(System.getProperty("prirotor.api.base", "https://api.carservice.example/api/v2.1/"))
            // Retrofit consults user-added call adapter factories before its built-in ones. This
            // adapter therefore gets the first chance to handle each CarApi method's return type.
            builder.addCallAdapterFactory(ApiCallAdapterFactory(0))
            // The Gson here is the Koin single registered under Gson, so CarApi's JSON parsing
            // follows that instance's settings.
            builder.addConverterFactory(JsonConverterFactory(gson))
            // Retrofit's build() rejects a base URL whose path does not end in a slash, and that
            // includes a value supplied through the property. create() returns a dynamic proxy
            // implementing CarApi, and that proxy is the object Koin keeps.
            builder.build().create(CarApi::class.java)
        }

        // View models; some take navigation arguments from the parameters holder
        21 -> SessionViewModel(scope.get(), scope.get(), scope.get(), scope.get())
        22 -> {
            // The caller's first parameter must be a LoginUiState. elementAt throws when fewer
            // values were passed.
            val uiState = params.elementAt<LoginUiState>(0, LoginUiState::class)
            LoginViewModel(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), uiState)
        }
        23 -> {
            // Order matters: the caller must pass the fragment args first and the car state
            // second, as in parametersOf(args, carState). Swapped values fail as soon as index 0
            // is read as DashboardFragmentArgs.
            val args = params.elementAt<DashboardFragmentArgs>(0, DashboardFragmentArgs::class)
            val carState = params.elementAt<CarState>(1, CarState::class)
            DashboardViewModel(
                scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
                scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), args, carState
            )
        }
        // Needs neither dependencies nor parameters.
        24 -> ContactViewModel()
        25 -> {
            val args = params.elementAt<ContactDetailArgs>(0, ContactDetailArgs::class)
            ContactDetailViewModel(scope.get(), scope.get(), scope.get(), args)
        }
        26 -> {
            val args = params.elementAt<CarsFragmentArgs>(0, CarsFragmentArgs::class)
            // As with the dashboard, the navigation args come at index 0 and the saved state at
            // index 1.
            val savedState = params.elementAt<CarsSavedState>(1, CarsSavedState::class)
            CarsViewModel(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), args, savedState)
        }
        27 -> {
            // Only one parameter is read here, the saved state at index 0; every other dependency
            // comes from the scope.
            val savedState = params.elementAt<CarSettingsSavedState>(0, CarSettingsSavedState::class)
            CarSettingsViewModel(
                scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
                scope.get(), savedState
            )
        }
        28 -> {
            // The inspection snapshot must be the caller's only or first parameter.
            val snapshot = params.elementAt<InspectionSnapshot>(0, InspectionSnapshot::class)
            InspectionViewModel(
                scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
                scope.get(), scope.get(), scope.get(), snapshot
            )
        }
        // Further beans the code asks Koin for
        30 -> AuthorizationProvider(scope.get(), scope.get(), scope.get(), scope.get())
        31 -> RemoteRepository(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
        32 -> AppSettings(scope.get(), scope.get())
        33 -> CommandSender(scope.get(), scope.get())
        34 -> RemoteCommandProvider(scope.get())
        // getInstance receives one resolved dependency. Because this entry backs a single, Koin
        // calls it once per container, and every bean asking for AppDatabase shares the returned
        // object.
        35 -> AppDatabase.getInstance(scope.get())
        // Unlike the other entries, this one passes the scope and parameters through unchanged
        // instead of resolving dependencies here. appBeans casts whatever it returns to Gson.
        36 -> GsonFactory(scope, params)
        // Passing the KClass lets elementAt take its type from the constructor parameter, so no
        // local variable is needed. The value must still be the caller's first parameter.
        37 -> AuthViewModel(scope.get(), scope.get(), scope.get(), scope.get(), params.elementAt(0, ParcelableTextState::class))
        38 -> ReservationsViewModel(
            scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
            params.elementAt(0, ReservationsSavedState::class)
        )
        39 -> TalveVanViewModel(scope.get(), scope.get(), scope.get(), params.elementAt(0, TalveVanState::class))
        40 -> CarDetailViewModel(
            scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
            params.elementAt(0, CarEditDraft::class)
        )
        41 -> HelpViewModel(scope.get(), scope.get(), scope.get(), params.elementAt(0, MenuLinksState::class))
        // Built from the saved state alone, with no scope lookups.
        42 -> GalleryViewModel(params.elementAt(0, GallerySavedState::class))
        else -> {
            // Reached for index 29 and any other index without a branch, so it always expects a
            // DefectsSavedState at index 0.
            val savedState = params.elementAt<DefectsSavedState>(0, DefectsSavedState::class)
            DefectsViewModel(scope.get(), scope.get(), scope.get(), savedState)
        }
    }

    /**
     * Each field is one shared instance per index, created when the companion loads. The arity 2
     * passed to Lambda matches invoke's two parameters. The bean built depends only on the index,
     * not on the field name.
     */
    companion object {
        @JvmField val connectivityMonitorFactory = ServiceDefinition(2, 0)

        @JvmField val serviceContainerFactory = ServiceDefinition(2, 1)

        @JvmField val parameterStoreFactory = ServiceDefinition(2, 2)

        @JvmField val contextHolderFactory = ServiceDefinition(2, 3)

        @JvmField val bluetoothScanControllerFactory = ServiceDefinition(2, 4)

        @JvmField val drawableResolverFactory = ServiceDefinition(2, 5)

        @JvmField val favoriteCacheFactory = ServiceDefinition(2, 6)

        /**
         * Index 7 builds an EmailValidator, the type appBeans casts it to.
         */
        @JvmField val parameterConverterFactory = ServiceDefinition(2, 7)

        @JvmField val batteryVoltageConverterFactory = ServiceDefinition(2, 8)

        @JvmField val cacheManagerFactory = ServiceDefinition(2, 9)

        @JvmField val deviceScannerFactory = ServiceDefinition(2, 10)

        @JvmField val uartBleManagerFactory = ServiceDefinition(2, 11)

        @JvmField val itemAdapterFactory = ServiceDefinition(2, 12)

        @JvmField val carInfoFactoryFactory = ServiceDefinition(2, 14)

        @JvmField val defectMapperFactory = ServiceDefinition(2, 15)

        @JvmField val requirementsMapperFactory = ServiceDefinition(2, 16)

        @JvmField val reservationMapperFactory = ServiceDefinition(2, 17)

        /**
         * Index 18 builds a TripMapper, and appBeans registers it as one.
         */
        @JvmField val hmsUtilsFactory = ServiceDefinition(2, 18)

        /**
         * Index 19 builds a ResourceText.
         */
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
         * No branch matches 29, so this instance reaches else and builds a DefectsViewModel.
         */
        @JvmField val defectsViewModelFactory = ServiceDefinition(2, 29)

        @JvmField val authorizationProviderFactory = ServiceDefinition(2, 30)

        @JvmField val remoteRepositoryFactory = ServiceDefinition(2, 31)

        @JvmField val appSettingsFactory = ServiceDefinition(2, 32)

        @JvmField val commandSenderFactory = ServiceDefinition(2, 33)

        /**
         * Index 34 builds a RemoteCommandProvider.
         */
        @JvmField val appBridgeFactory = ServiceDefinition(2, 34)

        @JvmField val appDatabaseFactory = ServiceDefinition(2, 35)

        @JvmField val gsonFactory = ServiceDefinition(2, 36)

        @JvmField val authViewModelFactory = ServiceDefinition(2, 37)

        @JvmField val reservationsViewModelFactory = ServiceDefinition(2, 38)

        @JvmField val talveVanViewModelFactory = ServiceDefinition(2, 39)

        @JvmField val carDetailViewModelFactory = ServiceDefinition(2, 40)

        @JvmField val helpViewModelFactory = ServiceDefinition(2, 41)

        @JvmField val galleryViewModelFactory = ServiceDefinition(2, 42)
    }
}

/**
 * The app's beans for Koin, each built by its entry above. PrirotorApp starts Koin with them
 * (modules(AppModule, appBeans)) once this table is in the build.
 */
val appBeans: Module = module {
    // A short alias for the companion, so each definition reads d.field(this, it). Here this is
    // the Koin Scope and it is the ParametersHolder the caller supplied.
    val d = ServiceDefinition.Companion
    // The cast sets the lambda's return type, which single uses as the registered type; without it
    // the bean would be keyed as Any. A mismatched index shows up as a ClassCastException on first
    // resolution.
    single { d.connectivityMonitorFactory(this, it) as ConnectivityMonitor }
    single { d.serviceContainerFactory(this, it) as InsetsHolder }
    single { d.parameterStoreFactory(this, it) as ParameterStore }
    single { d.contextHolderFactory(this, it) as ContextHolder }
    single { d.bluetoothScanControllerFactory(this, it) as BluetoothScanController }
    single { d.drawableResolverFactory(this, it) as DrawableResolver }
    single { d.favoriteCacheFactory(this, it) as FavoriteCache }
    single { d.parameterConverterFactory(this, it) as EmailValidator }
    single { d.batteryVoltageConverterFactory(this, it) as BatteryVoltageConverter }
    single { d.cacheManagerFactory(this, it) as CacheManager }
    single { d.deviceScannerFactory(this, it) as DeviceScanner }
    single { d.uartBleManagerFactory(this, it) as UartBleManager }
    single { d.carInfoFactoryFactory(this, it) as CarInfoFactory }
    single { d.defectMapperFactory(this, it) as DefectMapper }
    single { d.requirementsMapperFactory(this, it) as RequirementsMapper }
    single { d.reservationMapperFactory(this, it) as ReservationMapper }
    single { d.hmsUtilsFactory(this, it) as TripMapper }
    single { d.appConfigFactory(this, it) as ResourceText }
    single { d.carApiFactory(this, it) as CarApi }
    // The sign-in service's client. Its calls name full URLs (from the discovery document), so
    // the base URL only has to be valid; they go out without the API's token.
    single {
        // No call factory is set, so Retrofit makes its own default HTTP client. The same property
        // as index 20 sets the base URL, so overriding it moves both clients.
        Retrofit.Builder()
            .baseUrl(System.getProperty("prirotor.api.base", "https://api.carservice.example/api/v2.1/"))
            .addCallAdapterFactory(ApiCallAdapterFactory(0))
            .addConverterFactory(JsonConverterFactory(get()))
            .build().create(IdentityApi::class.java)
    }
    single { d.authorizationProviderFactory(this, it) as AuthorizationProvider }
    single { d.remoteRepositoryFactory(this, it) as RemoteRepository }
    single { d.appSettingsFactory(this, it) as AppSettings }
    single { d.commandSenderFactory(this, it) as CommandSender }
    // The explicit type argument registers the RemoteCommandProvider under AppBridge only.
    // Consumers must ask for AppBridge, because this module has no definition for
    // RemoteCommandProvider itself.
    single<AppBridge> { d.appBridgeFactory(this, it) as RemoteCommandProvider }
    single { d.appDatabaseFactory(this, it) as AppDatabase }
    // Index 20 and the sign-in client above both resolve this Gson.
    single { d.gsonFactory(this, it) as Gson }
    // Each viewModel definition builds a new instance for each ViewModel store that asks, and
    // hands over that request's parameters as it. The branches that read params rely on this.
    viewModel { d.sessionViewModelFactory(this, it) as SessionViewModel }
    viewModel { d.loginViewModelFactory(this, it) as LoginViewModel }
    viewModel { d.dashboardViewModelFactory(this, it) as DashboardViewModel }
    viewModel { d.contactViewModelFactory(this, it) as ContactViewModel }
    viewModel { d.contactDetailViewModelFactory(this, it) as ContactDetailViewModel }
    viewModel { d.carActionListenerFactory(this, it) as CarsViewModel }
    viewModel { d.carSettingsViewModelFactory(this, it) as CarSettingsViewModel }
    viewModel { d.photoUploadViewModelFactory(this, it) as InspectionViewModel }
    // Built by the else branch, so the caller passes a DefectsSavedState first.
    viewModel { d.defectsViewModelFactory(this, it) as DefectsViewModel }
    viewModel { d.authViewModelFactory(this, it) as AuthViewModel }
    viewModel { d.reservationsViewModelFactory(this, it) as ReservationsViewModel }
    viewModel { d.talveVanViewModelFactory(this, it) as TalveVanViewModel }
    viewModel { d.carDetailViewModelFactory(this, it) as CarDetailViewModel }
    viewModel { d.helpViewModelFactory(this, it) as HelpViewModel }
    // Takes only its saved state from the caller's first parameter.
    viewModel { d.galleryViewModelFactory(this, it) as GalleryViewModel }
    // The about screen's view model has no entry above: nothing but its screen builds it.
    viewModel { about.AboutViewModel(get(), get()) }
}
