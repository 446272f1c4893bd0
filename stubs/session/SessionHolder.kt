// Stand-in for androidx.security:security-crypto's MasterKey.Builder (the library is not served
// here), under the name AppSettings uses: no Android keystore key is made.
package session

import android.content.Context

class SessionHolder(val context: Context) {
    var keyAlias: String = "_androidx_security_master_key_"
        private set

    /** Chooses the AES-256-GCM key scheme under the default alias. */
    fun prepare() {}
}
