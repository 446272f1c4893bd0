package app.trips

import android.content.Context
import app.auth.ResourceText

/** What the log book needs to turn rides and refuelings into rows: the context and the texts. */
class TripMapper(val context: Context, val resourceText: ResourceText)
