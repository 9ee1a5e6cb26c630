package host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The device's part of VpnService.Builder, which Robolectric lacks: it checks the numeric
 * addresses it is given and establishes the tunnel as a file descriptor.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder builder;

    private static void checkNumeric(String address) {
        if (address == null || !address.matches("[0-9a-fA-F:.]+")) {
            throw new IllegalArgumentException("Bad address: " + address);
        }
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        checkNumeric(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        checkNumeric(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        checkNumeric(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        return builder;
    }

    /** As on a device, null while the app is not prepared (the user has not consented). */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        File tunnel = File.createTempFile("tun", null);
        tunnel.deleteOnExit();
        try {
            return ParcelFileDescriptor.open(tunnel, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
