/*
 * Holds the login screen's state and events, starts the device-authorization request and builds
 * the list of info items. The state fields are seeded from the saved LoginUiState and written back
 * by saveState, so a recreated screen resumes with the same loading flag, inputs, extended info
 * and demo flag. submitLogin hands the response to LoginCallback, which updates loadingState and
 * posts errorEvent or identityEvent. LoginAuthObserver reads extendedInfoState and demoState when
 * it handles those events.
 */
package app.login.auth

import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import app.adapter.EmailValidator
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.auth.ResourceText
import app.car.lambdas.RemoteRepository
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.navigation.ActionOnlyNavDirections
import app.observable.value
import app.ui.event.Event
import app.ui.menu.ItemState
import app.tasks.ScrollRunnable
import app.ui.base.BaseViewModel
import com.prirotor.app.entity.identity.IdentityInfoModel
import com.prirotor.app.entity.info.ExtendedInfoModel
import com.prirotor.app.entity.login.LoginDataModel

/**
 * ViewModel for the login screen. State values (loading, email input, password input,
 * extended info, demo flag) are restored from the saved [LoginUiState].
 */
class LoginViewModel(
    val repository: RemoteRepository,
    val authorizationProvider: AuthorizationProvider,
    val settingsProvider: AppSettings,
    emailValidator: EmailValidator,
    val localization: ResourceText,
    savedState: LoginUiState
) : BaseViewModel() {

    /**
     * LoginCallback posts identityEvent and errorEvent as one-off signals; each carries the value
     * its observer casts to.
     */
    val identityEvent = Event<IdentityInfoModel>()
    val errorEvent = Event<Throwable>()
    val navigationEvent = Event<ActionOnlyNavDirections>()
    val messageEvent = Event<Any>()
    val dialogEvent = Event<Any>()
    /**
     * Holds the info items built in init; which list it gets depends only on whether one localized
     * text is blank.
     */
    val liveData = MutableLiveData<List<ItemState>>()

    /**
     * The restored loading flag decides in init whether the delayed task is started again.
     */
    val loadingState = ObservableBoolean(savedState.loading)
    val emailState = ObservableField<CharSequence?>(savedState.email)
    val passwordState = ObservableField<CharSequence?>(savedState.password)
    /**
     * Extended info is kept across recreation, so the identity step can still pass it to the
     * activity.
     */
    val extendedInfoState = ObservableField<ExtendedInfoModel?>(savedState.extendedInfo)
    val demoState = ObservableBoolean(savedState.demoMode)

    /**
     * Marks loading, sets the authorization in the provider and sends the login.
     */
    fun submitLogin(data: LoginDataModel?) {
        // A null data is ignored: loading stays unchanged and no request is sent.
        if (data != null) {
            loadingState.value = true
            // The authorization is stored before the request is sent; LoginCallback kind 0 resets
            // it to null on any failure except the two confirmation errors.
            authorizationProvider.setCurrentAuthorization(data, true)
            // The push ID goes with a null third argument, and the response is handled by
            // LoginCallback kind 0.
            repository.registerDevice(
                LoginCallback(this, 0),
                settingsProvider.getPushId(),
                null
            )
            // The version is recorded as soon as the request is sent, not on success, so it is set
            // even if authorization later fails.
            settingsProvider.setLastReportedVersion(settingsProvider.getAppVersionName())
        }
    }

    init {
        ObservableField<Any?>()
        ObservableField<Any?>()
        // Only when not already loading, for example with a fresh saved state, is loading set and
        // a task posted to the main thread 250 ms later; a restored login that is still loading
        // does not start the task again.
        if (!loadingState.value) {
            loadingState.value = true
            Handler(Looper.getMainLooper()).postDelayed(ScrollRunnable(this, 15), 250)
        }
        // A blank text for this resource gives a list of four items; otherwise two more items
        // follow, the first of them titled with that same text.
        if (localization.getTextResource(2131951884).isBlank()) {
            liveData.setValue(
                listOf(
                    ItemState(
                        title = localization.getTextResource(2131951882),
                        drawableResId = 2131165440
                    ),
                    ItemState(
                        title = localization.getTextResource(2131951879),
                        drawableResId = 2131165425
                    ),
                    ItemState(
                        title = localization.getTextResource(2131951880),
                        drawableResId = 2131165462
                    ),
                    ItemState(
                        title = localization.getTextResource(2131951883),
                        drawableResId = 2131165468
                    )
                )
            )
        } else {
            liveData.setValue(
                listOf(
                    ItemState(
                        title = localization.getTextResource(2131951882),
                        drawableResId = 2131165440
                    ),
                    ItemState(
                        title = localization.getTextResource(2131951879),
                        drawableResId = 2131165425
                    ),
                    ItemState(
                        title = localization.getTextResource(2131951880),
                        drawableResId = 2131165462
                    ),
                    ItemState(
                        title = localization.getTextResource(2131951883),
                        drawableResId = 2131165468
                    ),
                    ItemState(
                        title = localization.getTextResource(2131951884),
                        drawableResId = 2131165384
                    ),
                    ItemState(
                        title = localization.getTextResource(2131951881),
                        drawableResId = 2131165404
                    )
                )
            )
        }
    }

    /**
     * Reads the current values of all five fields, including the typed password, so the recreated
     * view model starts from them.
     */
    override fun saveState(): Parcelable = LoginUiState(
        loading = loadingState.value,
        email = emailState.value,
        password = passwordState.value,
        extendedInfo = extendedInfoState.value,
        demoMode = demoState.value
    )

}
