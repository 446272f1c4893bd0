package com.prirotor.app.start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.BackendStandIn
import java.io.File

/**
 * The start command (README): starts the backend stand-in, launches the app as Android does,
 * lets it settle, prints the screen's visible texts and saves a PNG of it.
 *   mvn -B -o test -Dtest=StartApp
 * (Surefire runs it only when named: its name is not a test name.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val standIn = BackendStandIn.start()
        try {
            val activity = AppHarness.launch().get()
            AppHarness.settle(5000)
            val decor = activity.window.decorView
            println("=== Prirotor: the screen shows ===")
            AppHarness.visibleTexts(decor).forEach { println("  $it") }
            val png = AppHarness.savePng(decor, File(System.getProperty("start.png", "target/start-screen.png")))
            println("=== screenshot: ${png.absolutePath}")
        } finally {
            standIn.stop()
        }
    }
}
