/*
 * Builds the offline screen in Compose: a full-size column with two centred lines of text. It also
 * provides a composition strategy for a hosting view and an overload that runs the screen for a
 * caller that already holds a Composer.
 */
package app.connection.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp

object CompositionStrategies {
    /**
     * The hosting view's composition is disposed when its view-tree lifecycle owner is destroyed,
     * not when the view detaches.
     */
    val strategy: ViewCompositionStrategy = ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
}

/**
 * The offline view, shown in place of the login form or the hub while there is no connection.
 */
@Composable
fun NotConnectedContent() {
    // 24 dp padding on every side; the arrangement and alignment centre the text both ways.
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        Arrangement.Center,
        Alignment.CenterHorizontally,
    ) {
        BasicText("No internet connection")
        BasicText("Check your connection and try again.")
    }
}

/**
 * Composes [NotConnectedContent] with a composer the caller already holds.
 */
@JvmName("notConnectedContentWithComposer")
fun NotConnectedContent(composer: Composer, changed: Int) {
    // Hands composer and changed straight to the stored composable lambda, called as a plain
    // two-argument function.
    @Suppress("UNCHECKED_CAST")
    (notConnectedContent as (Composer, Int) -> Unit)(composer, changed)
}

/**
 * Top-level properties are set when the file's class loads, so this is ready before the overload
 * can run.
 */
private val notConnectedContent: @Composable () -> Unit = { NotConnectedContent() }
