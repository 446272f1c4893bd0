package cars

import android.widget.PopupWindow
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.auth.FavoriteCache
import app.auth.FavoriteLoader
import app.bluetooth.service.BluetoothScanController
import app.car.db.CarInfoFactory
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import app.ui.cars.CarActionListener
import app.ui.menu.ItemState
import com.google.gson.JsonObject
import com.prirotor.app.entity.login.LoginResponseModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import retrofit2.Response
import standin.BackendStandIn

/** J15 cars list: its view model against the backend stand-in, signed in (J16/J17 are tried through their screens: ReservationsScreenTest, DefectsScreenTest). */
@RunWith(RobolectricTestRunner::class)
class CarsAreaTest {
    private val backend = BackendStandIn.start()
    private val koin get() = GlobalContext.get()
    private val repository get() = koin.get<RemoteRepository>()

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
        assertTrue("timed out", done())
    }

    @Before
    fun signIn() {
        backend.state.getAsJsonObject("refreshTokens").add("r-test", JsonObject().apply { addProperty("user", "u-1001") })
        var login: LoginResponseModel? = null
        repository.fetchAuthToken("r-test", false, object : RestCallback() {
            override fun onResponse(response: Response<*>) { login = response.body() as LoginResponseModel }
        })
        until { login != null }
        koin.get<AuthorizationProvider>().setCurrentAuthorization(login!!.tokenData, true)
    }

    @After
    fun stop() = backend.stop()

    private fun carsViewModel() = CarsViewModel(repository, koin.get<CarInfoFactory>(), koin.get<FavoriteCache>(), koin.get<AppSettings>(),
        koin.get<BluetoothScanController>(), CarsFragmentArgs(), CarsSavedState(null, null, false))

    @Test
    fun carsListFavouriteSurvivesRestart() {
        val viewModel = carsViewModel()
        until { viewModel.carList.value?.size == 2 }
        val car = viewModel.carList.value!!.first { it.carId == 2L }
        val popup = PopupWindow(RuntimeEnvironment.getApplication())
        CarActionListener(car, popup, 0).onItemClick(ItemState("", null))
        // a restart: a new cache reads the favourites back from the database
        val reloaded = FavoriteCache(koin.get<FavoriteCache>().database)
        until { runBlocking(kotlinx.coroutines.Dispatchers.IO) { FavoriteLoader(reloaded, null).load() }; reloaded.isCarFavorite(2) }

        // Choosing a car (the row menu's other entry) is tried through the screen: CarsListScreenTest.
    }
}
