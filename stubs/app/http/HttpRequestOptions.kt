// Stand-in for Huawei lite-common HTTP request options (Huawei HMS is not served here).
package app.http

class HttpRequestOptions {
    var connectTimeout: Int = 0
    var readTimeout: Int = 0
}
