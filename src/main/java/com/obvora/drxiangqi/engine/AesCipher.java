package com.obvora.drxiangqi.engine;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with an MD5-derived key
 */
public class AesCipher {
    // Encrypts the text with AES under the MD5 of the password, returned as hex
    public static String encrypt(String password, String plainText) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] key = md5Key(password.getBytes());
        return toHex(aesEncrypt(key, plainText.getBytes()));
    }

    // Converts bytes to an uppercase hexadecimal string
    public static String toHex(byte[] bytes) {
        String result;
        if (bytes == null) {
            result = "";
        } else {
            StringBuffer buffer = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                appendHex(buffer, bytes[i]);
            }
            result = buffer.toString();
        }
        return result;
    }

    // Appends a byte as 2 hex digits to the buffer
    private static void appendHex(StringBuffer buffer, byte b) {
        buffer.append("0123456789ABCDEF".charAt(b >> 4 & 15)).append("0123456789ABCDEF".charAt(b & 15));
    }

    // Converts a hexadecimal string back to bytes
    public static byte[] fromHex(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return data;
    }

    // Applies AES encryption to data based on specific key
    private static byte[] aesEncrypt(byte[] key, byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec lKeySpec = new SecretKeySpec(key, "AES");
        Cipher lCipher = Cipher.getInstance("AES");
        lCipher.init(Cipher.ENCRYPT_MODE, lKeySpec);
        return lCipher.doFinal(data);
    }

    // Decrypts a string using a password, using MD5 key generation and AES algorithm.
    public static String decrypt(String password, String ciphertext) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] key = md5Key(password.getBytes());
        return new String(aesDecrypt(key, fromHex(ciphertext)));
    }

    // Generates a secret AES key from password bytes with MD5 hash
    private static byte[] md5Key(byte[] password) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(password);
        return new SecretKeySpec(digest, "AES").getEncoded();
    }

    // Decrypts data using AES algorithm with the provided AES secret key
    private static byte[] aesDecrypt(byte[] key, byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec lKeySpec = new SecretKeySpec(key, "AES");
        Cipher lCipher = Cipher.getInstance("AES");
        lCipher.init(Cipher.DECRYPT_MODE, lKeySpec);
        return lCipher.doFinal(data);
    }
}
