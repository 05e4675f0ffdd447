package uk.co.alnolia.colleaguehub;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The host's part for tests and the start: what the device would report. */
public final class Host {
    private Host() {}

    /**
     * Reports Robolectric's default network as Wi-Fi with validated internet access to the default
     * network callbacks registered so far (a real device does so for every app).
     */
    public static void validatedNetwork() {
        ConnectivityManager connectivity =
                ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Posts onAvailable and onCapabilitiesChanged to the callbacks of the active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
