package app.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.prirotor.app.entity.reservation.ReservationModel
import com.melrorio.common.util.data.DateJsonAdapter
import com.melrorio.common.util.data.RawJsonWrapper.Adapter
import inject.InjectionScope
import json.RawJsonData
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import parameters.InjectionParameters

/**
 * Builds the Gson instance with the app's type adapters.
 */
object GsonFactory : (InjectionScope, InjectionParameters) -> Gson {
    override fun invoke(scope: InjectionScope, params: InjectionParameters): Gson {
        val builder = GsonBuilder()
        builder.a(DateJsonAdapter(), Date::class.java)
        builder.a(Adapter(), RawJsonData::class.java)
        builder.a(ReservationModel.State.Adapter(), ReservationModel.State::class.java)
        builder.k = 1
        val factories = builder.e
        val hierarchyFactories = builder.f
        // Room for up to three more entries: the date factory and the two SQL date factories added
        // below.
        val allFactories = ArrayList<Any?>(hierarchyFactories.size + factories.size + 3)
        allFactories.addAll(factories)
        // The list starts as the registered factories in reverse order, so later registrations
        // come first; the hierarchy factories follow, also reversed.
        Collections.reverse(allFactories)
        val reversedHierarchyFactories = ArrayList<Any?>(hierarchyFactories)
        Collections.reverse(reversedHierarchyFactories)
        allFactories.addAll(reversedHierarchyFactories)
        val supportsSqlTypes = com.google.gson.internal.sql.b_2.a
        val dateType = com.google.gson.internal.bind.b_2.b
        val dateStyle = builder.g
        val timeStyle = builder.h
        // date adapter factories are only added when a non-default (2) style is set
        if (dateStyle != 2 || timeStyle != 2) {
            val dateFactory = dateType.a(dateStyle, timeStyle)
            // Both SQL factories stay null and are never added to the list when SQL types are
            // unsupported.
            val firstSqlFactory = if (supportsSqlTypes) com.google.gson.internal.sql.b_2.c.a(dateStyle, timeStyle) else null
            val secondSqlFactory = if (supportsSqlTypes) com.google.gson.internal.sql.b_2.b.a(dateStyle, timeStyle) else null
            allFactories.add(dateFactory)
            if (supportsSqlTypes) {
                allFactories.add(firstSqlFactory)
                allFactories.add(secondSqlFactory)
            }
        }
        // reads a static of Gson; the value is not used
        Gson.o
        // The factory lists and the map are passed as fresh copies, so later changes to the
        // builder do not reach this instance.
        return Gson(
            builder.a,
            builder.c,
            HashMap(builder.d),
            builder.i,
            builder.j,
            builder.k,
            builder.l,
            builder.b,
            ArrayList(factories),
            ArrayList(hierarchyFactories),
            allFactories,
            builder.m,
            builder.n,
            ArrayList(builder.o),
        )
    }
}
