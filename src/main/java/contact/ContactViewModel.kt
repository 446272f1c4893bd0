package contact

import app.ui.base.BaseViewModel

/** View model of the contact screen, which only shows the contact texts of its layout. */
class ContactViewModel : BaseViewModel()
