/*
 * Turns a failed Retrofit response into a typed exception. ApiErrors.from parses the error body
 * with Gson into ApiErrorBody, maps known errorCode strings to dedicated classes (the app.errors
 * ones carry only the message), and otherwise falls back to the HTTP status. The ApiHttpException
 * subclasses keep the response and the parsed body, so callers can branch on the class and still
 * read the server's message.
 */
package errors

import app.errors.ConfirmationPendingException
import app.errors.ConfirmationRequiredException
import app.errors.LoginMessageException
import app.errors.ValidationException
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.HttpException
import retrofit2.Response

/**
 * The JSON body of a failed answer: {"errorCode": ..., "message": ...} from the REST API, or
 * {"error": ..., "error_description": ...} from the sign-in service.
 */
class ApiErrorBody(
    @SerializedName(value = "errorCode", alternate = ["error"]) val errorCode: String? = null,
    @SerializedName(value = "message", alternate = ["error_description"]) val message: String? = null,
) {
    /**
     * Returns only the message field and does not fall back to errorCode, so a body that has just
     * an error code gives null.
     */
    fun errorMessage(): String? = message
}

/** A failed HTTP answer; its status stays readable through retrofit2.HttpException.code(). */
open class ApiHttpException(response: Response<*>, val errorBody: ApiErrorBody?) : HttpException(response) {
    /**
     * Prefers the server's message; with no body or no message it uses HttpException's own text,
     * built from the status code and status line.
     */
    override val message: String? get() = errorBody?.message ?: super.message
}

class SessionExpiredException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)
class UnauthorizedException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)
class ForbiddenException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)
class InvalidTokenException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)
class AccountDisabledException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)
class PushTokenMissingException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)
class ReservationNotChosenException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)
class ServerErrorException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)
class ServiceUnavailableException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)

/** Any other refused request; MainActivity shows its errorBody's message. */
class ApiErrorException(response: Response<*>, errorBody: ApiErrorBody?) : ApiHttpException(response, errorBody)

/** The refresh of the access token could not even be started. */
class RefreshTokenException(message: String?) : Exception(message)

object ApiErrors {
    /** The exception that stands for a failed [response]: by its status, then by its body's errorCode. */
    fun from(response: Response<*>, gson: Gson): Throwable {
        // Reading or parsing can throw on a non-JSON page, malformed JSON or an IO error; any such
        // failure leaves body null, and the status branch decides instead.
        val body = try {
            response.errorBody()?.string()?.let { gson.fromJson(it, ApiErrorBody::class.java) }
        } catch (e: Exception) {
            null
        }
        // The errorCode is checked before the status, so a 503 whose body is
        // {"error":"invalid_grant"} still becomes InvalidTokenException; a null body or an unknown
        // code goes on to the status branch.
        return when (body?.errorCode) {
            "SessionExpired" -> SessionExpiredException(response, body)
            "InvalidToken", "invalid_grant", "invalid_token" -> InvalidTokenException(response, body)
            "AccountDisabled" -> AccountDisabledException(response, body)
            "PushTokenMissing" -> PushTokenMissingException(response, body)
            "ReservationNotChosen" -> ReservationNotChosenException(response, body)
            "ConfirmationRequired" -> ConfirmationRequiredException(body.message)
            "ConfirmationPending" -> ConfirmationPendingException(body.message)
            "LoginRefused" -> LoginMessageException(body.message)
            "Validation" -> ValidationException(body.message)
            else -> when (response.code()) {
                401 -> UnauthorizedException(response, body)
                403 -> ForbiddenException(response, body)
                500 -> ServerErrorException(response, body)
                // Gateway-type failures share one class: for example, 502 maps here, while 501
                // falls through to ApiErrorException.
                502, 503, 504 -> ServiceUnavailableException(response, body)
                else -> ApiErrorException(response, body)
            }
        }
    }
}
