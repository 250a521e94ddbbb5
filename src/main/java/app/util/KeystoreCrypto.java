package app.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import app.prefs.AppPrefs;
import app.settings.CloudReporter;

/** Encrypts and decrypts strings with a keystore key */
public class KeystoreCrypto {
    /** To access the app preferences */
    public static AppPrefs prefs = AppPrefs.instance;

    /** Marks a value whose first encrypted block is random and dropped by decrypt; values stored earlier have none */
    public static final String RANDOM_FIRST_BLOCK = "*";

    /** Creates an AES key using the Android keystore */
    public static void createAesKey() {
        // Failures are only printed and reported, so callers get no signal and later lookups of
        // this alias find no key.
        try {
            KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Alias, CBC block mode and PKCS7 padding must match the lookup and the
            // "AES/CBC/PKCS7Padding" transformation in createCipher.
            KeyGenParameterSpec kp = new KeyGenParameterSpec.Builder(
                    "JOSmartphone_alias", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setCertificateSubject(new X500Principal("CN=JOSmartphone_alias"))
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setRandomizedEncryptionRequired(false)     // false = allows the IV to be supplied when the cipher is initialised
                    .build();
            // The spec must be applied before generateKey; the key material stays inside the
            // keystore.
            kg.init(kp);
            kg.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
        }
    }

    /** Encrypts the string and returns it Base64 encoded, or null on error */
    public static String encrypt(String plainText) {
        String result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            CipherOutputStream cos = new CipherOutputStream(baos, cipher);
            // A random first block makes the blocks after it differ for equal values, though the
            // saved IV is the same for all of them.
            byte[] firstBlock = new byte[16];
            new SecureRandom().nextBytes(firstBlock);
            cos.write(firstBlock);
            // UTF-8 here must match the charset decrypt uses.
            cos.write(plainText.getBytes("UTF-8"));
            // close() writes the final padded block; without it the last block is lost. Example:
            // 20 plaintext bytes and the first block become 48 ciphertext bytes, 64 Base64 characters.
            cos.close();
            // NO_WRAP keeps the result on one line; decrypt decodes with the same flag.
            result = RANDOM_FIRST_BLOCK + Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
        }

        return result;
    }

    /** Decrypts the Base64 encoded string using the IV saved in the preferences, or returns null on error */
    public static String decrypt(String encryptedData) {
        String result = null;
        try {
            // Input must come from encrypt with the same key and saved IV.
            boolean randomFirstBlock = encryptedData.startsWith(RANDOM_FIRST_BLOCK);
            CipherInputStream cins = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(encryptedData.substring(randomFirstBlock ? 1 : 0), Base64.NO_WRAP)),
                    createCipher(Cipher.DECRYPT_MODE));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int nextByte;
            // Padding is removed only once the stream reaches its end.
            while ((nextByte = cins.read()) != -1) {
                baos.write(nextByte);
            }
            baos.close();
            // Any IOException leaves result null instead of throwing.
            byte[] plain = baos.toByteArray();
            int start = randomFirstBlock ? 16 : 0;
            result = new String(plain, start, plain.length - start, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
        }

        return result;
    }

    /** parameter should be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE */
    public static Cipher createCipher(int mode) {
        Cipher result = null;
        try {
            // The transformation must match the block mode and padding the key was generated with,
            // or init rejects the key.
            result = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKey secretKey = null;
            // Load the key from the key store
            try {
                KeyStore keyStore;
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The Android keystore must be loaded before any lookup.
                keyStore.load(null);
                // Keystore keys take no password; getKey returns null if the alias was never
                // generated.
                secretKey = (SecretKey)keyStore.getKey("JOSmartphone_alias", null);
            } catch (KeyStoreException | UnrecoverableKeyException | IOException | CertificateException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                CloudReporter.reportException(e);
            }

            // Initialise the cipher with the key and the IV saved in the preferences
            byte[] iv = Base64.decode((String)prefs.getPref("2", ""), Base64.DEFAULT);
            result.init(mode, secretKey, new IvParameterSpec(iv));
        } catch (Exception e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
        }

        // Every exception above is reported and the cipher returned as it stands, possibly null.
        return result;
    }
}
