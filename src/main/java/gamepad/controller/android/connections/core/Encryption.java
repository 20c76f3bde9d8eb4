package gamepad.controller.android.connections.core;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the 16-byte key that the app and the PC server share; the cipher text travels as
 * Base64 text.
 */
public class Encryption {

    private static final String CIPHER = "AES/ECB/PKCS5Padding";
    private final SecretKeySpec key =
            new SecretKeySpec("GamepadCtrl-Key1".getBytes(StandardCharsets.UTF_8), "AES");

    public String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null for text that is not Base64 or was not encrypted with the key.
     */
    public String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

}
