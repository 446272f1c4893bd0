package cars

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the cars list; it takes none of its own, the drawer opens it plainly. */
class CarsFragmentArgs : NavArgs {
    fun toBundle(): Bundle = Bundle()

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CarsFragmentArgs = CarsFragmentArgs()
    }
}
