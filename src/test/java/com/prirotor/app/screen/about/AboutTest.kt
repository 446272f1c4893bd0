package com.prirotor.app.screen.about

import android.content.Intent
import app.login.AppFlow
import app.ui.binding.ContentListBinding
import com.prirotor.app.start.AppHarness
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
    /**
     * Both are set again in signIn for every test.
     */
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
    fun aboutScreenShowsTheAppsVersionAndItsHeaderRatesTheAppOnTheStorePage() {
        val menu = app.activity.findViewById<NavigationView>(R.id.nav_view).menu
        app.activity.onNavigationItemSelected(menu.findItem(R.id.about))
        app.await("the about screen") { app.destination?.takeIf { it == R.id.aboutFragment } }
        val fragment = app.await("its view") {
            // The about fragment sits in a child fragment manager of a top-level fragment. The
            // wait ends only once it has created its view.
            app.activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<AboutFragment>().firstOrNull { it.view != null }
        }
        // The header over its view model's list: the app's name and version.
        val binding = fragment.binding.binding as ContentListBinding
        // The header must be both shown and holding an image.
        assertTrue(binding.header.isShown && binding.header.drawable != null)
        val version = app.activity.packageManager.getPackageInfo(app.activity.packageName, 0).versionName
        // The expected line fills the about_version format with the app's name and the versionName
        // from the package manager.
        val about = app.activity.getString(R.string.about_version, app.activity.getString(R.string.app_name), version)
        app.await("the app's version") { AppHarness.findText(binding.listTop, about)?.takeIf { it.isShown } }
        // No Play Store on this device: the review flow can't be had, so the store page opens.
        binding.header.performClick()
        val store = app.await("the store page") { shadowOf(app.activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link is built from the activity's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=${app.activity.packageName}", store.dataString)
    }
}
