package com.prirotor.app.screen.about

import android.content.Intent
import android.view.View
import app.login.AppFlow
import app.ui.binding.ContentListBinding
import com.google.android.material.navigation.NavigationView
import com.prirotor.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/** J22: the about screen from the drawer of a signed-in app; its header rates the app. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: AppFlow

    @Before
    fun signIn() {
        backend = BackendStandIn.start()
        app = AppFlow(backend)
        app.signInToDashboard()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aboutScreenShowsAndItsHeaderRatesTheAppOnTheStorePage() {
        val menu = app.activity.findViewById<NavigationView>(R.id.nav_view).menu
        app.activity.onNavigationItemSelected(menu.findItem(R.id.about))
        app.await("the about screen") { app.destination?.takeIf { it == R.id.aboutFragment } }
        val fragment = app.await("its view") {
            app.activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<AboutFragment>().firstOrNull { it.view != null }
        }
        // As the code shows it: the header over the two lists of its view model's items, of which
        // the code fills none.
        val binding = fragment.binding.binding as ContentListBinding
        assertTrue(binding.header.isShown && binding.header.drawable != null)
        assertEquals(0, binding.listTop.adapter?.itemCount)
        assertEquals(View.GONE, binding.listBottom.visibility)
        // No Play Store on this device: the review flow can't be had, so the store page opens.
        binding.header.performClick()
        val store = app.await("the store page") { shadowOf(app.activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=${app.activity.packageName}", store.dataString)
    }
}
