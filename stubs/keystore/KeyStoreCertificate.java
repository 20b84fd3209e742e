// Stand-in for the self-signed certificate the device keystore attaches to a generated key pair
// (Robolectric lacks the keystore): it only holds the public key; nothing is signed.
package keystore;

import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Arrays;

public final class KeyStoreCertificate extends Certificate {
    private static final long serialVersionUID = 1L;

    private final PublicKey publicKey;

    public KeyStoreCertificate(PublicKey publicKey) {
        super("AndroidKeyStore");
        this.publicKey = publicKey;
    }

    @Override
    public byte[] getEncoded() {
        return publicKey.getEncoded();
    }

    /** Checks only that key is this certificate's public key. */
    @Override
    public void verify(PublicKey key) throws InvalidKeyException {
        if (key == null || !Arrays.equals(key.getEncoded(), publicKey.getEncoded())) {
            throw new InvalidKeyException("Key does not match this certificate");
        }
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws InvalidKeyException {
        verify(key);
    }

    @Override
    public PublicKey getPublicKey() {
        return publicKey;
    }

    @Override
    public String toString() {
        return "KeyStoreCertificate[" + publicKey.getAlgorithm() + " public key, not signed]";
    }
}
