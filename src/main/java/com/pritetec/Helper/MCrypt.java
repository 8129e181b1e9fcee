package com.pritetec.Helper;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request payloads in the form PHP's mcrypt reads: AES in CBC mode with a 16-byte key
 * and IV, the text zero-padded to a multiple of 16 bytes.
 */
public class MCrypt {
    private static final String iv = "YOUR_IV_16_BYTES";
    private static final String SecretKey = "YOUR_KEY_16BYTES";
    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    private Cipher cipher;

    public MCrypt() {
        ivspec = new IvParameterSpec(iv.getBytes());
        keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(String text) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        return cipher.doFinal(padString(text));
    }

    // Zero padding, as mcrypt pads: the bytes grow to the next multiple of 16.
    private static byte[] padString(String source) throws Exception {
        byte[] src = source.getBytes("UTF-8");
        int padLength = (16 - src.length % 16) % 16;
        byte[] out = new byte[src.length + padLength];
        System.arraycopy(src, 0, out, 0, src.length);
        return out;
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) return null;
        StringBuilder str = new StringBuilder();
        for (byte b : data) {
            str.append(String.format("%02x", b & 0xff));
        }
        return str.toString();
    }
}
