/*
 * Defines the states a photo can be in, plus a lenient lookup from a status name.
 */
package com.prirotor.app.entity.photo

class PhotoView {
    enum class PhotoStatus() {
        PENDING, TAKEN, UPLOADING, UPLOADED, ERROR;

        companion object {
            /**
             * Matching is exact and case-sensitive, so any other string, such as "taken", yields
             * PENDING rather than failing.
             */
            fun fromName(name: String): PhotoStatus =
                when (name) {
                    "TAKEN" -> TAKEN
                    "UPLOADING" -> UPLOADING
                    "UPLOADED" -> UPLOADED
                    "ERROR" -> ERROR
                    else -> PENDING
                }
        }
    }
}
