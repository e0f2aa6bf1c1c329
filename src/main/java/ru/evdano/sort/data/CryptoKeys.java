/*
 * Holds the 16-byte key that AesCrypto uses for AES decryption; 16 bytes select AES-128.
 */
package ru.evdano.sort.data;

public class CryptoKeys {
    // 16-byte AES key (placeholder value)
    public static final byte[] encryptedKey = {
            (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0
    };
}
