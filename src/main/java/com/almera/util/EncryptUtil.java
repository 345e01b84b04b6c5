package com.almera.util;

import com.lorravel.sdk.base64.SkyBase64;

public class EncryptUtil {

    /**
     * Base64 of the text's bytes, on one line.
     */
    public static String encryptBASE64(String data) {
        return SkyBase64.encode(data);
    }
}
