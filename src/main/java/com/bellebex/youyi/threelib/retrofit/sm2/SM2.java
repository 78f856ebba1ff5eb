/*
 * Builds the sm2p256v1 curve from Bouncy Castle's named GM curves once per process. It also builds
 * the curve's domain and a key pair generator seeded from SecureRandom, and shares them through
 * Instance.
 */
package com.bellebex.youyi.threelib.retrofit.sm2;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.math.ec.ECCurve;

import java.security.SecureRandom;

/**
 * SM2 (GM/T 0003) on the curve sm2p256v1: the curve, its domain and a key pair generator.
 */
public class SM2 {
    private static final SM2 INSTANCE = new SM2();

    public final ECDomainParameters ecc_bc_spec;
    public final ECCurve ecc_curve;
    public final ECKeyPairGenerator ecc_key_pair_generator;

    private SM2() {
        X9ECParameters params = GMNamedCurves.getByName("sm2p256v1");
        // The domain bundles curve, base point G, order n and cofactor h; signing and verification
        // in SM2SignVerUtils use it.
        ecc_bc_spec = new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH());
        ecc_curve = params.getCurve();
        ecc_key_pair_generator = new ECKeyPairGenerator();
        ecc_key_pair_generator.init(new ECKeyGenerationParameters(ecc_bc_spec, new SecureRandom()));
    }

    public static SM2 Instance() {
        return INSTANCE;
    }
}
