/*
 * Forwards bottom-navigation selections and reselections to the dashboard view model's
 * onTabSelected, always passing the item id with false, so both events reach the same handler.
 */
package app.binding

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.carinfo.DashboardViewModel

class NavigationListener(val navigator: DashboardViewModel) :
    BottomNavigationView.OnNavigationItemSelectedListener,
    BottomNavigationView.OnNavigationItemReselectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        navigator.onTabSelected(item.itemId, false)
        // Returning true lets the bottom navigation view mark the tapped item as selected.
        return true
    }

    override fun onNavigationItemReselected(item: MenuItem) {
        navigator.onTabSelected(item.itemId, false)
    }
}
