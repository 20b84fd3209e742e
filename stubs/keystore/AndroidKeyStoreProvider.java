// Stand-in for the device's hardware-backed "AndroidKeyStore" JCA provider, which Robolectric lacks.
// Keys live in a static in-memory map (the "device") shared by all KeyStore instances; RSA key pairs
// are made by the JDK's SunRsaSign provider. Not registered by app code: tests and the run launcher
// call install().
package keystore;

import java.security.Provider;
import java.security.Security;

public final class AndroidKeyStoreProvider extends Provider {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "AndroidKeyStore";

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android keystore");
        put("KeyStore.AndroidKeyStore", AndroidKeyStoreSpi.class.getName());
        put("KeyPairGenerator.RSA", AndroidKeyPairGeneratorSpi.class.getName());
    }

    /** Adds the provider unless one named "AndroidKeyStore" is already present. Idempotent. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }
}
