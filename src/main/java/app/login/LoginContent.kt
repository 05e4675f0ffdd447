/*
 * Compose content for the not-connected screen. Every kind branch does the same thing: it sets the
 * shared composition strategy on the ComposeView if one was given, then draws NotConnectedContent
 * using the supplied composer.
 */
package app.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.platform.ComposeView
import app.connection.ui.CompositionStrategies
import app.connection.ui.NotConnectedContent

class LoginContent(val composeView: ComposeView? = null, val kind: Int = 0) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) { when (kind) {
        0 -> { composeView?.setViewCompositionStrategy(CompositionStrategies.strategy)
            // The composer must be non-null, otherwise `!!` throws before anything is drawn.
            NotConnectedContent(composer!!, 0) }
        1 -> { composeView?.setViewCompositionStrategy(CompositionStrategies.strategy)
            NotConnectedContent(composer!!, 0) }
        else -> { composeView?.setViewCompositionStrategy(CompositionStrategies.strategy)
            NotConnectedContent(composer!!, 0) }
    } }

    @Composable
    fun NoInternetConnection() = NotConnectedContent()
}

/**
 * Does the same as LoginContent's branches but needs a non-null ComposeView and draws inside the
 * current composition.
 */
@Composable
internal fun NoConnectionDialog(composeView: ComposeView) {
    composeView.setViewCompositionStrategy(CompositionStrategies.strategy)
    NotConnectedContent()
}
