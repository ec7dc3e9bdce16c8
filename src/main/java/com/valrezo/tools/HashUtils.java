/*
 * Hex-encodes message digests of strings, optionally prefixed with a shared salt, and converts hex
 * back to bytes. Each hex method hashes the string's platform-default-charset bytes through its
 * bytes partner, then upper-cases the result of toHex. The salted variants only prepend salt
 * first. salt is a public mutable static, so changing it affects every later salted hash.
 */
package com.valrezo.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class HashUtils {
    public static String salt = "";
    
    public static String hashWithSalt(String sourceString) throws NoSuchAlgorithmException {
        sourceString = salt + sourceString;
        return digestDefaultHex(sourceString);
    }
    
    public static String digestDefaultHex(String sourceString) throws NoSuchAlgorithmException {
        String retVal = null;
        byte[] hash = digestDefaultBytes(sourceString);
        
        try {
            retVal = HashUtils.toHex(hash).toUpperCase(Locale.US);
        } catch (Exception e1) {
            Logger.logException(e1);
        }
        
        return retVal;        
    }
    
    public static String hashSha512WithSalt(String sourceString) throws NoSuchAlgorithmException {
        sourceString = salt + sourceString;
        return digestSha512Hex(sourceString);
    }
    
    public static String digestSha512Hex(String sourceString) throws NoSuchAlgorithmException {
        String retVal = null;
        byte[] hash = digestSha512Bytes(sourceString);
        
        try {
            retVal = HashUtils.toHex(hash).toUpperCase(Locale.US);
        } catch (Exception e1) {
            Logger.logException(e1);
        }
        
        return retVal;        
    }
    
    /**
     * Adding 0x100 forces three hex digits, and substring(1) keeps a zero-padded pair. Byte 0x0A
     * gives 0x10A, "10a", then "0a"; byte -1 masks to 255, giving "1ff" then "ff".
     */
    public static String toHex(byte[] array) {
        String retVal = "";
        for (int i = 0; i < array.length; ++i ) {
            retVal += Integer.toString( ( array[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return retVal;
    }
    
    public static byte[] digestDefaultBytes(String sourceString) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("");
        byte[] bytes = sourceString.getBytes();
        md.update(bytes, 0, bytes.length);
        byte[] hash = md.digest();
        return hash;
    }
    
    public static byte[] digestSha512Bytes(String sourceString) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("SHA-512");
        byte[] bytes = sourceString.getBytes();
        md.update(bytes, 0, bytes.length);
        byte[] hash = md.digest();
        return hash;
    }
    
    
    /**
     * Expects an even-length string; each pair becomes one byte, high nibble first, e.g. "0A"
     * gives 10. An odd length throws StringIndexOutOfBoundsException at the last pair, and a
     * non-hex character adds Character.digit's -1 into that byte.
     */
    public static byte[] hexToBytes(String hex) {
    int len = hex.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
        data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                             + Character.digit(hex.charAt(i+1), 16));
    }
    return data;
}
}
