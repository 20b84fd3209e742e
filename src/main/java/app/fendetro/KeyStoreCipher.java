/*
 * Provides hybrid encryption backed by the Android keystore. encrypt makes a fresh AES key for
 * each message and wraps it with an RSA key pair kept under an alias. decrypt unwraps that key
 * with the matching private key. Both use the Base64 format iv]wrappedKey]cipherText, so decrypt
 * only reads strings that encrypt produced with the same alias. hasKeyAlias decides whether
 * encrypt reuses or creates the key pair. decodeChain is separate: it peels nested Base64 and
 * token replacements using the TokenStage classes.
 */
package app.fendetro;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class KeyStoreCipher {

    public String tag = "TAG_AZKEYGENERATOR";

    /**
     * Reverses encrypt: splits the three fields, unwraps the AES key with the private key under
     * keyAlias, then decrypts the text. Any failure is printed and gives null, for example a
     * missing alias, fewer than three fields or bad padding.
     */
    public String decrypt(String keyAlias, String text) {
        try {
            // Format: iv]wrappedKey]cipherText
            String[] arrEnc = text.split("\\]");
            String strIv = arrEnc[0];
            String encryptedKey = arrEnc[1];
            String cipherText = arrEnc[2];

            byte[] iv = Base64.decode(strIv, Base64.DEFAULT);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

            // Loading with null is required before the AndroidKeyStore can be queried.
            keyStore.load(null);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, null);

            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.UNWRAP_MODE, privateKey);

            // Unwrapping gives back the message's AES key, and it must use the same RSA padding
            // that encrypt used to wrap it.
            SecretKey aesKey = (SecretKey) rsaCipher.unwrap(Base64.decode(encryptedKey, Base64.DEFAULT), "AES", Cipher.SECRET_KEY);

            Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, aesKey, ivParameterSpec);
            byte[] cipherBytes = decryptCipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));

            return new String(cipherBytes, StandardCharsets.UTF_8);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * A fresh 256-bit AES key and random IV encrypt the text, and the AES key is then wrapped with
     * the RSA public key under keyAlias, generated there on first use. Returns
     * iv]wrappedKey]cipherText in Base64, or null on failure.
     */
    public String encrypt(String keyAlias, String text) {//encrypt
        String cipherText = "";
        String encryptedKeyB64 = "";

        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // The key is 256 bits, and the IV below is 16 bytes because CBC needs exactly one AES
            // block.
            keyGen.init(256);
            SecretKey secretKey = keyGen.generateKey();


            SecureRandom secureRandom = new SecureRandom();
            byte[] iv = new byte[16];
            secureRandom.nextBytes(iv);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            //encrypt the message
            Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            byte[] cipherTextBytes = encryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT may insert line breaks, but ']' is outside the Base64 alphabet, so
            // splitting on it recovers the three fields.
            cipherText = Base64.encodeToString(cipherTextBytes, Base64.DEFAULT);

            String strIv = Base64.encodeToString(iv, Base64.DEFAULT);
            PublicKey publicKey = null;

            // Below API 23 no RSA wrapping happens, so the middle field stays empty and the result
            // is iv]]cipherText.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An alias that already holds a key pair keeps it, so what it encrypted earlier
                // can still be decrypted.
                if (hasKeyAlias(keyAlias)) {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    publicKey = keyStore.getCertificate(keyAlias).getPublicKey();
                } else {
                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                    // The pair allows both encrypting and decrypting with PKCS1 padding, which
                    // matches the RSA/ECB/PKCS1Padding cipher used to wrap and unwrap.
                    KeyGenParameterSpec kpGenParamSpec = KeySpecBuilders.createBuilder(keyAlias,KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT).setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build();

                    keyPairGenerator.initialize(kpGenParamSpec);
                    KeyPair keyPair = keyPairGenerator.generateKeyPair();
                    publicKey = keyPair.getPublic();
                }

                //encrypts the secret key using the public key
                Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsaCipher.init(Cipher.WRAP_MODE, publicKey);

                byte[] encryptedKey = rsaCipher.wrap(secretKey);
                encryptedKeyB64 = Base64.encodeToString(encryptedKey, Base64.DEFAULT);

            }
            return (strIv + "]" + encryptedKeyB64 + "]" + cipherText);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Runs two rounds, each a Base64 decode followed by the six token replacements in order, then
     * does a final Base64 decode, so the input carries three Base64 layers.
     */
    public String decodeChain(String str) {
        String tmp = "";

        for (int k = 0; k <= 1; k++) {
            tmp = new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
            tmp = new TokenStage1().replaceToken(tmp);
            tmp = new TokenStage2().replaceToken(tmp);
            tmp = new TokenStage3().replaceToken(tmp);
            tmp = new TokenStage4().replaceToken(tmp);
            tmp = new TokenStage5().replaceToken(tmp);
            // Stage 6's token contains '+', which stage 5 can produce, so swapping these two steps
            // can change the output.
            tmp = new TokenStage6().replaceToken(tmp);
            str = tmp;
        }

        return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);

    }

    /**
     * True only when the alias exists and has a certificate, which encrypt needs in order to read
     * the public key; any keystore error gives false.
     */
    public boolean hasKeyAlias(String alias) {
        boolean retVal = false;

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (keyStore.containsAlias(alias) && keyStore.getCertificate(alias) != null) {
                retVal = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }
}
