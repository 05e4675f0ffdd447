/*
 * A suspend call that returns the onboarding tutorial content.
 */
package app.hub

/**
 * Fetches the tutorial the onboarding screen pages through (implemented by TutorialApiClient).
 */
interface TutorialFetcher {
    suspend fun fetchTutorial(): Tutorial
}
