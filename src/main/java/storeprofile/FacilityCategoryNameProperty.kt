/*
 * Acts as a property reference to Facilities.facilityCategoryName; get casts its receiver to
 * Facilities before reading.
 */
package storeprofile

import kotlin.jvm.internal.PropertyReference1Impl

internal object FacilityCategoryNameProperty : PropertyReference1Impl(
    Facilities::class,
    "facilityCategoryName",
    "getFacilityCategoryName()Ljava/lang/String;") {

    override fun get(receiver: Any?): Any? = (receiver as Facilities).facilityCategoryName

}
