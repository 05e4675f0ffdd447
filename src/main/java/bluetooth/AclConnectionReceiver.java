/*
 * Turns Bluetooth ACL link broadcasts into callback calls: onReceive pulls the device extra and
 * the action from the intent, then passes true with the device for a connect action or false with
 * the device for a disconnect action. A null intent, a missing action, any other action or a
 * missing device produces no call.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import callbacks.DeviceConnectionListener;
import functions.TwoArgFunction;

/** Forwards ACL connect and disconnect broadcasts to a callback as (connected, device). */
public final class AclConnectionReceiver extends BroadcastReceiver {
   /**
    * Holds the listener given to the constructor, which must therefore be a two-argument function;
    * it receives a boxed Boolean first and the device second.
    */
   public final TwoArgFunction callback;

   public AclConnectionReceiver(DeviceConnectionListener listener) {
      this.callback = listener;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = null;
      Object extra = null;
      Boolean flag;
      // On API 33 and above the device extra is read through a version-specific helper.
      if (Build.VERSION.SDK_INT >= 33) {
         if (intent != null) {
            extra = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
         }
      } else {
         if (intent != null) {
            extra = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
         }
      }

      BluetoothDevice device = (BluetoothDevice)extra;
      if (intent != null) {
         action = intent.getAction();
      }

      if (action != null) {
         // The hash switch only narrows the candidates, and equals then confirms the exact action
         // string, so another action with the same hash falls through without a call.
         switch(action.hashCode()) {
         case -301431627:
            if (action.equals("android.bluetooth.device.action.ACL_CONNECTED") && device != null) {
               flag = true;
               this.callback.invoke(flag, device);
               return;
            }
            break;
         case 1821585647:
            if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED") && device != null) {
               flag = false;
               this.callback.invoke(flag, device);
               return;
            }
         }
      }

   }
}
