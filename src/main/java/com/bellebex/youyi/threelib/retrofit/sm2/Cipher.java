package com.bellebex.youyi.threelib.retrofit.sm2;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * SM2 cipher state for one message: C1 = kG, the key stream t = KDF(x2||y2) with SM3 and
 * C3 = SM3(x2||M||y2), where (x2,y2) = k*PB (encrypting) or d*C1 (decrypting).
 */
public class Cipher {
    /**
     * The 32-bit KDF counter, written big-endian and starting at 1.
     */
    private int ct;
    private ECPoint p2;
    /**
     * Holds x2||y2 already hashed; each key block copies it so the prefix is not hashed again.
     */
    private SM3Digest sm3keybase;
    private SM3Digest sm3c3;
    /**
     * One SM3 output of key stream; keyOff is the next unused byte.
     */
    private final byte[] key = new byte[32];
    private int keyOff;

    private void reset() {
        sm3keybase = new SM3Digest();
        sm3c3 = new SM3Digest();
        // x2 goes into both digests; C3 gets y2 only in Dofinal, after the message, to form
        // x2||M||y2.
        byte[] x = p2.getAffineXCoord().getEncoded();
        sm3keybase.update(x, 0, x.length);
        sm3c3.update(x, 0, x.length);
        byte[] y = p2.getAffineYCoord().getEncoded();
        sm3keybase.update(y, 0, y.length);
        ct = 1;
        // The first 32 key bytes are ready before any data arrives.
        nextKey();
    }

    private void nextKey() {
        SM3Digest digest = new SM3Digest(sm3keybase);
        // Four bytes, high first: ct = 1 gives 00 00 00 01.
        digest.update((byte) (ct >> 24));
        digest.update((byte) (ct >> 16));
        digest.update((byte) (ct >> 8));
        digest.update((byte) ct);
        // Works on the copy, so sm3keybase keeps only x2||y2.
        digest.doFinal(key, 0);
        keyOff = 0;
        ct++;
    }

    /** Starts an encryption for the public key point; returns C1. */
    public ECPoint Init_enc(SM2 sm2, ECPoint userKey) {
        // A fresh random k for each message; C1 = kG is its public point.
        AsymmetricCipherKeyPair pair = sm2.ecc_key_pair_generator.generateKeyPair();
        BigInteger k = ((ECPrivateKeyParameters) pair.getPrivate()).getD();
        ECPoint c1 = ((ECPublicKeyParameters) pair.getPublic()).getQ();
        // Normalised so the affine coordinates can be read in reset.
        p2 = userKey.multiply(k).normalize();
        reset();
        return c1;
    }

    /** Encrypts data in place into C2. */
    public void Encrypt(byte[] data) {
        // C3 hashes plain text: here before the xor, in Decrypt after it.
        sm3c3.update(data, 0, data.length);
        xor(data);
    }

    public void Init_dec(BigInteger userD, ECPoint c1) {
        p2 = c1.multiply(userD).normalize();
        reset();
    }

    /** Decrypts C2 in place. */
    public void Decrypt(byte[] data) {
        xor(data);
        sm3c3.update(data, 0, data.length);
    }

    /** Writes C3 into the 32-byte array and gets ready for the next message. */
    public void Dofinal(byte[] c3) {
        byte[] y = p2.getAffineYCoord().getEncoded();
        sm3c3.update(y, 0, y.length);
        sm3c3.doFinal(c3, 0);
        reset();
    }

    private void xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // The block is used up: derive the next 32 bytes.
            if (keyOff == key.length) {
                nextKey();
            }
            data[i] ^= key[keyOff++];
        }
    }
}
