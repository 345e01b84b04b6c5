/*
 * Implements the RC4 stream cipher. The key schedule mixes a 256-entry permutation with the key
 * bytes, and the same keystream XOR serves both directions, so each decry method simply calls
 * RC4Base again.
 */
package com.lorravel.sdk.rc4;

public class RC4 {

    // 加密字节数组
    public static byte[] encry_RC4_byte(byte[] data, String key) {
        return RC4Base(data, key);
    }

    // 加密后转成十六进制字符串（不含'='）
    public static String encry_RC4_string(byte[] data, String key) {
        byte[] b = RC4Base(data, key);
        StringBuilder sb = new StringBuilder();
        for (byte one : b) {
            // & 0xff turns a negative byte into the range 0..255, e.g. -1 becomes "ff".
            sb.append(String.format("%02x", one & 0xff));
        }
        return sb.toString();
    }

    public static byte[] decry_RC4(byte[] data, String key) {
        return RC4Base(data, key);
    }

    // 解密encry_RC4_string的结果
    public static String decry_RC4(String data, String key) {
        // Two hex characters make each byte, e.g. "0aff" gives 0x0a and 0xff; an odd trailing
        // character is dropped, and non-hex text throws NumberFormatException.
        byte[] b = new byte[data.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(RC4Base(b, key));
    }

    private static byte[] RC4Base(byte[] input, String mKkey) {
        // Key bytes use the platform default charset; the key must have at least one byte, because
        // its length is the modulus below.
        byte[] key = mKkey.getBytes();
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] result = new byte[input.length];
        int x = 0;
        int y = 0;
        for (int k = 0; k < input.length; k++) {
            x = (x + 1) & 0xff;
            y = (y + s[x]) & 0xff;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            result[k] = (byte) (input[k] ^ s[(s[x] + s[y]) & 0xff]);
        }
        return result;
    }
}
