// Stand-in for Huawei lite-common HTTP BaseRequest (Huawei HMS is not served here).
package com.huawei.location.lite.common.http.request

open class BaseRequest
