/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, and produces a shortened hex
 * SHA-256 digest of a string. Each instance owns one Cipher plus a 32-byte key buffer and a
 * 16-byte IV buffer. Every crypt call overwrites these buffers from the caller's key and IV
 * strings, so concurrent calls on one instance share the same buffers and cipher.
 */
package com.solvovo.eventanalytics.sdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
    Cipher cipher;
    byte[] key;
    byte[] iv;

    public AesCipher()throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A 32-byte buffer means AES-256. A key string shorter than 32 UTF-8 bytes fills only the
        // front of the buffer, and the rest keeps whatever an earlier call wrote there.
        key = new byte[32];
        // The 16-byte IV matches the AES block size that CBC mode requires.
        iv = new byte[16];
    }

    /**
     * The full hex digest is always 64 characters. A len above 64 returns all of it; otherwise the
     * first len characters are returned. For example, len 8 gives the hex of the first 4 digest
     * bytes, and a negative len throws StringIndexOutOfBoundsException.
     */
    public static String sha256Hex(String message, int len) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(message.getBytes("UTF-8"));

        byte[] digestByte = digest.digest();

        StringBuffer digestHex = new StringBuffer();

        for(byte b : digestByte)
        {
            // %02x keeps the leading zero, so each byte adds exactly two characters (0x0a gives
            // "0a"). Negative bytes print as their unsigned value, for example -1 gives "ff".
            digestHex.append(String.format("%02x", b));
        }

        if(len > digestHex.toString().length()) return digestHex.toString();

        return digestHex.toString().substring(0, len);
    }

    /**
     * Copies at most 32 UTF-8 bytes of the key and 16 of the IV into the instance buffers, then
     * runs the cipher in the requested direction. Longer strings are cut short.
     */
    private String cryptWithMode(String msg, String key, CipherMode mode, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {
        String cryptedMsg      = "";
        int    keyLength       = key.getBytes("UTF-8").length;
        // The copy length is clamped to the buffer size. For example, a 40-byte key copies its
        // first 32 bytes, and a 20-byte key copies all 20.
        int    effectiveL      = key.getBytes("UTF-8").length > this.key.length ? this.key.length : keyLength;
        int    ivLength        = iv.getBytes("UTF-8").length;
        int    effectiveIvSize = iv.getBytes("UTF-8").length > this.iv.length   ? this.iv.length  : ivLength;

        System.arraycopy(key.getBytes("UTF-8"), 0, this.key, 0, effectiveL);
        System.arraycopy(iv.getBytes("UTF-8"), 0, this.iv, 0, effectiveIvSize);

        SecretKeySpec   secretKey   = new SecretKeySpec(this.key, "AES");
        IvParameterSpec ivParameter = new IvParameterSpec(this.iv);

        // encryption
        if(mode.equals(CipherMode.ENCRYPT))
        {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameter);
            // Base64.DEFAULT inserts line breaks into long output; decoding with the same flag
            // accepts them.
            cryptedMsg =  Base64.encodeToString(cipher.doFinal(msg.getBytes("UTF-8")), Base64.DEFAULT);
        }

        // decryption
        if(mode.equals(CipherMode.DECRYPT))
        {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameter);

            // Base64 text is ASCII, so the platform default charset gives the same bytes as UTF-8
            // here.
            byte[] decoded     = msg.getBytes();

            byte[] strByte     = Base64.decode(decoded, Base64.DEFAULT);
            // Throws BadPaddingException when the final block's padding check fails, for example
            // when the key or IV does not match the ones used to encrypt.
            byte[] originalStr = cipher.doFinal(strByte);

            // The plain bytes are turned into text with the platform default charset.
            cryptedMsg = new String(originalStr);
        }

        return cryptedMsg;
    }

    /**
     * The str argument is Base64 ciphertext. The keyStr and iv strings are clipped to 32 and 16
     * UTF-8 bytes before use.
     */
    public String decrypt(String str, String keyStr, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {
        return cryptWithMode(str, keyStr, CipherMode.DECRYPT, iv);
    }


}
