/*
 * Wraps one of three kinds of composable content as a (Composer, Int) function so callers can
 * invoke each kind the same way: a ContentRenderer, a Modifier drawn inside a Box, or a
 * ComposeView's own content. The kind fixed at construction decides how content is cast, so a
 * mismatched content type throws a ClassCastException.
 */
package app.animation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import app.connection.ui.ChangedFlags
import box.Box

internal class ComposeContentLambda(

    private val flags: Int,
    private val kind: Int,
    private val content: Any,
) : Function2<Composer, Int, Unit> {
    // Only the captured flags are forwarded; the incoming changed value is ignored.
    fun renderContent(composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                val renderer = content as ContentRenderer
                // Each branch sets bit 0 on the captured flags before passing them through
                // ChangedFlags.update.
                renderer.renderContent(composer, ChangedFlags.update(flags or 1))
            }
            1 -> {
                val modifier = content as Modifier
                (@Composable { Box(modifier) } as (Composer, Int) -> Unit)(composer, ChangedFlags.update(flags or 1))
            }
            else -> {
                // Any kind other than 0 or 1 falls through to the ComposeView case.
                val view = content as ComposeView
                (@Composable { view.Content() } as (Composer, Int) -> Unit)(composer, ChangedFlags.update(flags or 1))
            }
        }
    }
    override fun invoke(composer: Composer, changed: Int) = renderContent(composer, changed)
}
