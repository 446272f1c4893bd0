// Stand-in for androidx.security:security-crypto's MasterKey (the library is not served here).
// Only the members AppSettings calls; no Android keystore key is made.
package androidx.security.crypto

import android.content.Context

class MasterKey(val keyAlias: String) {
    enum class KeyScheme { AES256_GCM }

    class Builder(private val context: Context) {
        private var scheme: KeyScheme? = null

        fun setKeyScheme(keyScheme: KeyScheme): Builder = apply { scheme = keyScheme }

        fun build(): MasterKey = MasterKey(DEFAULT_MASTER_KEY_ALIAS)
    }

    companion object {
        const val DEFAULT_MASTER_KEY_ALIAS = "_androidx_security_master_key_"
    }
}
