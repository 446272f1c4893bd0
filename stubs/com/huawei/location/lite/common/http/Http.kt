// Stand-ins for Huawei lite-common HTTP (Huawei HMS is not served here), under the obfuscated names
// PushNotifier's merged copy of HttpClient imports: HttpConfigInfo, the HTTP service manager (c_2),
// its lock holder (d_2), the config (e_2), the call (i) and the client factory (j_2).
package com.huawei.location.lite.common.http

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.http.HttpRequestOptions
import com.huawei.location.lite.common.http.request.BaseRequest

class e_2

class HttpConfigInfo(val config: e_2) {
    /** No Huawei HTTP service process exists here. */
    fun isBinderProcess(): Boolean = false
}

class c_2 {
    @JvmField
    var a: Any? = null

    fun a(): Handler = Handler(Looper.getMainLooper())

    companion object {
        @JvmField
        val a = c_2()
    }
}

class d_2 {
    companion object {
        @JvmField
        val e = Any()
    }
}

class i(val client: Any?, val request: BaseRequest, val config: HttpConfigInfo?)

object j_2 {
    @JvmStatic
    fun a(options: HttpRequestOptions, context: Context, info: HttpConfigInfo): Any = options
}
