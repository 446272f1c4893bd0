package app.carsettings

/** The car settings screen's heading as its binding (RefreshSettingsBinding) shows it: a title and a message. */
class CarSettingsMessage(@JvmField val title: CharSequence?, @JvmField val message: CharSequence?)
