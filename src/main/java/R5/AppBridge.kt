package R5

typealias AppBridge = app.bluetooth.AppBridge
