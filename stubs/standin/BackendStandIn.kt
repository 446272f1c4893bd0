/*
 * Serves the app's REST API and an OpenID Connect sign-in flow from one HttpServer on a free
 * loopback port. It answers from a JsonObject state read from the data file, and writes change
 * that state in memory. Routes are regexes tried newest first, because route inserts at index 0. A
 * route is open when it is flagged so or lies outside api/; any other route needs a known,
 * unexpired bearer token and is refused with 503 while state.maintenance is true. Each exchange
 * runs under a lock on the instance, and a Refused becomes its status with an errorCode body while
 * any other exception becomes a 500. start points the app here by setting BASE_PROPERTY to
 * apiBase, and stop clears it.
 */
package standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.TimeZone
import java.util.UUID

/**
 * STAND-IN for the app's backend: the mobile REST API (CarApi, https://api.carservice.example/api/v2.1/)
 * and the OpenID Connect sign-in service (IdentityApi: discovery, authorize, token, revocation).
 * One HTTP server on 127.0.0.1 at a free port. Its state lives in memory, loaded from the plain data
 * file stubs/standin/backend-data.json; what the app writes changes that state and later reads
 * answer from it. REST paths live under [apiBase], the sign-in service under [ssoRoot] (info/extend
 * gives it as auth.sso). The app is pointed at it by the system property [BASE_PROPERTY]
 * (set by [start]); without it the app keeps its own URL.
 * Other areas add routes with [route]; a handler reads [Call] and answers with [Answer].
 */
class BackendStandIn(dataFile: File = File(System.getProperty("prirotor.standin.data", "stubs/standin/backend-data.json"))) {

    class Call(val method: String, val path: String, val params: Map<String, String>, val query: Map<String, String>,
               val headers: Map<String, String>, val bytes: ByteArray) {
        val text: String get() = String(bytes, Charsets.UTF_8)
        val json: JsonObject get() = JsonParser.parseString(text.ifEmpty { "{}" }).asJsonObject
        val form: Map<String, String> get() = parseQuery(text)
        fun id(name: String = "idCar"): String = params[name] ?: query[name] ?: throw Refused(400, "Validation", "$name missing")
        /** The first part of a multipart/form-data body: its file name and its bytes. */
        fun firstPart(): Pair<String?, ByteArray> {
            val boundary = "--" + (headers["content-type"] ?: "").substringAfter("boundary=").trim('"')
            val raw = String(bytes, Charsets.ISO_8859_1)
            val part = raw.split(boundary)[1]
            val head = part.substringBefore("\r\n\r\n")
            return Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) to
                part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    class Answer(val status: Int, val body: String = "", val type: String = "application/json", val location: String? = null, val bytes: ByteArray? = null)

    /** A request the backend refuses: answered as {"errorCode": ..., "message": ...}. */
    class Refused(val status: Int, val code: String, message: String) : Exception(message)

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val open: Boolean, val handler: (Call) -> Answer)

    val gson: Gson = GsonBuilder().serializeNulls().create()
    val state: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = mutableListOf<Route>()
    val root: String get() = "http://127.0.0.1:${server.address.port}/"
    val apiBase: String get() = root + "api/v2.1/"
    val ssoRoot: String get() = root + "identity"

    /** Seconds an access token lives; a test may shorten it. */
    var accessTokenLifetime: Long = state["accessTokenLifetime"].asLong

    init {
        server.createContext("/") { ex -> synchronized(this) { serve(ex) } }
        identityRoutes()
        restRoutes()
    }

