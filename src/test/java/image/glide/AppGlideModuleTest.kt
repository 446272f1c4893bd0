/*
 * Checks that Glide, built through the app's Glide module, hands out an AppRequestManager and that
 * its as() gives an AppRequestBuilder. The URL is only set on the request; nothing is loaded or
 * awaited.
 */
package image.glide

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppGlideModuleTest {
    @Test
    fun glideBuildsTheAppRequestTypes() {
        val manager = Glide.with(RuntimeEnvironment.getApplication())
        assertTrue(manager is AppRequestManager)
        val request = (manager as AppRequestManager).`as`(Drawable::class.java).load("https://127.0.0.1/a.png")
        assertTrue(request is AppRequestBuilder<*>)
    }
}
