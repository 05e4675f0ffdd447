/*
 * Merges a device list and two flags into a copy of a given UI state and returns that copy without
 * publishing it. invoke unpacks its four values into the fields of a new coroutine and runs
 * invokeSuspend immediately, so the result is ready before invoke returns.
 */
package bluetooth;

import java.util.List;

import app.connection.ui.ResultChecks;
import core.UnitValue;
import coroutines.CoroutineContinuation;
import functions.FiveArgFunction;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import suspending.SuspendBlock;

/** Combines the device list, two flags and the current state into a new UI state. */
public final class UpdateStateCoroutine extends SuspendBlock implements FiveArgFunction {
   public List L$0;
   public boolean Z$0;
   public boolean Z$1;
   public BluetoothViewModelState L$1;

   public UpdateStateCoroutine(CoroutineContinuation completion) {
      super(5, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultChecks.throwOnFailure(result);
      List devices = this.L$0;
      boolean firstFlag = this.Z$0;
      boolean secondFlag = this.Z$1;
      BluetoothViewModelState state = this.L$1;
      // The first flag replaces the first copy argument, the second flag the third, and the list
      // the fourth; the second argument, the message and the count come from the passed state
      // unchanged.
      return state.copy(firstFlag, state.isPairing(), secondFlag, devices, state.getErrorMessage(), state.getErrorCount());
   }

   @Override
   public final Object invoke(Object devices, Object firstFlag, Object secondFlag, Object state, Object completion) {
      List list = (List) devices;
      // These casts unbox, so a null flag throws NullPointerException.
      boolean firstValue = (Boolean) firstFlag;
      boolean secondValue = (Boolean) secondFlag;
      BluetoothViewModelState currentState = (BluetoothViewModelState) state;
      UpdateStateCoroutine coroutine = new UpdateStateCoroutine((CoroutineContinuation) completion);
      coroutine.L$0 = list;
      coroutine.Z$0 = firstValue;
      coroutine.Z$1 = secondValue;
      coroutine.L$1 = currentState;
      Object updated = coroutine.invokeSuspend(UnitValue.INSTANCE);
      return updated;
   }
}
