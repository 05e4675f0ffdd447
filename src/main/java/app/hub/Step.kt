/*
 * Holds three strings, a title, description and image, compared by value.
 */
package app.hub

 data class Step(
     val title: String,
     val description: String,
     val image: String
 )
