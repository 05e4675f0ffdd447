/*
 * Pairs the layout settings with the preferred store code.
 */
package app.hub

data class Personalisation(val settings: LayoutSettings, val preferredStoreCode: String)
