package bluetooth

/** The live-value listener of ParameterStore (ParameterListener) under the name the code imports. */
typealias BluetoothListener = app.bluetooth.service.ParameterListener
