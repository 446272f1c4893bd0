package state

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The UI state of a screen that keeps none (init, contact, session). */
@Parcelize
class ContactSavedState : Parcelable
