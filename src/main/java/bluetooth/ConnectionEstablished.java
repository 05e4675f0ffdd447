/*
 * Stateless marker event with one shared instance: every instance of the class compares equal, the
 * hash is a fixed constant that agrees with that equality, and toString returns a fixed label.
 */
package bluetooth;

/** Singleton event signalling that a Bluetooth connection has been established. */
public final class ConnectionEstablished implements ConnectionEvent {

    public static final ConnectionEstablished INSTANCE = new ConnectionEstablished();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            boolean result;
            // The type test alone decides equality because the class has no fields.
            if (other instanceof ConnectionEstablished) {
                ConnectionEstablished established = (ConnectionEstablished) other;
                result = true;
            } else {
                result = false;
            }

            return result;
        }
    }

    @Override
    public int hashCode() {
        return -1305532311;
    }

    @Override
    public String toString() {
        return "BluetoothConnectionEstablished";
    }
}
