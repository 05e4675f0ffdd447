/*
 * Sends a byte array through the connection's socket output stream and wraps the outcome in a
 * BluetoothMessageResult. invoke builds a copy through create, which ignores its value argument
 * and reuses the stored connection and bytes, then runs invokeSuspend immediately.
 */
package bluetooth;

import java.io.IOException;
import java.io.OutputStream;

import app.connection.ui.ResultChecks;
import app.hub.ConnectStatus;
import core.UnitValue;
import coroutines.CoroutineContinuation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import functions.TwoArgFunction;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import suspending.SuspendBlock;

/** Writes the given bytes to the printer socket and reports the outcome. */
public final class WriteBytesCoroutine extends SuspendBlock implements TwoArgFunction {
   public final PrinterConnection this$0;
   public final byte[] $bytes;

   public WriteBytesCoroutine(PrinterConnection connection, byte[] bytes, CoroutineContinuation completion) {
      super(2, completion);
      this.$bytes = bytes;
      this.this$0 = connection;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultChecks.throwOnFailure(result);

      try {
         // The socket is read from the connection when this runs, not when the coroutine is built.
         OutputStream outputStream = this.this$0.socket.getOutputStream();
         byte[] bytes = this.$bytes;
         // The whole array is written in one call; an empty array writes nothing and still reports
         // success.
         outputStream.write(bytes);
         return new BluetoothMessageResult(ConnectStatus.SUCCESS, null);
      } catch (IOException exception) {
         FirebaseCrashlytics.getInstance().recordException(exception);
         return new BluetoothMessageResult(ConnectStatus.ERROR, exception);
      }
   }

   @Override
   public final CoroutineContinuation create(Object value, CoroutineContinuation completion) {
      WriteBytesCoroutine coroutine = new WriteBytesCoroutine(this.this$0, this.$bytes, completion);
      return (CoroutineContinuation)coroutine;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((WriteBytesCoroutine)this.create((CoroutineScope) scope, (CoroutineContinuation) completion)).invokeSuspend(UnitValue.INSTANCE);
   }
}
