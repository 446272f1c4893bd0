package app.http

/** A REST answer: Retrofit's Response. */
typealias ApiResponse = retrofit2.Response<*>
