package X7

/** Retrofit's HTTP annotations under the names the code uses them by. */
typealias e_2 = retrofit2.http.FormUrlEncoded

typealias o_2 = retrofit2.http.POST

typealias f_2 = retrofit2.http.GET

typealias y_2 = retrofit2.http.Url

typealias c_2 = retrofit2.http.Field
