/*
 * Adapts a Kotlin function to a LiveData Observer and forwards every change to it; equality and
 * hash code follow the wrapped function, so wrappers around the same function compare equal.
 */
package app.hub

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverWrapper(
  val kind: Int,
  val callback: (p: Any?) -> Unit,
) : Observer<Any?>, FunctionAdapter {

  override fun onChanged(t: Any?) {
    callback(t)
  }

  override fun getFunctionDelegate(): Function<*> = callback

  override fun equals(obj: Any?): Boolean {
    return obj is Observer<*> && obj is FunctionAdapter && callback == obj.functionDelegate
  }

  override fun hashCode(): Int = this.callback.hashCode()
}
