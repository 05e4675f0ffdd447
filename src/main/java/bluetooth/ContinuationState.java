package bluetooth;

import coroutines.CoroutineContinuation;
import suspending.ContinuationBase;

/** Continuation used by {@code BluetoothViewModel.sendMessage}. */
public final class ContinuationState extends ContinuationBase {
   public BluetoothViewModel L$0;
   public Object result;
   public int label;
   public final BluetoothViewModel this$0;

   public ContinuationState(BluetoothViewModel viewModel, CoroutineContinuation completion) {
      super(completion);
      this.this$0 = viewModel;
   }

   @Override
   public final Object invokeSuspend(Object value) {
      // Stores the resumed value in result before re-entering sendMessage with this continuation
      // instead of a new message.
      this.result = value;
      // Flags the label so sendMessage treats this call as a resumption.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.sendMessage((String)null, this);
   }
}
