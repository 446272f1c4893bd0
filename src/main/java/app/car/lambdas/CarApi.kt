/*
 * Declares the Retrofit HTTP endpoints the app calls for login, cars and their settings, trips,
 * refuelings, reservations, inspections, lookups, commands and image uploads. Every method returns
 * a Deferred wrapping a retrofit2 Response, so callers await the result in a coroutine. Because
 * the result is a Response, a non-2xx status does not throw, and callers must check it for success
 * themselves. Paths are relative, so they resolve against the base URL the Retrofit instance is
 * built with, and {idCar}-style placeholders are filled from the Long path arguments.
 */
package app.car.lambdas

import com.prirotor.app.entity.TalveVan.TripsSettingsModel
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarPropertiesModel
import com.prirotor.app.entity.car.PrivateSettingModel
import com.prirotor.app.entity.car.TransportSettingModel
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.defect.DefectModel
import com.prirotor.app.entity.driver.DriverModel
import com.prirotor.app.entity.fuel.FuelTypeModel
import com.prirotor.app.entity.info.ExtendedInfoModel
import com.prirotor.app.entity.logBook.RefuelingModel
import com.prirotor.app.entity.logBook.TripModel
import com.prirotor.app.entity.logBook.TripsWrapperModel
import com.prirotor.app.entity.login.LoginResponseModel
import com.prirotor.app.entity.menu.MenuLinkModel
import com.prirotor.app.entity.place.PlaceModel
import com.prirotor.app.entity.requirements.RequirementsModel
import com.prirotor.app.entity.reservation.ReservationLinkModel
import com.prirotor.app.entity.reservation.ReservationModel
import com.prirotor.app.entity.rest.CarEditBodyModel
import com.prirotor.app.entity.rest.CommandBodyModel
import com.prirotor.app.entity.rest.DeviceBodyModel
import com.prirotor.app.entity.rest.InspectionBodyModel
import com.prirotor.app.entity.rest.NotificationIdBodyModel
import com.prirotor.app.entity.rest.SubscriptionBodyModel
import com.prirotor.app.entity.rest.TokenBodyModel
import com.prirotor.app.entity.rest.TripSettingBodyModel
import com.prirotor.app.entity.user.UserModel
import app.car.capabilities.CarCapabilities
import app.car.model.EmptyBodyModel
import app.car.model.EmptyResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime, and it has no built-in adapter for Deferred, so a
 * coroutine Deferred call adapter factory must be registered on the Retrofit builder.
 */
interface CarApi {

    @GET("info/extend")
    fun getExtendedInfo(): Deferred<Response<ExtendedInfoModel>>

    @GET("users/current")
    fun getCurrentUser(): Deferred<Response<UserModel>>

    /**
     * Exchanges a token for a LoginResponseModel; logout below declares the same response type.
     */
    @POST("auth/login/token")
    fun loginWithToken(@Body body: TokenBodyModel): Deferred<Response<LoginResponseModel>>

    /**
     * logout, requestPuk and initImageSet all send the same EmptyBodyModel body type.
     */
    @POST("auth/logout")
    fun logout(@Body body: EmptyBodyModel): Deferred<Response<LoginResponseModel>>

    @POST("auth/puk")
    fun requestPuk(@Body body: EmptyBodyModel): Deferred<Response<EmptyResponse>>

    /**
     * Shares its path with deleteNotifications: this PUT sends a NotificationIdBodyModel while the
     * DELETE sends no body, so only the HTTP method tells them apart.
     */
    @PUT("auth/notifications")
    fun updateNotifications(@Body body: NotificationIdBodyModel): Deferred<Response<EmptyResponse>>

    @DELETE("auth/notifications")
    fun deleteNotifications(): Deferred<Response<EmptyResponse>>

    /**
     * Called by RegisterDeviceAction, which fills the DeviceBodyModel with app version, platform,
     * push id and PUK.
     */
    @POST("auth/mobile")
    fun registerDevice(@Body body: DeviceBodyModel): Deferred<Response<EmptyResponse>>

    /**
     * Returns the full list in one response, while the per-car endpoints below address one car by
     * a Long idCar path segment.
     */
    @GET("cars")
    fun getCars(): Deferred<Response<List<CarModel>>>

    /**
     * Unlike the other car PUTs, this returns the updated CarPropertiesModel rather than EmptyResponse.
     */
    @PUT("cars/{idCar}/subscription")
    fun updateSubscription(
        @Path("idCar") idCar: Long,
        @Body body: SubscriptionBodyModel
    ): Deferred<Response<CarPropertiesModel>>

    @PUT("cars/{idCar}")
    fun updateCar(
        @Path("idCar") idCar: Long,
        @Body body: CarEditBodyModel
    ): Deferred<Response<EmptyResponse>>

    @GET("cars/{idCar}/detail")
    fun getCarDetail(@Path("idCar") idCar: Long): Deferred<Response<CarDetailModel>>

    @GET("cars/{idCar}/driver")
    fun getDrivers(@Path("idCar") idCar: Long): Deferred<Response<List<DriverModel>>>

    @GET("cars/{idCar}/damage")
    fun getDamages(@Path("idCar") idCar: Long): Deferred<Response<List<DefectModel>>>

    @GET("cars/{idCar}/rideSetting")
    fun getRideSettings(@Path("idCar") idCar: Long): Deferred<Response<TripsSettingsModel>>

    @PUT("cars/{idCar}/rideSetting")
    fun updateRideSetting(
        @Path("idCar") idCar: Long,
        @Body body: TripSettingBodyModel
    ): Deferred<Response<EmptyResponse>>


