/*
 * Declares suspending store lookups: a single fetch that may return null, and a search that
 * returns a mutable list.
 */
package storeprofile

/**
 * The store API: one store by its code (null when the store is not found) and a search by name or
 * code.
 */
interface StoreProfileFetcher {
    suspend fun fetchStoreById(id: String): StoreProfile?
    suspend fun searchStoreByQuery(query: String): ArrayList<StoreProfile>
}
