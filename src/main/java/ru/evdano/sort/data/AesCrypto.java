/*
 * Decrypts AES ciphertext given as hex, using the key in CryptoKeys: decryptHex converts the hex
 * to bytes, decrypt runs the cipher, and the plain bytes are turned into a String.
 */
package ru.evdano.sort.data;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public static byte[] decrypt(byte[] ciphered) {
        SecretKeySpec secretKey = new SecretKeySpec(CryptoKeys.encryptedKey, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(ciphered);
        } catch (Exception error) {
            // Any cipher failure is logged to Crashlytics and the method returns null.
            FirebaseCrashlytics.getInstance().recordException(error);
        }

        return null;
    }

    public static byte[] hexToBytes(String hexCipher) {
        // Each hex pair becomes one byte, so "0aff" gives {10, -1}; an odd last digit is ignored.
        byte[] result = new byte[hexCipher.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int index = i * 2;
            int value = Integer.valueOf(hexCipher.substring(index, index + 2), 16);
            result[i] = (byte)value;
        }

        return result;
    }

    public static String decryptHex(String hexCipher) {
        return new String(AesCrypto.decrypt(hexToBytes(hexCipher)));
    }
}
