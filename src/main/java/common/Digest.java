/*
 * Hashes the UTF-8 bytes of the text with MessageDigest and writes each byte as two lowercase hex
 * digits.
 */
package common;

import java.security.MessageDigest;

/**
 * MD5 of a text, as 32 hex characters.
 */
public class Digest {

    public static String hash(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0–255, so -1 prints as ff, and %02x
                // pads 0x0a to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
