package contactstate

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** UI state of a screen that keeps nothing across re-creation (contact, session start). */
@Parcelize
class ContactSavedState : Parcelable
