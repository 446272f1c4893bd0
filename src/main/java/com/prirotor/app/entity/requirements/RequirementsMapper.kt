package com.prirotor.app.entity.requirements

import android.content.Context

/**
 * Turns an inspection's requirements into its rows (LoadRequirementsLambda): the photos are kept
 * as files in the app's storage of [context], where the rows look for photos already taken.
 */
class RequirementsMapper(val context: Context)
