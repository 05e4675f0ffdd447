/*
 * Supplies composition-local default values through one function class, where index chooses what
 * invoke() returns. The values include a light ThemeColors scheme, a token set, a frame clock, a
 * path measure, layout nodes, a main-thread dispatcher with its frame clock, plain constants, and
 * errors for locals that must be provided. The companion keeps a shared instance for most indices,
 * and each invoke() call evaluates its branch again. The file-level suppressions let the code
 * reach internal Compose members such as LayoutNode's constructors.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package compose.locals

import android.graphics.PathMeasure
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.core.os.HandlerCompat
import common.EmptyValue
import graphics.ColorValue
import androidx.compose.ui.graphics.AndroidPathMeasure as PlatformPathMeasure
import kotlin.jvm.internal.Lambda
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import runtime.ChoreographerFrameClock
import runtime.FallbackFrameClock
import theme.ThemeColors
import theme.tokens.DefaultTokenSet
import theme.tokens.LightColorTokens

/**
 * Extending Lambda with arity 0 and implementing () -> Any? lets an instance stand wherever a
 * no-argument default factory is taken. Indices 0–28 have their own branches; every other value,
 * such as 29, 40 or -1, throws the LocalFocusManager error.
 */
class CompositionLocalDefault(val index: Int) : Lambda<Any?>(0), () -> Any? {

  // A virtual node for index 12, a regular node otherwise
  fun createLayoutNode(): LayoutNode =
      when (index) {
        // Index 14 also calls this method but falls through to the regular node.
        12 -> LayoutNode(true)
        else -> LayoutNode()
      }

  /**
   * No caching: branches that construct objects return a new one on every call.
   */
  override fun invoke(): Any? =
      when (index) {
        0 -> null
        1 -> DefaultLocalValue
        // Light colors; the surface tint reuses the primary color
        2 ->
            ThemeColors(
                LightColorTokens.Primary,
                LightColorTokens.OnPrimary,
                LightColorTokens.PrimaryContainer,
                LightColorTokens.OnPrimaryContainer,
                LightColorTokens.InversePrimary,
                LightColorTokens.Secondary,
                LightColorTokens.OnSecondary,
                LightColorTokens.SecondaryContainer,
                LightColorTokens.OnSecondaryContainer,
                LightColorTokens.Tertiary,
                LightColorTokens.OnTertiary,
                LightColorTokens.TertiaryContainer,
                LightColorTokens.OnTertiaryContainer,
                LightColorTokens.Background,
                LightColorTokens.OnBackground,
                LightColorTokens.Surface,
                LightColorTokens.OnSurface,
                LightColorTokens.SurfaceVariant,
                LightColorTokens.OnSurfaceVariant,
                LightColorTokens.Primary,
                LightColorTokens.InverseSurface,
                LightColorTokens.InverseOnSurface,
                LightColorTokens.Error,
                LightColorTokens.OnError,
                LightColorTokens.ErrorContainer,
                LightColorTokens.OnErrorContainer,
                LightColorTokens.Outline,
                LightColorTokens.OutlineVariant,
                LightColorTokens.Scrim,
                LightColorTokens.SurfaceBright,
                LightColorTokens.SurfaceDim,
                LightColorTokens.SurfaceContainer,
                LightColorTokens.SurfaceContainerHigh,
                LightColorTokens.SurfaceContainerHighest,
                LightColorTokens.SurfaceContainerLow,
                LightColorTokens.SurfaceContainerLowest,
            )
        // The inner when tests the same index, so index 3 always yields true.
        3 ->
            when (index) {
              3 -> true
              else -> false
            }
        4 -> ColorValue(ColorValue.defaultValue)
        5 -> DefaultTokenSet
        // Chooses the Choreographer-based clock when a main looper exists, otherwise
        // FallbackFrameClock.
        6 -> if (Looper.getMainLooper() != null) ChoreographerFrameClock else FallbackFrameClock
        7,
        8 -> null
        // A new platform PathMeasure per call, so callers never share measuring state.
        9 -> PlatformPathMeasure(PathMeasure())
        10 -> EmptyValue
        11 -> null
        12 -> createLayoutNode()
        // A new empty map per call, in insertion order.
        13 -> LinkedHashMap<Any?, Any?>()
        14 -> createLayoutNode()
        // The inner when tests for 3, which index 15 never equals, so this branch always yields
        // false.
        15 ->
            when (index) {
              3 -> true
              else -> false
            }
        16 -> 0.0f
        // Indices 17–22 have no usable default: error() throws IllegalStateException, for example
        // "CompositionLocal LocalContext not present".
        17 -> noLocalProvidedFor("LocalConfiguration")
        18 -> noLocalProvidedFor("LocalContext")
        19 -> noLocalProvidedFor("LocalImageVectorCache")
        20 -> noLocalProvidedFor("LocalLifecycleOwner")
        21 -> noLocalProvidedFor("LocalSavedStateRegistryOwner")
        22 -> noLocalProvidedFor("LocalView")
        // Main-thread UI dispatcher together with its frame clock
        23 -> {
          // Choreographer.getInstance is per-thread, so it is fetched on the main thread: directly
          // when already there, otherwise by blocking the caller until Dispatchers.Main returns
          // it.
          val choreographer =
              if (Looper.myLooper() == Looper.getMainLooper()) {
                Choreographer.getInstance()
              } else {
                runBlocking(Dispatchers.Main) { Choreographer.getInstance() }
              }
          val handler = HandlerCompat.createAsync(Looper.getMainLooper())
          // Takes the interceptor element of AndroidUiDispatcher.Main and returns a context that
          // joins it with that dispatcher's own frame clock.
          val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
          dispatcher.plus(dispatcher.frameClock)
        }
        24,
        25 -> null
        // Indices 26–28 and the else branch throw the same way as 17–22.
        26 -> noLocalProvidedFor("LocalAutofillTree")
        27 -> noLocalProvidedFor("LocalClipboardManager")
        28 -> noLocalProvidedFor("LocalDensity")
        else -> noLocalProvidedFor("LocalFocusManager")
      }

