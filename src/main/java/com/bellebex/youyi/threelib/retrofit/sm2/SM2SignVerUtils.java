/*
 * Signs data with an SM2 private key and verifies a signature with a public key, both over the
 * shared sm2p256v1 domain; results come back in an SM2SignVO.
 */
package com.bellebex.youyi.threelib.retrofit.sm2;

import com.bellebex.youyi.threelib.retrofit.sm.SM2SignVO;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.math.BigInteger;

/**
 * SM2 signatures with SM3 and the default user id, DER-encoded (r,s).
 */
public class SM2SignVerUtils {

    public static SM2SignVO Sign2SM2(byte[] privateKey, byte[] data) throws CryptoException {
        SM2 sm2 = SM2.Instance();
        SM2Signer signer = new SM2Signer();
        // Key bytes are read as an unsigned big-endian integer, so a set high bit does not make it
        // negative; ParametersWithRandom without a source supplies a default random for each
        // signature.
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(new BigInteger(1, privateKey), sm2.ecc_bc_spec)));
        signer.update(data, 0, data.length);
        SM2SignVO result = new SM2SignVO();
        // The DER signature is stored as upper-case hex.
        result.setSm2_signForSoft(SMUtil.encodeHexString(signer.generateSignature()));
        return result;
    }

    public static SM2SignVO VerifySignSM2(byte[] publicKey, byte[] data, byte[] sign) {
        SM2 sm2 = SM2.Instance();
        SM2Signer signer = new SM2Signer();
        // publicKey must be an encoded point on the curve; decodePoint throws on bytes that are
        // not.
        signer.init(false, new ECPublicKeyParameters(sm2.ecc_curve.decodePoint(publicKey), sm2.ecc_bc_spec));
        signer.update(data, 0, data.length);
        SM2SignVO result = new SM2SignVO();
        // Only verify is set; the signature field stays null.
        result.setVerify(signer.verifySignature(sign));
        return result;
    }
}
