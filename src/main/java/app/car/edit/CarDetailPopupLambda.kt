/*
 * Handles two popup-related actions of the car detail fragment, chosen by caseId. Case 0 toggles a
 * chooser of navigation apps: it lists the activities that answer a geo VIEW intent, turns each
 * into a menu item whose handler opens the map at the given point in that app, and shows the list
 * in a PopupWindow placed relative to the tapped view, with a weak reference on the fragment
 * tracking the open popup. The other cases take a Uri from the second argument and upload it as
 * the car avatar.
 */
package app.car.edit

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.prirotor.app.R
import com.prirotor.app.screen.carDetail.CarDetailFragment
import actions.AppBarConfig
import app.ui.binding.ItemListBinding
import app.maps.GeoPoint
import app.ui.menu.ItemState
import app.logging.AppLogger
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import app.format.getAppLabel

/** [caseId] 0 toggles the navigation app chooser popup, any other value uploads the picked avatar. */
class CarDetailPopupLambda(private val carDetailFragment: CarDetailFragment, private val caseId: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(first: Any?, second: Any?) {
        when (this.caseId) {
            0 -> {
                val view = first as View
                val anchorCoordinates = second as GeoPoint
                // A popup still reachable through the weak reference counts as open, so this call
                // closes it instead of opening a second one; once the popup is collected the
                // reference reads null and a new one is built.
                if (carDetailFragment.mapChooserRef.get() != null) {
                    val androidWindow = carDetailFragment.mapChooserRef.get()
                    if (androidWindow != null) {
                        androidWindow.dismiss()
                    }
                } else if (view != null) {
                    val itemListBinding = ItemListBinding.inflate(LayoutInflater.from(view.getContext()))
                    val listPopupWindow = PopupWindow(itemListBinding.root, -2, -2)
                    carDetailFragment.mapChooserRef = WeakReference(listPopupWindow)
                    val holder = ArrayList<ItemState>()
                    // The query result sits in a shared ref so every GeoAppChooserListener reads
                    // the same list when clicked; it starts as null and stays null if the query
                    // throws.
                    val infoRef = Ref.ObjectRef<List<ResolveInfo>?>()
                    val defaultWindow = carDetailFragment.mapChooserRef.get()
                    if (defaultWindow != null) {
                        val appCompatActivityEx = carDetailFragment.mainActivity
                        // Without mainActivity no items are added, yet the popup is still shown
                        // with an empty list.
                        if (appCompatActivityEx != null) {
                            try {
                                val geoUri = Uri.parse("geo:0,0")
                                val intent = Intent("android.intent.action.VIEW", geoUri)
                                // API 33 and later use the ResolveInfoFlags overload; older
                                // releases pass the same flag value as a plain int.
                                if (Build.VERSION.SDK_INT >= 33) {
                                    val packageManager = appCompatActivityEx.getPackageManager()
                                    infoRef.element = packageManager?.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(65536L))
                                } else {
                                    val packageManager = appCompatActivityEx.getPackageManager()
                                    infoRef.element = packageManager?.queryIntentActivities(intent, 65536)
                                }
                            } catch (e: Exception) {
                                AppLogger.e("Failed to list geo activities")
                            }
                            val resolveInfos = infoRef.element
                            // An empty or failed query falls through to a single
                            // no_suitable_navigators item, whose handler is built from the same
                            // window and point.
                            if (resolveInfos != null && resolveInfos.isNotEmpty()) {
                                var opt = 0
                                val size: Int = infoRef.element?.size ?: 0
                                while (opt < size) {
                                    // Each label formats navigate_in_apps with the app's label, or
                                    // with three dots when the activity info is missing; the index
                                    // opt tells the listener which entry to open.
                                    val objectRef = carDetailFragment.viewModel.localization.getFormattedString(R.string.navigate_in_apps, infoRef.element?.get(opt)?.activityInfo?.getAppLabel(appCompatActivityEx) ?: "...")
                                    val dataSource = GeoAppChooserListener(this.carDetailFragment, anchorCoordinates, infoRef, opt, defaultWindow)
                                    holder.add(ItemState(objectRef, dataSource))
                                    opt++
                                }
                            } else {
                                val objectRef2 = carDetailFragment.viewModel.localization.getTextResource(R.string.no_suitable_navigators)
                                val platformTypefaces2 = AppBarConfig(carDetailFragment, defaultWindow, anchorCoordinates, 8)
                                holder.add(ItemState(objectRef2, platformTypefaces2))
                            }
                        }
                        itemListBinding.setItems(holder)
                        val locationTransformer = Rect()
                        view.getGlobalVisibleRect(locationTransformer)
                        val displayRegion = Rect()
                        val bindingUtils = carDetailFragment.binding.binding
                        val view2: View? = bindingUtils?.root
                        view2?.getWindowVisibleDisplayFrame(displayRegion)
                        defaultWindow.setOutsideTouchable(true)
                        defaultWindow.setElevation(carDetailFragment.viewModel.resourcesProvider.context.getResources().getDimension(R.dimen.zero_dp))
                        defaultWindow.setAnimationStyle(android.R.style.Animation_Dialog)
                        defaultWindow.setOnDismissListener(WifiScanState(this.carDetailFragment, 2))
                        // The y offset is the display frame bottom minus the anchor top, plus the
                        // anchor height, plus a dimension resource; for example bottom 2000, top
                        // 1500, height 100 and a 16 px dimension give 616.
                        defaultWindow.showAtLocation(view2, 80, 0, displayRegion.bottom - locationTransformer.top + locationTransformer.height() + this.carDetailFragment.viewModel.resourcesProvider.getDimensionSize(2131100488))
                    }
                }
                return
            }
            1 -> {
                // The first argument is unused here; the Uri arrives as the second.
                val uri = second as Uri
                carDetailFragment.viewModel.uploadAvatar(uri)
                return
            }
            else -> {
                val uri = second as Uri
                carDetailFragment.viewModel.uploadAvatar(uri)
                return
            }
        }
    }
}
