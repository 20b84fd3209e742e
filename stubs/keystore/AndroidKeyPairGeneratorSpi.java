// Stand-in for the device's hardware-backed "AndroidKeyStore" RSA KeyPairGenerator (Robolectric lacks
// it). initialize() takes any AlgorithmParameterSpec with a getKeystoreAlias() method (normally
// android.security.keystore.KeyGenParameterSpec, read by reflection to avoid class-loader issues);
// generateKeyPair() makes a 2048-bit RSA pair with the JDK and stores it under that alias.
package keystore;

import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Only the spec's alias is read, and its other settings, key size included, are ignored, whereas
 * the device keystore applies them.
 */
public final class AndroidKeyPairGeneratorSpi extends KeyPairGeneratorSpi {
    private String alias;
    private SecureRandom random;

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new InvalidParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (params == null) {
            throw new InvalidAlgorithmParameterException("KeyGenParameterSpec is required");
        }
        Object value;
        try {
            Method m = params.getClass().getMethod("getKeystoreAlias");
            value = m.invoke(params);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new InvalidAlgorithmParameterException(
                    "Unsupported spec (no getKeystoreAlias()): " + params.getClass().getName(), e);
        }
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new InvalidAlgorithmParameterException("Spec has no keystore alias");
        }
        this.alias = (String) value;
        this.random = random;
    }

    @Override
    public KeyPair generateKeyPair() {
        if (alias == null) {
            throw new IllegalStateException("Not initialized with a KeyGenParameterSpec");
        }
        KeyPair pair;
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            if (random != null) {
                gen.initialize(2048, random);
            } else {
                gen.initialize(2048);
            }
            pair = gen.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("RSA key generation failed", e);
        }
        // These JDK keys keep their encoded form, unlike device keystore private keys, whose
        // getEncoded gives null.
        AndroidKeyStoreSpi.ENTRIES.put(alias, new AndroidKeyStoreSpi.Entry(
                pair.getPrivate(), new KeyStoreCertificate(pair.getPublic())));
        return pair;
    }
}
