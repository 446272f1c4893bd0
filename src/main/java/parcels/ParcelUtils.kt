package parcels

/** The app's parcel helpers (app.util.ParcelUtils) under the name this package gives them. */
typealias ParcelUtils = app.util.ParcelUtils
