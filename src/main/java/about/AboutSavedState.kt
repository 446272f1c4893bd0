package about

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** UI state of the about screen: it keeps nothing across re-creation. */
@Parcelize
class AboutSavedState : Parcelable
