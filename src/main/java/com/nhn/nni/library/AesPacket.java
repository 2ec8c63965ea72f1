package com.nhn.nni.library;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session's packet cipher. A key from the key exchange is held as the new key until
 * setAesSecretKey(true) switches it in; until then bodies travel as they are. A body is
 * AES/CBC/PKCS5 with a random 16-byte IV in front.
 */
public class AesPacket {
    private static final AesPacket instance = new AesPacket();
    private static final SecureRandom random = new SecureRandom();

    private byte[] newSecretKey;
    private byte[] secretKey;

    public static AesPacket getInstance() {
        return instance;
    }

    public synchronized void setNewSecretKey(byte[] key) {
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new IllegalArgumentException("bad AES key length " + key.length);
        }
        newSecretKey = key;
    }

    /** true switches the new key in; false drops the session key, as when the session ends. */
    public synchronized void setAesSecretKey(boolean useNewKey) {
        secretKey = useNewKey ? newSecretKey : null;
        newSecretKey = null;
    }

    public synchronized byte[] encode(byte[] body) throws GeneralSecurityException {
        return secretKey == null ? body : encrypt(secretKey, body);
    }

    public synchronized byte[] decode(byte[] body) throws GeneralSecurityException {
        return secretKey == null ? body : decrypt(secretKey, body);
    }

    public static byte[] encrypt(byte[] key, byte[] body) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(body);
        byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return out;
    }

    public static byte[] decrypt(byte[] key, byte[] body) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(body, 0, 16));
        return cipher.doFinal(body, 16, body.length - 16);
    }
}
