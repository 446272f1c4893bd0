/*
 * Resolves dependencies through a single function type. Each companion constant wraps an index.
 * Invoking a constant with a scope and parameters picks the matching branch, fetches collaborators
 * from the scope by class and constructs the object. View models take their view from the call
 * parameters, so requests for them must supply it. The database branch keeps one shared instance
 * on AppDatabase and creates it under a lock. Resolution follows constructor arguments, so one
 * request can trigger a chain: SessionStore pulls AccountsApi, which pulls AuthorizationProvider,
 * which pulls TokenStore.
 */
package app.di

import account.AccountStorage
import account.AccountsApi
import account.SessionStore
import android.content.Context
import app.maps.CacheManager
import com.google.gson.Gson
import com.prirotor.app.entity.reservation.ReservationMapper
import com.prirotor.app.repository.AppDatabase
import converter.GsonBodyConverter
import app.auth.AuthorizationProvider
import core.DeviceProvider
import core.LocalizationManager
import app.car.lambdas.RemoteRepository
import core.SettingsProvider
import core.TokenStore
import core.UserProvider
import database.DatabaseBuilder
import home.HomeView
import home.HomeViewModel
import http.HttpClientFactory
import inject.InjectionScope
import interceptor.HeaderInterceptor
import java.util.ArrayList
import app.auth.ConnectivityMonitor
import network.ServiceBuilder
import parameters.InjectionParameters
import profile.ProfileView
import profile.ProfileViewModel
import remote.RemoteClient
import reservations.ReservationsView
import app.reservations.viewmodel.ReservationsViewModel
import search.SearchView
import search.SearchViewModel
import services.EventTracker
import services.LocationTracker
import settings.SettingsView
import settings.SettingsViewModel
import statistics.StatisticsView
import statistics.StatisticsViewModel

/**
 * The private constructor means only the thirteen companion instances exist, with indices 0
 * through 12. The index alone decides which branch of invoke runs.
 */
class ModuleDefinitions private constructor(private val index: Int) : (InjectionScope, InjectionParameters) -> Any {
    companion object {
        val reservationViewModel = ModuleDefinitions(0)
        val accountsApi = ModuleDefinitions(1)
        val statisticsViewModel = ModuleDefinitions(2)
        val profileViewModel = ModuleDefinitions(3)
        val homeViewModel = ModuleDefinitions(4)
        val searchViewModel = ModuleDefinitions(5)
        val settingsViewModel = ModuleDefinitions(6)
        val sessionStore = ModuleDefinitions(7)
        val appDatabase = ModuleDefinitions(8)
        val authorizationProvider = ModuleDefinitions(9)
        val localizationManager = ModuleDefinitions(10)
        val tokenStore = ModuleDefinitions(11)
        /**
         * Index 12 has no numbered branch and is served by the else case.
         */
        val remoteRepository = ModuleDefinitions(12)
    }

