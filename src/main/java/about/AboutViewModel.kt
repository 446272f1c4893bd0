package about

import app.auth.AppSettings
import app.auth.ResourceText
import app.ui.menu.ItemState
import com.prirotor.app.R
import list.ListViewModel

/**
 * The about screen's view model: its list (ContentListBinding's top list) holds the app's name and
 * version; the header's click (clickEvent) is the screen's rate action (AboutFragment.onEvent).
 */
class AboutViewModel(settings: AppSettings, texts: ResourceText) : ListViewModel() {
    init {
        items.value = listOf(
            ItemState(texts.getFormattedString(R.string.about_version, texts.getTextResource(R.string.app_name), settings.getAppVersionName()))
        )
    }
}
