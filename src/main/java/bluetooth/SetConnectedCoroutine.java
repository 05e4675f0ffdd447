/*
 * Writes a connection flag into the view model's UI state flow. create copies the flag into a
 * fresh coroutine, and invoke calls create and then runs invokeSuspend straight away with Unit.
 * invokeSuspend replaces the state with a copy that has the flag as its second field and keeps
 * every other field.
 */
package bluetooth;

import app.connection.ui.ResultChecks;
import kotlinx.coroutines.flow.MutableStateFlow;
import core.UnitValue;
import coroutines.CoroutineContinuation;
import functions.TwoArgFunction;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import suspending.SuspendBlock;

/** Stores the latest connection flag in the view model's UI state. */
public final class SetConnectedCoroutine extends SuspendBlock implements TwoArgFunction {
   /**
    * Flag for this run, set by create before invokeSuspend reads it.
    */
   public boolean Z$0;
   public final BluetoothViewModel this$0;

   public SetConnectedCoroutine(BluetoothViewModel viewModel, CoroutineContinuation completion) {
      super(2, completion);
      this.this$0 = viewModel;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultChecks.throwOnFailure(result);
      boolean connected = this.Z$0;

      MutableStateFlow uiState = this.this$0.uiState;
      Object current;
      // Retry until the state update wins the compare-and-set.
      do {
         // Each pass copies from the value just read, so if another writer changed the state in
         // between, compareAndSet fails on the stale snapshot and the loop reads again instead of
         // overwriting that change.
         current = uiState.getValue();
      } while(!uiState.compareAndSet(current, ((BluetoothViewModelState)current).copy(((BluetoothViewModelState)current).isEnabled(), connected, ((BluetoothViewModelState)current).isWebAppReady(), ((BluetoothViewModelState)current).getPairedDevices(), ((BluetoothViewModelState)current).getErrorMessage(), ((BluetoothViewModelState)current).getErrorCount())));

      return UnitValue.INSTANCE;
   }

   @Override
   public final CoroutineContinuation create(Object value, CoroutineContinuation completion) {
      SetConnectedCoroutine coroutine = new SetConnectedCoroutine(this.this$0, completion);
      coroutine.Z$0 = (Boolean)value;
      return (CoroutineContinuation)coroutine;
   }

   @Override
   public final Object invoke(Object value, Object completion) {
      // The cast from Object unboxes a Boolean, so a null value throws NullPointerException.
      boolean booleanValue = (boolean)value;
      return ((SetConnectedCoroutine)this.create(Boolean.valueOf(booleanValue), (CoroutineContinuation) completion)).invokeSuspend(UnitValue.INSTANCE);
   }
}
