/*
 * Starts onboarding by asking the activity's tutorial view model to load the tutorial.
 */
package app.hub

import uk.co.alnolia.colleaguehub.main.OnBoardingActivity

internal class TutorialStarter(private val activity: OnBoardingActivity) {

    suspend fun start() {
        activity.tutorialViewModel.loadTutorial()
    }
}
