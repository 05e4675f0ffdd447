/*
 * Suspend interfaces for the colleague's personalisation: one read returns the layout settings and
 * preferred store, and separate saves handle the layout and the store. Each has an alias name, and
 * DEFAULT_LAYOUT_SETTINGS is the fallback layout.
 */
package app.hub

/**
 * Reads the colleague's layout settings and preferred store (implemented by
 * PersonalisationRemoteSource).
 */
interface PersonalisationSource {
    suspend fun fetchPersonalisation(): Personalisation
}

typealias PersonalisationFetcher = PersonalisationSource

/**
 * Saves the layout settings (implemented by LayoutPreferenceUpdater).
 */
interface LayoutPreferenceContract {
    suspend fun updateLayoutPreference(displayPreference: String, groupByCategory: Boolean, isRecentsDefault: Boolean): Any?
}

typealias SettingsSaver = LayoutPreferenceContract

/**
 * Saves the preferred store (implemented by StoreCodeUpsertRequest).
 */
interface StoreCodeUpsertApi {
    suspend fun upsertStoreCode2(storeCode: String, upsert: String): Any
}

typealias StorePersonalisationSaver = StoreCodeUpsertApi

/**
 * Layout used when personalisation cannot be loaded or saved: medium icons, ungrouped, all
 * applications first.
 */
val DEFAULT_LAYOUT_SETTINGS = Settings("mediumIcons", false, false)
