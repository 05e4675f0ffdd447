/*
 * Reacts to a failed printer connection by closing and dropping the session socket, publishing the
 * error text and logging an analytics event. invoke takes a flow collector, a throwable and a
 * continuation, stores the throwable in a fresh handler and runs invokeSuspend at once, so the
 * cleanup finishes before invoke returns.
 */
package bluetooth;

import android.bluetooth.BluetoothSocket;

import app.connection.ui.ResultChecks;
import kotlinx.coroutines.flow.FlowCollector;
import core.UnitValue;
import coroutines.CoroutineContinuation;
import functions.ThreeArgFunction;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import suspending.SuspendBlock;

/** Handles a failed printer connection: closes the socket, shows the error and logs an event. */
public final class ConnectErrorHandler extends SuspendBlock implements ThreeArgFunction {
   public Throwable L$0;
   public final BluetoothViewModel this$0;

   public ConnectErrorHandler(BluetoothViewModel viewModel, CoroutineContinuation completion) {
      super(3, completion);
      this.this$0 = viewModel;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         ResultChecks.throwOnFailure(result);
         Throwable error = this.L$0;
         // The controller is cast to PrinterSession, so any other controller type fails here with
         // a ClassCastException, which the catch rethrows.
         PrinterSession session = (PrinterSession)this.this$0.bluetoothController;
         BluetoothSocket socket = session.socket;
         if (socket != null) {
            socket.close();
         }

         // Cleared after the close so the session keeps no reference to the closed socket; a null
         // socket skips the close but is still cleared.
         session.socket = null;
         // getMessage can return null, and that null is then passed on as the message.
         this.this$0.updateErrorMessage(error.getMessage());
         this.this$0.getAnalyticsService().logEvent("bluetooth_printer_connect_error", null);
         return UnitValue.INSTANCE;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final Object invoke(Object collector, Object error, Object completion) {
      FlowCollector sink = (FlowCollector) collector;
      Throwable cause = (Throwable) error;
      CoroutineContinuation continuation = (CoroutineContinuation) completion;
      ConnectErrorHandler handler = new ConnectErrorHandler(this.this$0, continuation);
      handler.L$0 = cause;
      Object unit = UnitValue.INSTANCE;
      handler.invokeSuspend(unit);
      return unit;
   }

   // Rethrows checked exceptions (such as IOException from close) without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
