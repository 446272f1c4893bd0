package com.prirotor.app.start

import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import app.auth.AppSettings
import app.login.AppFlow
import org.koin.core.context.GlobalContext
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn

/** J3: the splash routes a new install to sign-in, a signed-in user to the dashboard. */
@RunWith(RobolectricTestRunner::class)
class StartRoutingTest {
    private lateinit var standIn: BackendStandIn

    @Before
    fun setUp() { standIn = BackendStandIn.start() }

    @After
    fun tearDown() { standIn.stop(); stopKoin() }

    @Test
    fun newInstallIsRoutedToSignIn() {
        val activity = AppHarness.launch().get() as MainActivity
        AppHarness.settle { activity.navController.currentDestination?.id == R.id.loginFragment }
        assertEquals(R.id.loginFragment, activity.navController.currentDestination?.id)
        assertFalse(activity.shouldKeepOnScreen())
    }

    @Test
    fun signedInStartGoesToTheDashboardAndReportsANewAppVersion() {
        val first = AppFlow(standIn)
        first.signInToDashboard()
        // An update since the last report: the next start reports the new version.
        val settings = GlobalContext.get().get<AppSettings>()
        settings.setLastReportedVersion("0.9")
        // Removing the stored field makes the version wait below end only on a fresh report, not
        // on the value the first sign-in left behind.
        standIn.obj("device").remove("appVersion")

        val next = AppFlow(standIn)
        // takeIf turns any destination other than the dashboard into null, so the wait holds until
        // the dashboard shows.
        next.await("the dashboard after a restart") { next.destination?.takeIf { it == R.id.dashboardFragment } }
        next.await("the version report") { standIn.obj("device")["appVersion"]?.asString }
        assertEquals(settings.getAppVersionName(), standIn.obj("device")["appVersion"].asString)
        assertEquals(settings.getAppVersionName(), settings.getLastReportedVersion())
    }
}
