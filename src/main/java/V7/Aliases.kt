package V7

/** retrofit2.Response under the name the code imports it by. */
typealias P_2<T> = retrofit2.Response<T>
