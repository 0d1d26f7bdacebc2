/*
 * Builds a request signature from a parameter map and an app key with two rounds of MD5; md5 turns
 * each digest into 32 lower-case hex characters. For example params {b="2", a="1", signature="x",
 * c=""} with key k give md5("a=1&b=2&" + md5("k")).
 */
package com.velritra.vivo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class VivoSignUtils {
    /**
     * Leaves out signature, signMethod and empty values, joins the rest sorted by key as k=v&k=v,
     * appends "&" and the MD5 of appKey, and returns the MD5 of that string (lower-case hex).
     */
    public static String getVivoSign(Map<String, String> params, String appKey) {
        // TreeMap orders keys by case-sensitive String order, so "B" sorts before "a".
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            if (key.equals("signature") || key.equals("signMethod") || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            sorted.put(key, entry.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // When filtering leaves nothing, the signed text is just "&" plus the key's hash.
        sb.append("&").append(md5(appKey));
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so each prints as exactly two digits,
                // e.g. 10 as 0a and -1 as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
