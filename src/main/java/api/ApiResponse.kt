package api

/** retrofit2.Response under the name the code imports. */
typealias ApiResponse<T> = retrofit2.Response<T>
