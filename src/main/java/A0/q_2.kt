package A0

import androidx.room.DatabaseConfiguration
import androidx.room.RoomOpenHelper
import app.storage.AppDatabaseSchema

/** Room's RoomOpenHelper for AppDatabase: its delegate and schema identity hash. */
class q_2(configuration: DatabaseConfiguration, delegate: RoomOpenHelper.Delegate) :
    RoomOpenHelper(configuration, delegate, AppDatabaseSchema.IDENTITY_HASH, AppDatabaseSchema.IDENTITY_HASH)
