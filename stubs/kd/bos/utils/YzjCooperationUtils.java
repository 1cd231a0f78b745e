// Stand-in for the platform's YzjCooperationUtils: encrypts the share ticket with the tenant's key (AES, the key's SHA-256 digest), and has no thumbnail.
package kd.bos.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class YzjCooperationUtils {
    public static String getThumbData() {
        return "";
    }

    public static String getYzjTicketKey(String content, String key) throws Exception {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("The tenant has no key.");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }
}
