package callbacks;

import functions.TwoArgFunction;

/** Told (connected, device) when a Bluetooth device connects or disconnects. */
public interface DeviceConnectionListener extends TwoArgFunction {
}
