// Stand-in for androidx.security:security-crypto's MasterKey and EncryptedSharedPreferences (the
// library is not served here), under the names AppSettings uses: the secure preferences are the
// plain "SecureSettingsProvider" file.
package securestorage

import android.content.Context
import android.content.SharedPreferences
import session.SessionHolder

class StorageKey(val alias: String, val keyGenSpec: Any?)

object StorageKeyFactory {
    @JvmStatic
    fun build(holder: SessionHolder): StorageKey = StorageKey(holder.keyAlias, null)
}

object SecurePrefsFactory {
    @JvmStatic
    fun create(context: Context, key: StorageKey): SharedPreferences =
        context.getSharedPreferences("SecureSettingsProvider", Context.MODE_PRIVATE)
}
