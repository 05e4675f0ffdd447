/*
 * A suspend call that returns true once the tutorial has been seen.
 */
package app.hub

/**
 * Tells whether the signed-in colleague has already seen the tutorial (implemented by
 * TutorialApiClient).
 */
interface TutorialHasViewedFetcher {
    suspend fun hasViewedTutorial2(): Boolean
}
