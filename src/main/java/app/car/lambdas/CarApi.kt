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
import H6.J
import V7.P_2
import X6.K_2
import d6.a_2
import d6.b_2
import d6.c_2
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
 * Retrofit interface. Every path is relative, so it resolves against the base URL. A leading "/"
 * would make it host-absolute and drop any path segment of that base.
 */
interface CarApi {

    @GET("info/extend")
    fun getExtendedInfo(): J<P_2<ExtendedInfoModel>>

    @GET("users/current")
    fun getCurrentUser(): J<P_2<UserModel>>

    @POST("auth/login/token")
    fun loginWithToken(@Body body: TokenBodyModel): J<P_2<LoginResponseModel>>

    /**
     * logout, requestPuk and initImageSet all send the same b_2 body type.
     */
    @POST("auth/logout")
    fun logout(@Body body: b_2): J<P_2<LoginResponseModel>>

    @POST("auth/puk")
    fun requestPuk(@Body body: b_2): J<P_2<c_2>>

    @PUT("auth/notifications")
    fun updateNotifications(@Body body: NotificationIdBodyModel): J<P_2<c_2>>

    /**
     * Sends no body and takes no arguments, unlike the PUT on the same path.
     */
    @DELETE("auth/notifications")
    fun deleteNotifications(): J<P_2<c_2>>

    @POST("auth/mobile")
    fun registerDevice(@Body body: DeviceBodyModel): J<P_2<c_2>>

    @GET("cars")
    fun getCars(): J<P_2<List<CarModel>>>

    /**
     * Unlike the other car PUTs, this returns the updated CarPropertiesModel rather than c_2.
     */
    @PUT("cars/{idCar}/subscription")
    fun updateSubscription(
        @Path("idCar") idCar: Long,
        @Body body: SubscriptionBodyModel
    ): J<P_2<CarPropertiesModel>>

    @PUT("cars/{idCar}")
    fun updateCar(
        @Path("idCar") idCar: Long,
        @Body body: CarEditBodyModel
    ): J<P_2<c_2>>

    @GET("cars/{idCar}/detail")
    fun getCarDetail(@Path("idCar") idCar: Long): J<P_2<CarDetailModel>>

    @GET("cars/{idCar}/driver")
    fun getDrivers(@Path("idCar") idCar: Long): J<P_2<List<DriverModel>>>

    @GET("cars/{idCar}/damage")
    fun getDamages(@Path("idCar") idCar: Long): J<P_2<List<DefectModel>>>

    /**
     * GET and PUT on this path use different types: TripsSettingsModel is read, but
     * TripSettingBodyModel is written.
     */
    @GET("cars/{idCar}/rideSetting")
    fun getRideSettings(@Path("idCar") idCar: Long): J<P_2<TripsSettingsModel>>

    @PUT("cars/{idCar}/rideSetting")
    fun updateRideSetting(
        @Path("idCar") idCar: Long,
        @Body body: TripSettingBodyModel
    ): J<P_2<c_2>>


    /* --- rides --- */

    @GET("rides/car/{idCar}")
    fun getTrips(
        @Path("idCar") idCar: Long,
        @Query("dateFrom") dateFrom: String,
        @Query("dateTo") dateTo: String
    ): J<P_2<TripsWrapperModel>>

    @GET("rides/{idRide}")
    fun getTrip(@Path("idRide") idRide: Long): J<P_2<TripModel>>


    /* --- fuels --- */

    @GET("fuels/car/{idCar}")
    fun getRefuelings(
        @Path("idCar") idCar: Long,
        @Query("dateFrom") dateFrom: String,
        @Query("dateTo") dateTo: String
    ): J<P_2<List<RefuelingModel>>>


    /* --- reservations --- */

    @GET("reservations")
    fun getReservations(@Query("getAllMobileReservation") getAllMobileReservation: Boolean): J<P_2<List<ReservationModel>>>


    /* --- damages --- */

