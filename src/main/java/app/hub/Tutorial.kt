/*
 * Tutorial data: a project name, a version number and a list of steps.
 */
package app.hub

data class Tutorial(val project : String, val version : Int, val steps : ArrayList<Step> )
