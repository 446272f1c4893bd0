package contactdetail

import app.auth.AppSettings
import app.auth.ResourceText
import app.car.lambdas.RemoteRepository
import app.ui.base.BaseViewModel

/** View model of the contact detail (ServiceDefinition #25); no screen in the app asks for it. */
class ContactDetailViewModel(
    val repository: RemoteRepository,
    val localization: ResourceText,
    val settingsProvider: AppSettings,
    val args: ContactDetailArgs,
) : BaseViewModel()
