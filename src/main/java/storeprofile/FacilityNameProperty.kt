/*
 * Acts as a property reference to Facilities.facilityName; get casts its receiver to Facilities
 * before reading.
 */
package storeprofile

import kotlin.jvm.internal.PropertyReference1Impl

@Suppress("ClassName")
internal object FacilityNameProperty : PropertyReference1Impl(
    Facilities::class,
    "facilityName",
    "getFacilityName()Ljava/lang/String;") {

    override fun get(receiver: Any?): Any? = (receiver as Facilities).facilityName

}
