package app.adapter

/** Checks e-mail addresses typed on the sign-in screen; the login view model gets it injected. */
class EmailValidator