    /**
     * The result is typed Any, so the caller must cast it to the type it asked for. Every
     * scope.get here is followed by an unchecked cast, which throws if the scope returns null or
     * an object of another type.
     */
    override operator fun invoke(scope: InjectionScope, params: InjectionParameters): Any {
        return when (index) {
            0 -> {
                // The view comes from position 0 of the call parameters, not from the scope, so
                // the request must include it. Branches 2 through 6 read their views the same way.
                val view = params.getAt(0, ReservationsView::class) as ReservationsView
                // Six collaborators come from the scope and the view goes last. Resolving
                // SessionStore here runs branch 7 with its whole chain.
                ReservationsViewModel(
                    scope.get(null, null, SessionStore::class) as SessionStore,
                    scope.get(null, null, LocalizationManager::class) as LocalizationManager,
                    scope.get(null, null, ReservationMapper::class) as ReservationMapper,
                    scope.get(null, null, UserProvider::class) as UserProvider,
                    scope.get(null, null, TokenStore::class) as TokenStore,
                    scope.get(null, null, EventTracker::class) as EventTracker,
                    view,
                )
            }
            1 -> {
                val ctx = scope.get(null, null, Context::class) as Context
                val auth = scope.get(null, null, AuthorizationProvider::class) as AuthorizationProvider
                val locale = scope.get(null, null, LocalizationManager::class) as LocalizationManager
                val gson = scope.get(null, null, Gson::class) as Gson

                val builder = ServiceBuilder(5)
                // The client needs AuthorizationProvider, so resolving AccountsApi also resolves
                // branch 9 and, through it, TokenStore, EventTracker and DeviceProvider.
                builder.client = HttpClientFactory.create(ctx, auth, locale)
                builder.baseUrl("https://accounts.example/")
                (builder.interceptors as ArrayList<Any?>).add(HeaderInterceptor(0))
                (builder.converters as ArrayList<Any?>).add(GsonBodyConverter(gson))

                // The interceptor and converter are appended to the builder's lists before build.
                // That way they are part of the service that implements AccountsApi.
                builder.build().create(AccountsApi::class.java)
            }
            2 -> {
                val view = params.getAt(0, StatisticsView::class) as StatisticsView
                StatisticsViewModel(
                    scope.get(null, null, SessionStore::class) as SessionStore,
                    scope.get(null, null, AuthorizationProvider::class) as AuthorizationProvider,
                    scope.get(null, null, LocalizationManager::class) as LocalizationManager,
                    view,
                )
            }
            3 -> {
                val view = params.getAt(0, ProfileView::class) as ProfileView
                ProfileViewModel(
                    scope.get(null, null, SessionStore::class) as SessionStore,
                    scope.get(null, null, AuthorizationProvider::class) as AuthorizationProvider,
                    scope.get(null, null, LocalizationManager::class) as LocalizationManager,
                    view,
                )
            }
            4 -> {
                val view = params.getAt(0, HomeView::class) as HomeView
                HomeViewModel(
                    scope.get(null, null, SessionStore::class) as SessionStore,
                    scope.get(null, null, AuthorizationProvider::class) as AuthorizationProvider,
                    scope.get(null, null, TokenStore::class) as TokenStore,
                    scope.get(null, null, LocalizationManager::class) as LocalizationManager,
                    view,
                )
            }
            5 -> {
                val view = params.getAt(0, SearchView::class) as SearchView
                // Eight collaborators are pulled before the view. Among them is RemoteRepository,
                // which resolves through the else branch and so also through SessionStore.
                SearchViewModel(
                    scope.get(null, null, SessionStore::class) as SessionStore,
                    scope.get(null, null, LocationTracker::class) as LocationTracker,
                    scope.get(null, null, RemoteRepository::class) as RemoteRepository,
                    scope.get(null, null, UserProvider::class) as UserProvider,
                    scope.get(null, null, ConnectivityMonitor::class) as ConnectivityMonitor,
                    scope.get(null, null, EventTracker::class) as EventTracker,
                    scope.get(null, null, SettingsProvider::class) as SettingsProvider,
                    scope.get(null, null, LocalizationManager::class) as LocalizationManager,
                    view,
                )
            }
            6 -> {
                val view = params.getAt(0, SettingsView::class) as SettingsView
                SettingsViewModel(
                    scope.get(null, null, LocalizationManager::class) as LocalizationManager,
                    scope.get(null, null, SettingsProvider::class) as SettingsProvider,
                    scope.get(null, null, SessionStore::class) as SessionStore,
                    view,
                )
            }
            7 -> {
                // Building a SessionStore resolves AccountsApi through branch 1 and AppDatabase
                // through branch 8. It therefore sets up the HTTP stack and creates or reuses the
                // shared database.
                SessionStore(
                    scope.get(null, null, Context::class) as Context,
                    scope.get(null, null, Gson::class) as Gson,
                    scope.get(null, null, AccountStorage::class) as AccountStorage,
                    scope.get(null, null, AccountsApi::class) as AccountsApi,
                    scope.get(null, null, AuthorizationProvider::class) as AuthorizationProvider,
                    scope.get(null, null, TokenStore::class) as TokenStore,
                    scope.get(null, null, CacheManager::class) as CacheManager,
                    scope.get(null, null, AppDatabase::class) as AppDatabase,
                )
            }
            8 -> {
                val ctx = scope.get(null, null, Context::class) as Context
                // This is double-checked locking. The outer check skips the lock once
                // AppDatabase.instance is set. The inner check stops two threads that both saw
                // null from each building a database.
                if (AppDatabase.instance == null) {
                    synchronized(AppDatabase.lock) {
                        if (AppDatabase.instance == null) {
                            // The application context is passed on, rather than whatever Context
                            // the scope returned, because the shared instance outlives a single
                            // request.
                            val applicationContext = ctx.applicationContext
                            if ("MainDB".isBlank()) {
                                throw IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder")
                            }
                            val builder = DatabaseBuilder(applicationContext)
                            // The migrations are registered and both flags are set on the builder
                            // before build. Changing either flag alters what build does when the
                            // stored schema version differs.
                            builder.addMigrations(*AppDatabase.migrations)
                            builder.requireMigration = false
                            builder.allowDestructiveMigrationOnDowngrade = true
                            // After this assignment, later calls find instance set and skip both
                            // the lock and the build.
                            AppDatabase.instance = builder.build()
                        }
                    }
                }
                // Every call returns the single stored instance, however many times the scope
                // asks.
                AppDatabase.instance as AppDatabase
            }
            9 -> {
                // TokenStore is resolved through branch 11, which in turn pulls Context and Gson.
                AuthorizationProvider(
                    scope.get(null, null, Context::class) as Context,
                    scope.get(null, null, TokenStore::class) as TokenStore,
                    scope.get(null, null, EventTracker::class) as EventTracker,
                    scope.get(null, null, DeviceProvider::class) as DeviceProvider,
                )
            }
            10 -> {
                // Only Context is needed, so this entry pulls nothing else from the module.
                LocalizationManager(scope.get(null, null, Context::class) as Context)
            }
            11 -> {
                // With just Context and Gson, TokenStore sits at the end of the chains that start
                // in branches 0, 4, 7 and 9.
                TokenStore(
                    scope.get(null, null, Context::class) as Context,
                    scope.get(null, null, Gson::class) as Gson,
                )
            }
            else -> {
                // RemoteRepository pulls SessionStore, so creating it also goes through branch 7
                // and everything that branch resolves.
                RemoteRepository(
                    scope.get(null, null, SessionStore::class) as SessionStore,
                    scope.get(null, null, RemoteClient::class) as RemoteClient,
                )
            }
        }
    }
}
