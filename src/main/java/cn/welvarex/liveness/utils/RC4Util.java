/*
 * Decrypts byte arrays with RC4, keyed by the string AffineJNI.getPbkey() returns at class load;
 * decrypt builds a fresh RC4 per call, so each buffer starts at the beginning of the keystream.
 */
package cn.welvarex.liveness.utils;

import cn.welvarex.liveness.transformation.AffineJNI;

public class RC4Util {
    private static final String key=AffineJNI.getPbkey();  //密钥

    public static byte[] decrypt(byte[] buf){
        RC4 rc4 = new RC4(key.getBytes());
        return rc4.decrypt(buf);
    }

    static class RC4 {

        private final byte[] S = new byte[256];
        private final byte[] T = new byte[256];
        private final int keylen;

        public RC4(final byte[] key) {
            // An empty key is rejected here, which also keeps i % keylen below from dividing by
            // zero.
            if (key.length < 1 || key.length > 256) {
                throw new IllegalArgumentException(
                        "key must be between 1 and 256 bytes");
            } else {
                keylen = key.length;
                for (int i = 0; i < 256; i++) {
                    S[i] = (byte) i;
                    T[i] = key[i % keylen];
                }
                int j = 0;
                byte tmp;
                for (int i = 0; i < 256; i++) {
                    // Java bytes are signed, but masking with 0xFF keeps j within 0..255 as
                    // unsigned addition would.
                    j = (j + S[i] + T[i]) & 0xFF;
                    tmp = S[j];
                    S[j] = S[i];
                    S[i] = tmp;
                }
            }
        }

        public byte[] decrypt(final byte[] ciphertext) {
            return encrypt(ciphertext);
        }

        public byte[] encrypt(final byte[] plaintext) {
            final byte[] ciphertext = new byte[plaintext.length];
            int i = 0, j = 0, k, t;

            byte tmp;
            // Each byte advances the S permutation, so another call on the same instance continues
            // the keystream rather than restarting it; decryption is the same XOR, which is why
            // decrypt calls encrypt.
            for (int counter = 0; counter < plaintext.length; counter++) {
                i = (i + 1) & 0xFF;
                j = (j + S[i]) & 0xFF;
                tmp = S[j];
                S[j] = S[i];
                S[i] = tmp;
                t = (S[i] + S[j]) & 0xFF;
                k = S[t];
                ciphertext[counter] = (byte) (k ^ plaintext[counter]);
            }
            return ciphertext;
        }

    }

}
