/*
 * Checks that VivoSignUtils signs only non-empty parameters other than signature and signMethod,
 * joined in key order and ending with the md5 of the key.
 */
package com.velritra.vivo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

public class VivoSignUtilsTest {
    @Test
    public void signsSortedNonEmptyParamsWithTheKeysMd5() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("productName", "金币");
        params.put("orderAmount", "100");
        params.put("appId", "1001");
        params.put("cpOrderNumber", "A1");
        // An empty extInfo, signature and signMethod are all left out of the signed string, as the
        // expected digest shows.
        params.put("extInfo", "");
        params.put("signature", "old");
        params.put("signMethod", "MD5");
        // md5("appId=1001&cpOrderNumber=A1&orderAmount=100&productName=金币&" + md5("key")), md5("key") = 3c6e0b8a...
        assertEquals("7709db8875c76bb86b851a5ff6f6585a", VivoSignUtils.getVivoSign(params, "key"));
        // Removing a parameter changes the digest.
        params.remove("productName");
        assertEquals("2c2ed076d1098760336df8a7d2d11219", VivoSignUtils.getVivoSign(params, "key"));
    }
}