    @GET("cars/{idCar}/damage/link")
    fun getDamageLink(@Path("idCar") idCar: Long): J<P_2<K_2>>

    /**
     * Takeover and return share InspectionBodyModel and differ only in the path segment.
     */
    @PUT("cars/{idCar}/takeover")
    fun updateTakeover(
        @Path("idCar") idCar: Long,
        @Body body: InspectionBodyModel
    ): J<P_2<c_2>>

    @PUT("cars/{idCar}/return")
    fun updateReturn(
        @Path("idCar") idCar: Long,
        @Body body: InspectionBodyModel
    ): J<P_2<c_2>>


    /* --- lookups --- */

    @GET("cars/{idCar}/takeover/requirements")
    fun getTakeoverRequirements(@Path("idCar") idCar: Long): J<P_2<RequirementsModel>>

    /**
     * Mirrors the takeover requirements call, with "return" in place of "takeover".
     */
    @GET("cars/{idCar}/return/requirements")
    fun getReturnRequirements(@Path("idCar") idCar: Long): J<P_2<RequirementsModel>>

    /**
     * Singular "reservation", unlike the "reservations" list path.
     */
    @GET("reservation/link")
    fun getReservationLinks(): J<P_2<List<ReservationLinkModel>>>

    /**
     * The car id goes in the query string here, not in the path.
     */
    @GET("codelistext/fuelType")
    fun getFuelTypes(@Query("idCar") idCar: Long): J<P_2<List<FuelTypeModel>>>

    @GET("manual/link")
    fun getManualLinks(): J<P_2<List<MenuLinkModel>>>

    @GET("cars/{idCar}/generalCodelist")
    fun getGeneralCodelist(@Path("idCar") idCar: Long): J<P_2<List<CodeListItemModel>>>


    /* --- controls --- */

    @POST("command")
    fun sendCommand(@Body body: CommandBodyModel): J<P_2<c_2>>

    /**
     * Retrofit writes the Boolean into the query as "true" or "false".
     */
    @GET("place")
    fun getPlaces(
        @Query("idCar") idCar: Long,
        @Query("withGeometry") withGeometry: Boolean
    ): J<P_2<List<PlaceModel>>>


    /* --- misc --- */

    @Multipart
    @POST("cars/{idCar}/avatar")
    fun uploadAvatar(
        @Path("idCar") idCar: Long,
        @Part filePart: MultipartBody.Part
    ): J<P_2<c_2>>

    @DELETE("cars/{idCar}/avatar")
    fun deleteAvatar(@Path("idCar") idCar: Long): J<P_2<c_2>>

    @GET("cars/{idCar}/capability")
    fun getCapability(@Path("idCar") idCar: Long): J<P_2<a_2>>

    /**
     * The same PrivateSettingModel type is read here and written back by the PUT below.
     */
    @GET("cars/{idCar}/privateSetting")
    fun getPrivateSetting(@Path("idCar") idCar: Long): J<P_2<PrivateSettingModel>>

    @PUT("cars/{idCar}/privateSetting")
    fun updatePrivateSetting(
        @Path("idCar") idCar: Long,
        @Body body: PrivateSettingModel
    ): J<P_2<c_2>>

    @PUT("cars/{idCar}/transportSetting")
    fun updateTransportSetting(
        @Path("idCar") idCar: Long,
        @Body body: TransportSettingModel
    ): J<P_2<c_2>>

    /**
     * Sends no body; only the car id in the path selects what is removed.
     */
    @DELETE("cars/{idCar}/transportSetting")
    fun deleteTransportSetting(@Path("idCar") idCar: Long): J<P_2<c_2>>

    @Multipart
    @POST("image/set/{idPhotoSet}/image")
    fun uploadPhoto(
        @Path("idPhotoSet") idPhotoSet: Long,
        @Part filePart: MultipartBody.Part
    ): J<P_2<c_2>>

    @POST("image/initSet")
    fun initImageSet(
        @Body body: b_2
    ): J<P_2<c_2>>

}
