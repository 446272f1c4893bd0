package app.auth2

import androidx.navigation.NavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

/** NavigationUI under its shrunk name: c(navController, configuration) = navigateUp. */
object f_2 {
    @JvmStatic
    fun c(navController: NavController, configuration: AppBarConfiguration): Boolean =
        NavigationUI.navigateUp(navController, configuration)
}
