package contactdetail

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the contact detail (ServiceDefinition #25); no screen in the app navigates there. */
class ContactDetailArgs : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(@Suppress("UNUSED_PARAMETER") bundle: Bundle): ContactDetailArgs = ContactDetailArgs()
    }
}
