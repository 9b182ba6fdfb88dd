/*
 * Encodes text as standard Base64 of its UTF-8 bytes, so "hi" becomes "aGk=".
 */
package ru.miradex.agat.esb.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Str {
    public static String toBase64(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
