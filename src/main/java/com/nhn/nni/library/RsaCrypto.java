package com.nhn.nni.library;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * The client's RSA key pair for the session key exchange: the public key goes to the server as
 * modulus and exponent, and the server's answer, the AES key encrypted with RSA/PKCS1 and written
 * as a number, is decrypted here.
 */
public class RsaCrypto {
    private static RsaCrypto instance;

    private final KeyPair keyPair;

    private RsaCrypto() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
    }

    public static synchronized RsaCrypto getInstance() {
        if (instance == null) {
            try {
                instance = new RsaCrypto();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public RSAPublicKey getPublicKey() {
        return (RSAPublicKey) keyPair.getPublic();
    }

    public byte[] decrypt(String key, int radix) throws GeneralSecurityException {
        byte[] number = new BigInteger(key, radix).toByteArray();
        // The number drops the block's leading zero bytes and may carry a sign byte in front;
        // the cipher takes exactly the modulus's length.
        byte[] sealed = new byte[(getPublicKey().getModulus().bitLength() + 7) / 8];
        int length = Math.min(number.length, sealed.length);
        System.arraycopy(number, number.length - length, sealed, sealed.length - length, length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return cipher.doFinal(sealed);
    }
}