  companion object {
    /**
     * Shared instances by index; indices 3, 6 and 12 have none and need a direct constructor call.
     */
    @JvmField val ColorDefault = CompositionLocalDefault(0)
    @JvmField val NullableDefault = CompositionLocalDefault(1)
    @JvmField val NullSlot = CompositionLocalDefault(2)
    @JvmField val ColorSchemeDefault = CompositionLocalDefault(4)
    @JvmField val ProviderDefault = CompositionLocalDefault(5)
    @JvmField val EmptyFallback = CompositionLocalDefault(7)
    @JvmField val OptionalDefault = CompositionLocalDefault(8)
    @JvmField val PathMeasureDefault = CompositionLocalDefault(9)
    @JvmField val ObjectDefault = CompositionLocalDefault(10)
    @JvmField val NullFallback = CompositionLocalDefault(11)
    @JvmField val MapDefault = CompositionLocalDefault(13)
    @JvmField val LayoutNodeDefault = CompositionLocalDefault(14)
    @JvmField val BooleanDefault = CompositionLocalDefault(15)
    @JvmField val FloatDefault = CompositionLocalDefault(16)
    @JvmField val LocalConfiguration = CompositionLocalDefault(17)
    @JvmField val LocalContext = CompositionLocalDefault(18)
    @JvmField val LocalImageVectorCache = CompositionLocalDefault(19)
    @JvmField val LocalLifecycleOwner = CompositionLocalDefault(20)
    @JvmField val LocalSavedStateRegistryOwner = CompositionLocalDefault(21)
    @JvmField val LocalView = CompositionLocalDefault(22)
    @JvmField val LocalMonotonicFrameClock = CompositionLocalDefault(23)
    @JvmField val OptionalSlot = CompositionLocalDefault(24)
    @JvmField val OptionalSlotTwo = CompositionLocalDefault(25)
    @JvmField val LocalAutofillTree = CompositionLocalDefault(26)
    @JvmField val LocalClipboardManager = CompositionLocalDefault(27)
    @JvmField val LocalDensity = CompositionLocalDefault(28)
    @JvmField val LocalFocusManager = CompositionLocalDefault(29)
  }
}

/** Default of a composition local that must be provided: reading it unprovided fails with its name. */
private fun noLocalProvidedFor(name: String): Nothing = error("CompositionLocal $name not present")
