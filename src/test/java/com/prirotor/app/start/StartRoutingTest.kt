package com.prirotor.app.start

import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn

/** J3: a new install leaves the splash for the sign-in screen, as the app's routing picks. */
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
}
