package X6

/** okhttp3 types under the names the code imports them by. */
typealias K_2 = okhttp3.ResponseBody

typealias I = okhttp3.Response

typealias y_2 = okhttp3.Interceptor

typealias A_2 = okhttp3.MultipartBody.Part
