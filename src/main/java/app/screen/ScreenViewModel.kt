package app.screen

import app.ui.base.BaseViewModel

/** View model kind 3 of ViewModelCreator; no screen of the app asks for it. */
class ScreenViewModel : BaseViewModel()
