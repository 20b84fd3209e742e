// Stand-in for the device's hardware-backed "AndroidKeyStore" KeyStore (Robolectric lacks it):
// entries live in a static in-memory map shared by all instances, lost when the JVM exits.
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes go to the static ENTRIES map. AndroidKeyPairGeneratorSpi and engineSetKeyEntry
 * fill that map, so each alias holds exactly one private key and one certificate.
 */
public final class AndroidKeyStoreSpi extends KeyStoreSpi {

    static final class Entry {
        final PrivateKey privateKey;
        final Certificate certificate;
        final Date created = new Date();

        Entry(PrivateKey privateKey, Certificate certificate) {
            this.privateKey = privateKey;
            this.certificate = certificate;
        }
    }

    /** The "device": shared by every KeyStore instance. */
    static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    @Override
    public Key engineGetKey(String alias, char[] password) {
        Entry e = ENTRIES.get(alias);
        return e == null ? null : e.privateKey;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Entry e = ENTRIES.get(alias);
        return e == null ? null : new Certificate[] {e.certificate};
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Entry e = ENTRIES.get(alias);
        return e == null ? null : e.certificate;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        Entry e = ENTRIES.get(alias);
        return e == null ? null : new Date(e.created.getTime());
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
            throw new UnsupportedOperationException("Only private keys with a certificate can be stored");
        }
        ENTRIES.put(alias, new Entry((PrivateKey) key, chain[0]));
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        // Trusted certificate entries are refused here, though the device keystore stores them, so
        // engineIsCertificateEntry is always false.
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(String alias) {
        ENTRIES.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return ENTRIES.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
            if (e.getValue().certificate.equals(cert)) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        if (stream != null) {
            throw new IllegalArgumentException("AndroidKeyStore takes no input stream");
        }
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) {
        if (param != null) {
            throw new IllegalArgumentException("AndroidKeyStore takes no LoadStoreParameter");
        }
    }
}
