/*
 * Compresses and decompresses byte arrays in the zlib format with java.util.zip, draining output
 * through a 1024-byte buffer until the stream reports finished.
 */
package com.lorravel.sdk.zip;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Zip {

    // zlib压缩
    public static byte[] compressData(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // This is only the initial capacity; the stream grows as needed, and empty input still
        // yields the zlib header and checksum.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            bos.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return bos.toByteArray();
    }

    // zlib解压
    public static byte[] decompressData(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            // Without this check, truncated input would loop forever, because inflate keeps
            // returning 0 and finished never turns true.
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("incomplete zlib data");
            }
            bos.write(buf, 0, n);
        }
        inflater.end();
        return bos.toByteArray();
    }
}
