package cars

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.login.AppFlow
import app.ui.cars.ImageUrlListAdapter
import app.ui.cars.ReservationListAdapter
import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator2
import com.google.gson.JsonArray
import com.prirotor.app.R
import com.prirotor.app.start.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.BackendStandIn

/** J17 defects and J18 their photos through the screens: opened from a car's row menu in the cars list of a signed-in app. */
@RunWith(RobolectricTestRunner::class)
class DefectsScreenTest {
    private val backend = BackendStandIn.start()

    @After
    fun stopBackend() = backend.stop()

    /** Drawer -> cars -> the row of [registration] -> its menu's defects entry. */
    private fun AppFlow.openDefects(registration: String) {
        activity.onNavigationItemSelected(activity.binding.navView.menu.findItem(R.id.cars))
        await("the car in the list") { AppHarness.findText(activity.window.decorView, registration) }.let { AppHarness.tapTarget(it).performClick() }
        val menu = await("the car's menu") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }
        menu.contentView.measure(0, 0); menu.contentView.layout(0, 0, 1080, 2000)
        AppHarness.tapTarget(await("the defects entry") { AppHarness.findText(menu.contentView, activity.getString(R.string.action_select_for_defects)) }).performClick()
        await("the defects screen") { destination?.takeIf { it == R.id.defectsFragment } }
    }

    @Test
    fun defectsOfTheCarTheNewDefectLinkAndACarWithoutDefects() {
        val app = AppFlow(backend)
        app.signInToDashboard()
        val texts = { AppHarness.visibleTexts(app.activity.window.decorView) }

        app.openDefects("1AB 2345")
        val defects = backend.obj("damages").getAsJsonArray("1").map { it.asJsonObject["description"].asString }
        app.await("the car's defects") { texts().takeIf { it.containsAll(defects) } }

        val button = app.activity.window.decorView.findViewById<Button>(R.id.loading)
        generateSequence { shadowOf(app.activity).nextStartedActivity }.count() // drops the activities the app started before
        button.performClick()
        val started = app.await("the new-defect link opened") { shadowOf(app.activity).nextStartedActivity }
        assertEquals(backend.obj("damageLinks")["1"].asString, started.data.toString())
        app.await("the button usable again") { button.takeIf { it.isEnabled } }

        backend.obj("damages").add("2", JsonArray())
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.openDefects("2EL 7788")
        val empty = app.activity.window.decorView.findViewById<TextView>(R.id.emptyText)
        val list = (empty.parent as ViewGroup).children.filterIsInstance<RecyclerView>().single()
        // The empty text shows (and the list hides) once the car's defects came as an empty list.
        app.await("the empty state") { empty.takeIf { (list.adapter as? ReservationListAdapter)?.items?.isEmpty() == true && it.isShown && list.visibility == View.GONE } }
        // ... and says so.
        assertEquals(app.activity.getString(R.string.inspect_no_defects), empty.text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aDefectsPhotosOpenInTheGalleryAndPage() {
        val app = AppFlow(backend)
        app.signInToDashboard()
        app.openDefects("1AB 2345")
        val defect = backend.obj("damages").getAsJsonArray("1")[0].asJsonObject
        val card = AppHarness.tapTarget(app.await("the defect's card") { AppHarness.findText(app.activity.window.decorView, defect["description"].asString) })
        (card as ViewGroup).children.filterIsInstance<ImageButton>().single().performClick() // the photos button
        app.await("the gallery") { app.destination?.takeIf { it == R.id.galleryFragment } }

        val pager = app.await("the pager") { app.activity.window.decorView.findViewById<View>(R.id.hfill)?.let { (it.parent as ViewGroup).children.filterIsInstance<ViewPager2>().single() } }
        val photos = (pager.adapter as ImageUrlListAdapter).items!!
        assertEquals(defect["imageHash"].asJsonArray.map { it.asString }, photos.map { it.substringAfter("hash/").substringBefore("?") })
        // The photo shown comes from the stand-in's image service through Glide.
        app.await("the photo shown") {
            val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)?.itemView
            ((page?.let { AppHarness.find(it) { v -> v is ImageView } } as ImageView?)?.drawable as? BitmapDrawable)?.takeIf { it.bitmap.getPixel(0, 0) == Color.rgb(239, 108, 0) }
        }
        val dots = app.activity.window.decorView.findViewById<ViewPagerIndicator2>(R.id.hfill)
        // One dot per photo shows on the screen; the gallery opens on the last photo, whose dot is set apart.
        app.await("the dots drawn") { dotsBrightness(dots).takeIf { it.size == 2 && it[1] > it[0] } }
        pager.currentItem = 0
        app.await("the other photo's dot set apart") { dotsBrightness(dots).takeIf { it.size == 2 && it[0] > it[1] } }

        // The photos fill the screen; the screen the driver goes back to has its status bar again.
        val fullscreen = { app.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0 }
        assertTrue(fullscreen())
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.await("the defects again") { app.destination?.takeIf { it != R.id.galleryFragment } }
        assertFalse(fullscreen())
    }

    /** Each dot the indicator shows on the screen, left to right, as its brightest pixel's brightness over the screen's black. */
    private fun dotsBrightness(dots: View): List<Int> {
        val screen = Bitmap.createBitmap(dots.rootView.width, dots.rootView.height, Bitmap.Config.ARGB_8888).also { dots.rootView.draw(Canvas(it)) }
        val at = IntArray(2).also { dots.getLocationInWindow(it) }
        val columns = (0 until dots.width).map { x -> (0 until dots.height).maxOf { y -> Color.luminance(screen.getPixel(at[0] + x, at[1] + y)) } }
        val lit = columns.map { it > 0.05f }
        val dotStarts = columns.indices.filter { lit[it] && (it == 0 || !lit[it - 1]) }
        return dotStarts.map { start -> (columns.drop(start).takeWhile { it > 0.05f }.max() * 255).toInt() }
    }
}