    /** Adds a route; [path] is relative to the root, "{name}" segments become [Call.params]. */
    fun route(method: String, path: String, open: Boolean = false, handler: (Call) -> Answer) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        routes.add(0, Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), names, open || !path.startsWith("api/"), handler))
    }

    fun json(value: Any?, status: Int = 200) = Answer(status, if (value is JsonElement) value.toString() else gson.toJson(value))

    fun start(): BackendStandIn {
        server.start()
        System.setProperty(BASE_PROPERTY, apiBase)
        return this
    }

    fun stop() {
        System.clearProperty(BASE_PROPERTY)
        server.stop(0)
    }

    // ---- state helpers ----

    fun obj(name: String): JsonObject = state.getAsJsonObject(name) ?: JsonObject().also { state.add(name, it) }

    fun list(name: String): JsonArray = state.getAsJsonArray(name) ?: JsonArray().also { state.add(name, it) }

    fun car(id: String): JsonObject = list("cars").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }
        ?: throw Refused(404, "NotFound", "Car $id not found")

    fun perCar(name: String, id: String): JsonElement { car(id); return obj(name)[id] ?: JsonNull.INSTANCE }

    fun nextId(): Long { val n = state["nextId"].asLong; state.addProperty("nextId", n + 1); return n }

    /** Copies every non-null member of [from] onto [into]. */
    fun merge(into: JsonObject, from: JsonObject): JsonObject { from.entrySet().filter { !it.value.isJsonNull }.forEach { into.add(it.key, it.value) }; return into }

    /** Whether the car's private mode is on now: set private, its validTo (if any) still ahead. */
    fun privateNow(id: String): Boolean {
        val setting = perCar("privateSettings", id) as? JsonObject ?: return false
        val until = setting["validTo"]?.takeIf { !it.isJsonNull }?.let { parseDate(it.asString) }
        return setting["private"]?.takeIf { !it.isJsonNull }?.asBoolean == true && (until == null || until.after(Date()))
    }

    fun inRange(date: JsonElement?, from: String?, to: String?): Boolean {
        val d = parseDate(date?.takeIf { !it.isJsonNull }?.asString) ?: return false
        return (from == null || !d.before(parseDate(from))) && (to == null || !d.after(parseDate(to)))
    }

    // ---- sign-in service ----

    private fun tokenAnswer(user: String, refresh: String?): JsonObject {
        val access = UUID.randomUUID().toString()
        obj("accessTokens").add(access, JsonObject().apply {
            addProperty("user", user); addProperty("expiresAt", System.currentTimeMillis() + accessTokenLifetime * 1000)
        })
        val refreshToken = refresh ?: UUID.randomUUID().toString().also { obj("refreshTokens").add(it, JsonObject().apply { addProperty("user", user) }) }
        return JsonObject().apply {
            addProperty("access_token", access); addProperty("token_type", "Bearer"); addProperty("expires_in", accessTokenLifetime)
            addProperty("refresh_token", refreshToken); addProperty("scope", "openid offline_access")
            // The id_token is only the Base64url of a {"sub": user} JSON object, with no JWS
            // header or signature and with '=' padding kept, unlike an OpenID Connect ID token,
            // which is a signed JWT of header, payload and signature.
            addProperty("id_token", Base64.getUrlEncoder().encodeToString("{\"sub\":\"$user\"}".toByteArray()))
        }
    }

    private fun identityRoutes() {
        route("GET", "identity/\\.well-known/openid-configuration") {
            // This discovery document lacks jwks_uri, response_types_supported,
            // subject_types_supported and id_token_signing_alg_values_supported, which OpenID
            // Connect Discovery requires of a provider. The userinfo and end-session endpoints it
            // names have no route, so calls to them get the 404 NotFound answer.
            json(JsonObject().apply {
                addProperty("issuer", ssoRoot)
                addProperty("authorization_endpoint", "$ssoRoot/connect/authorize")
                addProperty("token_endpoint", "$ssoRoot/connect/token")
                addProperty("revocation_endpoint", "$ssoRoot/connect/revocation")
                addProperty("end_session_endpoint", "$ssoRoot/connect/endsession")
                addProperty("userinfo_endpoint", "$ssoRoot/connect/userinfo")
            })
        }
        // The browser's part: the user of the data file signs in and is sent back with a code.
        route("GET", "identity/connect/authorize") { c ->
            val redirect = c.query["redirect_uri"] ?: throw Refused(400, "invalid_request", "redirect_uri missing")
            // A wrong response_type gets a JSON 400 here, whereas OAuth 2.0 sends it back as a
            // redirect to a valid redirect_uri carrying an error parameter.
            if (c.query["response_type"] != "code") throw Refused(400, "unsupported_response_type", "response_type must be code")
            // The code is issued at once for the data file's user with no sign-in step, unlike an
            // OpenID Connect authorization endpoint, which authenticates the user before issuing a
            // code.
            val code = UUID.randomUUID().toString()
            obj("codes").add(code, JsonObject().apply {
                addProperty("user", state["user"].asJsonObject["userId"].asString)
                listOf("client_id", "redirect_uri", "code_challenge", "code_challenge_method", "nonce").forEach { k -> c.query[k]?.let { addProperty(k, it) } }
            })
            val state = c.query["state"]?.let { "&state=" + URLEncoder.encode(it, "UTF-8") } ?: ""
            Answer(302, location = redirect + (if ('?' in redirect) "&" else "?") + "code=$code$state")
        }
        route("POST", "identity/connect/token") { c ->
            val f = c.form
            // Refusals here reach the client through serve as {"errorCode", "message"}, not as the
            // {"error", "error_description"} body that OAuth 2.0 prescribes for token endpoint
            // errors.
            when (f["grant_type"]) {
                "authorization_code" -> {
                    val code = obj("codes").remove(f["code"] ?: "")?.asJsonObject ?: throw Refused(400, "invalid_grant", "Unknown code")
                    if (code["client_id"]?.asString != f["client_id"] || code["redirect_uri"]?.asString != f["redirect_uri"])
                        throw Refused(400, "invalid_grant", "client_id or redirect_uri differs from the authorization request")
                    code["code_challenge"]?.asString?.let { challenge ->
                        val verifier = f["code_verifier"] ?: ""
                        val expected = if (code["code_challenge_method"]?.asString == "S256")
                            Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())) else verifier
                        if (expected != challenge) throw Refused(400, "invalid_grant", "code_verifier does not match")
                    }
                    json(tokenAnswer(code["user"].asString, null))
                }
                "refresh_token" -> {
                    val token = f["refresh_token"] ?: ""
                    val known = obj("refreshTokens")[token]?.asJsonObject
                    if (known == null || known.has("revoked")) throw Refused(400, "invalid_grant", "Refresh token unknown or revoked")
                    json(tokenAnswer(known["user"].asString, token))
                }
                else -> throw Refused(400, "unsupported_grant_type", "grant_type ${f["grant_type"]}")
            }
        }
        route("POST", "identity/connect/revocation") { c ->
            val token = c.form["token"] ?: ""
            obj("refreshTokens")[token]?.asJsonObject?.addProperty("revoked", true)
            obj("accessTokens").remove(token)
            Answer(200)
        }
    }

    /** The user the request's bearer token stands for, or a 401. */
    fun userOf(c: Call): String {
        val token = c.headers["authorization"]?.removePrefix("Bearer ") ?: throw Refused(401, "Unauthorized", "No access token")
        val t = obj("accessTokens")[token]?.asJsonObject ?: throw Refused(401, "Unauthorized", "Unknown access token")
        if (t["expiresAt"].asLong < System.currentTimeMillis()) throw Refused(401, "Unauthorized", "Access token expired")
        return t["user"].asString
    }

    // ---- REST API ----

    private fun restRoutes() {
        val ok = { json(JsonObject()) }
        route("GET", "api/v2.1/info/extend", open = true) {
            val info = state["info"].deepCopy().asJsonObject
            info["auth"].asJsonObject.addProperty("sso", ssoRoot)
            json(info)
        }
        route("GET", "api/v2.1/users/current") { json(state["user"]) }
        // Exchanges a valid token of the sign-in service (access or refresh) for a fresh pair; a
        // token it does not know is refused as a token endpoint refuses a grant (400).
        route("POST", "api/v2.1/auth/login/token", open = true) { c ->
            val token = c.json["token"]?.asString ?: ""
            val user = obj("accessTokens")[token]?.asJsonObject?.get("user")?.asString
                ?: obj("refreshTokens")[token]?.asJsonObject?.takeIf { !it.has("revoked") }?.get("user")?.asString
                ?: throw Refused(400, "InvalidToken", "Token unknown or revoked")
            val t = tokenAnswer(user, null)
            json(JsonObject().apply {
                add("data", JsonObject().apply {
                    addProperty("userGuid", user); addProperty("accessToken", t["access_token"].asString)
                    addProperty("accessTokenExpiresIn", accessTokenLifetime); addProperty("refreshToken", t["refresh_token"].asString)
                    addProperty("refreshTokenExpiresIn", state["info"].asJsonObject["auth"].asJsonObject["refreshTokenLifetime"].asLong)
                    addProperty("identityLogin", false)
                })
            })
        }
        route("POST", "api/v2.1/auth/logout") { c ->
            val user = userOf(c)
            obj("accessTokens").entrySet().filter { it.value.asJsonObject["user"].asString == user }.map { it.key }.forEach { obj("accessTokens").remove(it) }
            json(JsonObject().apply { addProperty("code", 0); addProperty("message", "Logged out") })
        }
        route("POST", "api/v2.1/auth/puk") { obj("device").addProperty("pukSent", true); ok() }
        route("POST", "api/v2.1/auth/mobile") { c ->
            val body = c.json
            val device = obj("device")
            val puk = body["userPuk"]?.takeIf { !it.isJsonNull }?.asString
            // A user the fleet manager has barred from the mobile app ("mobileAllowed": false).
            if (state["user"].asJsonObject["mobileAllowed"]?.asBoolean == false) throw Refused(403, "LoginRefused", "Mobile sign-in refused for this user")
            if (state["user"].asJsonObject["requirePuk"].asBoolean && device["authorised"]?.asBoolean != true) {
                when {
                    puk == null && device.has("pukSent") -> throw Refused(403, "ConfirmationPending", "PUK sent, not confirmed yet")
                    puk == null -> throw Refused(403, "ConfirmationRequired", "The device must be authorised by a PUK")
                    puk != state["puk"].asString -> throw Refused(400, "Validation", "Wrong PUK")
                }
            }
            merge(device, body).addProperty("authorised", true)
            if (!device.has("mobileDeviceGuid")) device.addProperty("mobileDeviceGuid", UUID.randomUUID().toString())
            json(JsonObject().apply { add("mobileDeviceGuid", device["mobileDeviceGuid"]) })
        }
        route("PUT", "api/v2.1/auth/notifications") { c -> obj("device").add("notificationId", c.json["notificationId"]); ok() }
        route("DELETE", "api/v2.1/auth/notifications") { obj("device").remove("notificationId"); ok() }
        route("GET", "api/v2.1/cars") { json(list("cars")) }
        route("PUT", "api/v2.1/cars/{idCar}") { c ->
            val id = c.id(); val body = c.json
            // The car's model name and registration are required: a blank one is refused.
            listOf("fullModelName", "registrationId").firstOrNull { body[it]?.takeIf { v -> !v.isJsonNull }?.asString?.isBlank() == true }
                ?.let { throw Refused(400, "Validation", "$it is required") }
            merge(car(id), body); merge(perCar("carDetails", id).asJsonObject, body)
            // A parking place and a fuel type come by their ids: the car's detail names them from then on.
            val detail = perCar("carDetails", id).asJsonObject
            list("places").map { it.asJsonObject }.firstOrNull { it["idPlace"] == body["parkingPlaceId"] }?.let { place ->
                detail.add("parkingPlaceName", place["name"])
                detail.add("parkingPlaceGps", JsonObject().apply { add("lat", place["lat"]); add("lng", place["lng"]) })
            }
            list("fuelTypes").map { it.asJsonObject }.firstOrNull { it["idFuelType"] == body["fuelNameId"] }?.let { detail.add("fuelName", it["fuelTypeName"]) }
            ok()
        }
        route("PUT", "api/v2.1/cars/{idCar}/subscription") { c ->
            val props = perCar("carProperties", c.id()).asJsonObject
            props.addProperty("private", privateNow(c.id()))
            props.add("subscription", c.json["requestedProperties"]); json(props)
        }
        for (name in listOf("detail" to "carDetails", "driver" to "drivers", "damage" to "damages", "capability" to "capabilities",
                "generalCodelist" to "generalCodelists", "rideSetting" to "rideSettings")) {
            route("GET", "api/v2.1/cars/{idCar}/${name.first}") { c -> json(perCar(name.second, c.id())) }
        }
        route("PUT", "api/v2.1/cars/{idCar}/rideSetting") { c ->
            val id = c.id(); val body = c.json
            // A car with a general code list needs one of its entries (the column) in every ride setting.
            val codes = (perCar("generalCodelists", id) as? JsonArray)?.map { it.asJsonObject }.orEmpty()
            val column = body["idGeneralColumn"]?.takeIf { !it.isJsonNull }?.asString
            if (codes.isNotEmpty() && codes.none { it["value"].asString == column }) {
                throw Refused(400, "Validation", "Choose the ${perCar("carDetails", id).asJsonObject["generalCodelistName"]?.asString ?: "code list entry"}.")
            }
            val settings = obj("rideSettings").getAsJsonObject(id) ?: JsonObject().also { obj("rideSettings").add(id, it) }
            merge(settings, body)
            codes.firstOrNull { it["value"].asString == column }?.let { settings.add("generalColumnValue", it["desc"]) }
            body["idTabUserDriver"]?.takeIf { !it.isJsonNull }?.asString?.let { driver ->
                perCar("drivers", id).asJsonArray.map { it.asJsonObject }.firstOrNull { it["idUser"].asString == driver }
                    ?.let { settings.addProperty("driverName", it["firstName"].asString + " " + it["lastName"].asString) }
            }
            ok()
        }
        // Private mode: the setting is kept as sent (its flag and validTo); it is on while its validTo is ahead
        // (or it has none). Read back, "private" is true while it is on and absent otherwise, as the app's
        // prompt reads it (a known value only confirms ending it now).
        route("PUT", "api/v2.1/cars/{idCar}/privateSetting") { c ->
            val id = c.id(); val body = c.json
            val setting = obj("privateSettings").getAsJsonObject(id) ?: JsonObject().also { obj("privateSettings").add(id, it) }
            setting.add("private", body["private"]); setting.add("validTo", body["validTo"] ?: JsonNull.INSTANCE)
            perCar("carProperties", id).asJsonObject.addProperty("private", privateNow(id)); ok()
        }
        route("GET", "api/v2.1/cars/{idCar}/privateSetting") { c ->
            val id = c.id(); val setting = (perCar("privateSettings", id) as? JsonObject)?.deepCopy() ?: JsonObject()
            setting.remove("private"); if (privateNow(id)) setting.addProperty("private", true)
            json(setting)
        }
        route("PUT", "api/v2.1/cars/{idCar}/transportSetting") { c ->
            val id = c.id(); car(id); obj("transportSettings").add(id, c.json)
            perCar("carProperties", id).asJsonObject.addProperty("transport", true); ok()
        }
        route("DELETE", "api/v2.1/cars/{idCar}/transportSetting") { c ->
            val id = c.id(); car(id); obj("transportSettings").remove(id)
            perCar("carProperties", id).asJsonObject.addProperty("transport", false); ok()
        }
        route("GET", "api/v2.1/rides/car/{idCar}") { c ->
            val id = c.id(); car(id)
            val rides = JsonArray().apply {
                list("trips").map { it.asJsonObject }.filter { it["idCar"].asString == id && inRange(it["startDate"], c.query["dateFrom"], c.query["dateTo"]) }.forEach { add(it) }
            }
            json(JsonObject().apply { addProperty("totalDistance", rides.sumOf { it.asJsonObject["distance"].asDouble }); add("rides", rides) })
        }
        route("GET", "api/v2.1/rides/{idRide}") { c ->
            json(list("trips").firstOrNull { it.asJsonObject["id"].asString == c.id("idRide") } ?: throw Refused(404, "NotFound", "Ride not found"))
        }
        route("GET", "api/v2.1/fuels/car/{idCar}") { c ->
            val id = c.id(); car(id)
            json(JsonArray().apply { list("refuelings").map { it.asJsonObject }.filter { it["idCar"].asString == id && inRange(it["date"], c.query["dateFrom"], c.query["dateTo"]) }.forEach { add(it) } })
        }
        route("GET", "api/v2.1/reservations") { c ->
            val all = c.query["getAllMobileReservation"] == "true"
            val name = state["user"].asJsonObject["fullName"].asString
            json(JsonArray().apply { list("reservations").filter { all || it.asJsonObject["driverName"]?.asString == name }.forEach { add(it) } })
        }
        route("GET", "api/v2.1/cars/{idCar}/damage/link") { c -> Answer(200, perCar("damageLinks", c.id()).asString, "text/plain") }
        for (kind in listOf("takeover", "return")) {
            route("PUT", "api/v2.1/cars/{idCar}/$kind") { c ->
                val id = c.id(); car(id)
                list("inspections").add(c.json.apply { addProperty("idCar", id.toLong()); addProperty("kind", kind) })
                if (kind == "takeover") perCar("carProperties", id).asJsonObject.addProperty("requestTakeOver", false)
                ok()
            }
            route("GET", "api/v2.1/cars/{idCar}/$kind/requirements") { c -> car(c.id()); json(obj("requirements")[kind]) }
        }
        route("GET", "api/v2.1/reservation/link") { json(list("reservationLinks")) }
        route("GET", "api/v2.1/codelistext/fuelType") { c -> car(c.id()); json(list("fuelTypes")) }
        route("GET", "api/v2.1/manual/link") { json(list("manualLinks")) }
        route("POST", "api/v2.1/command") { c ->
            val body = c.json
            val id = body["idCar"].asString
            car(id)
            list("commands").add(body.apply { addProperty("dataTime", formatDate(Date())) })
            val props = perCar("carProperties", id).asJsonObject
            props.getAsJsonArray("properties").removeAll { it.asJsonObject["name"].asString == "lastCommand" }
            props.getAsJsonArray("properties").add(JsonObject().apply {
                addProperty("name", "lastCommand"); add("value", body["idCommandType"]); addProperty("dataTime", formatDate(Date()))
            })
            // Central lock (type 1): the car locks (value 1) or unlocks (0) and reports it.
            if (body["idCommandType"]?.asString == "1") props.getAsJsonArray("properties").forEach { p ->
                if (p.asJsonObject["name"].asString == "LOCKED_BOOLEAN") p.asJsonObject.addProperty("value", body["value"].asString)
            }
            ok()
        }
        route("GET", "api/v2.1/place") { c -> car(c.id()); json(list("places")) }
        route("POST", "api/v2.1/cars/{idCar}/avatar") { c ->
            val id = c.id(); car(id); val (name, bytes) = c.firstPart()
            obj("avatars").add(id, JsonObject().apply { addProperty("fileName", name); addProperty("size", bytes.size) }); ok()
        }
        route("DELETE", "api/v2.1/cars/{idCar}/avatar") { c -> val id = c.id(); car(id); obj("avatars").remove(id); ok() }
        // The image service: a picture by its hash (car images, defect photos, reservations), as the app's image URLs name it.
        route("GET", "api/v2.1/image/hash/{hash}") { c ->
            val image = obj("images")[c.id("hash")] ?: throw Refused(404, "NotFound", "Image not found")
            Answer(200, type = "image/png", bytes = Base64.getDecoder().decode(image.asString))
        }
        route("POST", "api/v2.1/image/initSet") {
            val id = nextId(); obj("photoSets").add(id.toString(), JsonArray())
            json(JsonObject().apply { addProperty("value", id) })
        }
        route("POST", "api/v2.1/image/set/{idPhotoSet}/image") { c ->
            val set = obj("photoSets").getAsJsonArray(c.id("idPhotoSet")) ?: throw Refused(404, "NotFound", "Photo set not found")
            val (name, bytes) = c.firstPart()
            set.add(JsonObject().apply { addProperty("fileName", name); addProperty("size", bytes.size) }); ok()
        }
    }

    private fun serve(ex: HttpExchange) {
        val answer = try {
            val path = ex.requestURI.rawPath.trimStart('/')
            val found = routes.firstNotNullOfOrNull { r -> r.pattern.matchEntire(path)?.takeIf { r.method == ex.requestMethod }?.let { r to it } }
                ?: throw Refused(404, "NotFound", "No route ${ex.requestMethod} $path")
            val (r, m) = found
            val call = Call(ex.requestMethod, path, r.names.zip(m.groupValues.drop(1)).toMap(), parseQuery(ex.requestURI.rawQuery),
                ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }, ex.requestBody.readBytes())
            if (!r.open) {
                if (state["maintenance"]?.asBoolean == true) throw Refused(503, "ServiceUnavailable", "Backend in maintenance")
                userOf(call)
            }
            r.handler(call)
        } catch (e: Refused) {
            json(JsonObject().apply { addProperty("errorCode", e.code); addProperty("message", e.message) }, e.status)
        } catch (e: Exception) {
            json(JsonObject().apply { addProperty("errorCode", "ServerError"); addProperty("message", e.toString()) }, 500)
        }
        answer.location?.let { ex.responseHeaders.add("Location", it) }
        val bytes = answer.bytes ?: answer.body.toByteArray()
        if (answer.bytes != null) ex.responseHeaders.add("Content-Type", answer.type)
        else if (answer.body.isNotEmpty()) ex.responseHeaders.add("Content-Type", answer.type + "; charset=utf-8")
        ex.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The system property that points the app's REST base URL (and so its sign-in root) here. */
        const val BASE_PROPERTY = "prirotor.api.base"

        fun start(): BackendStandIn = BackendStandIn().start()

        fun parseQuery(q: String?): Map<String, String> = q?.split('&')?.filter { it.isNotEmpty() }?.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        } ?: emptyMap()

        private fun utc(pattern: String) = SimpleDateFormat(pattern).apply { timeZone = TimeZone.getTimeZone("UTC") }

        fun formatDate(d: Date): String = utc("yyyy-MM-dd'T'HH:mm:ss'Z'").format(d)

        /** An ISO date (time) or epoch seconds, as the app sends dates in queries. */
        fun parseDate(s: String?): Date? = s?.let {
            it.toLongOrNull()?.let { n -> Date(n * 1000) }
                ?: listOf("yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd").firstNotNullOfOrNull { p -> runCatching { utc(p).parse(s) }.getOrNull() }
        }

        @JvmStatic fun main(args: Array<String>) {
            val s = start()
            println("Backend stand-in: ${s.apiBase} (sign-in ${s.ssoRoot})")
        }
    }
}