    /* --- rides --- */

    @GET("rides/car/{idCar}")
    fun getTrips(
        @Path("idCar") idCar: Long,
        @Query("dateFrom") dateFrom: String,
        @Query("dateTo") dateTo: String
    ): Deferred<Response<TripsWrapperModel>>

    /**
     * Fetches one ride by its own idRide rather than by car, unlike getTrips, which filters by car
     * and by dateFrom and dateTo strings sent as given.
     */
    @GET("rides/{idRide}")
    fun getTrip(@Path("idRide") idRide: Long): Deferred<Response<TripModel>>


    /* --- fuels --- */

    @GET("fuels/car/{idCar}")
    fun getRefuelings(
        @Path("idCar") idCar: Long,
        @Query("dateFrom") dateFrom: String,
        @Query("dateTo") dateTo: String
    ): Deferred<Response<List<RefuelingModel>>>


    /* --- reservations --- */

    @GET("reservations")
    fun getReservations(@Query("getAllMobileReservation") getAllMobileReservation: Boolean): Deferred<Response<List<ReservationModel>>>


    /* --- damages --- */

    @GET("cars/{idCar}/damage/link")
    fun getDamageLink(@Path("idCar") idCar: Long): Deferred<Response<ResponseBody>>

    /**
     * Takeover and return send the same InspectionBodyModel and differ only in the last path
     * segment; their requirements come from the matching /requirements sub-paths.
     */
    @PUT("cars/{idCar}/takeover")
    fun updateTakeover(
        @Path("idCar") idCar: Long,
        @Body body: InspectionBodyModel
    ): Deferred<Response<EmptyResponse>>

    @PUT("cars/{idCar}/return")
    fun updateReturn(
        @Path("idCar") idCar: Long,
        @Body body: InspectionBodyModel
    ): Deferred<Response<EmptyResponse>>


    /* --- lookups --- */

    @GET("cars/{idCar}/takeover/requirements")
    fun getTakeoverRequirements(@Path("idCar") idCar: Long): Deferred<Response<RequirementsModel>>

    @GET("cars/{idCar}/return/requirements")
    fun getReturnRequirements(@Path("idCar") idCar: Long): Deferred<Response<RequirementsModel>>

    @GET("reservation/link")
    fun getReservationLinks(): Deferred<Response<List<ReservationLinkModel>>>

    /**
     * The car id goes in the query string here (?idCar=...), not in the path as on most car
     * endpoints.
     */
    @GET("codelistext/fuelType")
    fun getFuelTypes(@Query("idCar") idCar: Long): Deferred<Response<List<FuelTypeModel>>>

    @GET("manual/link")
    fun getManualLinks(): Deferred<Response<List<MenuLinkModel>>>

    @GET("cars/{idCar}/generalCodelist")
    fun getGeneralCodelist(@Path("idCar") idCar: Long): Deferred<Response<List<CodeListItemModel>>>


    /* --- controls --- */

    @POST("command")
    fun sendCommand(@Body body: CommandBodyModel): Deferred<Response<EmptyResponse>>

    /**
     * withGeometry is sent as the query text true or false.
     */
    @GET("place")
    fun getPlaces(
        @Query("idCar") idCar: Long,
        @Query("withGeometry") withGeometry: Boolean
    ): Deferred<Response<List<PlaceModel>>>


    /* --- misc --- */

    @Multipart
    @POST("cars/{idCar}/avatar")
    fun uploadAvatar(
        @Path("idCar") idCar: Long,
        @Part filePart: MultipartBody.Part
    ): Deferred<Response<EmptyResponse>>

    @DELETE("cars/{idCar}/avatar")
    fun deleteAvatar(@Path("idCar") idCar: Long): Deferred<Response<EmptyResponse>>

    /**
     * Parsed into CarCapabilities from app.car.capabilities rather than into a com.prirotor entity
     * model.
     */
    @GET("cars/{idCar}/capability")
    fun getCapability(@Path("idCar") idCar: Long): Deferred<Response<CarCapabilities>>

    @GET("cars/{idCar}/privateSetting")
    fun getPrivateSetting(@Path("idCar") idCar: Long): Deferred<Response<PrivateSettingModel>>

    /**
     * Sends back the same PrivateSettingModel type that getPrivateSetting returns, so a
     * read-modify-write round trip needs no separate body type.
     */
    @PUT("cars/{idCar}/privateSetting")
    fun updatePrivateSetting(
        @Path("idCar") idCar: Long,
        @Body body: PrivateSettingModel
    ): Deferred<Response<EmptyResponse>>

    @PUT("cars/{idCar}/transportSetting")
    fun updateTransportSetting(
        @Path("idCar") idCar: Long,
        @Body body: TransportSettingModel
    ): Deferred<Response<EmptyResponse>>

    /**
     * The PUT above sets the transport setting for idCar, and this DELETE clears it without a
     * request body.
     */
    @DELETE("cars/{idCar}/transportSetting")
    fun deleteTransportSetting(@Path("idCar") idCar: Long): Deferred<Response<EmptyResponse>>

    @Multipart
    @POST("image/set/{idPhotoSet}/image")
    fun uploadPhoto(
        @Path("idPhotoSet") idPhotoSet: Long,
        @Part filePart: MultipartBody.Part
    ): Deferred<Response<EmptyResponse>>

    /**
     * Its declared result is EmptyResponse, so this method yields no value to pass as
     * uploadPhoto's idPhotoSet.
     */
    @POST("image/initSet")
    fun initImageSet(
        @Body body: EmptyBodyModel
    ): Deferred<Response<EmptyResponse>>

}
