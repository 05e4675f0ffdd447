/*
 * Records an error message in the view model's UI state. invoke builds a coroutine through create
 * that holds the message, then runs invokeSuspend at once. invokeSuspend swaps in a copy of the
 * state with the new message and the error count raised by one, and keeps all other fields.
 */
package bluetooth;

import app.connection.ui.ResultChecks;
import kotlinx.coroutines.flow.MutableStateFlow;
import core.UnitValue;
import coroutines.CoroutineContinuation;
import functions.TwoArgFunction;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import suspending.SuspendBlock;

/** Stores an error message in the UI state and bumps the error counter. */
public final class SetMessageCoroutine extends SuspendBlock implements TwoArgFunction {
   public Object L$0;
   public final BluetoothViewModel this$0;

   public SetMessageCoroutine(BluetoothViewModel viewModel, CoroutineContinuation completion) {
      super(2, completion);
      this.this$0 = viewModel;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultChecks.throwOnFailure(result);

      // The stored Object is cast to String here, so a value of any other type fails with
      // ClassCastException.
      String message = (String) L$0;

      MutableStateFlow uiState = this.this$0.uiState;
      Object current;
      // Retry until the state update wins the compare-and-set.
      do {
         // Raising the count makes the new state differ from the old one even when the same
         // message repeats, so the flow does not drop it as an equal value; for example, a count
         // of 2 becomes 3. At Integer.MAX_VALUE the addition wraps to a negative number.
         current = uiState.getValue();
      } while (!uiState.compareAndSet(current, ((BluetoothViewModelState) current).copy(((BluetoothViewModelState) current).isEnabled(), ((BluetoothViewModelState) current).isPairing(), ((BluetoothViewModelState) current).isWebAppReady(), ((BluetoothViewModelState) current).getPairedDevices(), message, ((BluetoothViewModelState) current).getErrorCount() + 1)));

      return UnitValue.INSTANCE;
   }

   @Override
   public final CoroutineContinuation create(Object value, CoroutineContinuation completion) {
      SetMessageCoroutine coroutine = new SetMessageCoroutine(this.this$0, completion);
      coroutine.L$0 = value;
      return (CoroutineContinuation)coroutine;
   }

   @Override
   public final Object invoke(Object message, Object completion) {
      return ((SetMessageCoroutine)this.create((String) message, (CoroutineContinuation) completion)).invokeSuspend(UnitValue.INSTANCE);
   }
}
