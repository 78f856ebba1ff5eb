/*
 * Checks that SMEncrypt's SM2 encryption, decryption and signing, and its SM4 cipher, match Bouncy
 * Castle's engines on the sm2p256v1 curve in both directions. Before each test, a new client key
 * pair is made, and its private scalar is written to AppConfig.pushToken as hex. The
 * reply-decryption and signature checks use clientPublic, whose private half is stored only there.
 * The request check decrypts SM2Enc's output with SERVER_KEY instead.
 */
package com.bellebex.youyi.threelib.retrofit.sm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellebex.youyi.common.uitls.AppConfig;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;

/** The envelope's crypto as the app does it, checked against Bouncy Castle (the server's side). */
public class SMEncryptTest {
    /**
     * The key generator, both SM2 engines and the server key below all share this curve, through
     * DOMAIN.
     */
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN());
    /**
     * The server's private scalar. The request test decrypts with it, so SM2Enc must encrypt to
     * the matching public point.
     */
    private static final BigInteger SERVER_KEY = new BigInteger("37DA8B95EB0AC7DDC8C1CC3DF00F0AD378B7921C1402C651B0C1C3BF7DED785B", 16);
    /** Longer than one 32-byte KDF block. */
    private static final String TEXT = "{\"deviceNo\":\"dev-0001\",\"loginName\":\"13800000000\",\"amount\":\"1250\",\"pageSize\":\"20\"}";

    /**
     * Replaced before each test.
     */
    private ECPublicKeyParameters clientPublic;

    @Before
    public void giveTheClientAKey() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        clientPublic = (ECPublicKeyParameters) pair.getPublic();
        // The length argument 32 left-pads d, so the hex is always 64 characters, even when d has
        // leading zero bytes.
        AppConfig.pushToken = Hex.toHexString(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD()));
    }

    @Test
    public void requestDataIsSm2C1C3C2ForTheServerKeyWithoutTheLeading04() throws Exception {
        String wire = SMEncrypt.SM2Enc(TEXT);
        // C1 is an uncompressed point (65 bytes), C3 is an SM3 digest (32 bytes), and C2 is as
        // long as the plaintext. TEXT is ASCII, so its 81 characters are 81 bytes: 2 × (65 + 32 +
        // 81) − 2 = 354 hex characters, the −2 being the dropped 04 prefix.
        assertEquals(2 * (65 + 32 + TEXT.length()) - 2, wire.length());
        // Putting back the 04 point prefix lets Bouncy Castle parse C1.
        byte[] cipher = Hex.decode("04" + wire);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(SERVER_KEY, DOMAIN));
        assertEquals(TEXT, new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8));
    }

    @Test
    public void replyDataEncryptedForTheClientKeyIsDecrypted() throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(clientPublic, new SecureRandom()));
        byte[] plain = TEXT.getBytes(StandardCharsets.UTF_8);
        String wire = Hex.toHexString(engine.processBlock(plain, 0, plain.length)).substring(2);
        assertEquals(TEXT, SMEncrypt.SM2Dec(wire));
        // SM2Dec must also accept upper-case hex.
        assertEquals(TEXT, SMEncrypt.SM2Dec(wire.toUpperCase()));
    }

    @Test
    public void signatureCoversExactlyTheSignedText() {
        // The fields are joined with no separators, so the signature covers the bare
        // concatenation.
        String signed = "dev-0001" + "session-9" + "CAFE01" + "1.0.0" + "1";
        String sign = SMEncrypt.sign(signed);
        assertEquals(sign.toUpperCase(), sign);
        assertTrue(verify(signed, sign));
        // One extra trailing character must break verification.
        assertFalse(verify(signed + "1", sign));
    }

    @Test
    public void sm4IsCbcPkcs7WithTheAppIvInUpperCaseHex() throws Exception {
        String key = "00112233445566778899aabbccddeeff";
        // 32 ASCII characters, which is 32 bytes or exactly two SM4 blocks.
        String deviceNo = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
        PaddedBufferedBlockCipher bc = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        bc.init(true, new ParametersWithIV(new KeyParameter(Hex.decode(key)), Hex.decode("31313131313131313131313131313131")));
        byte[] in = deviceNo.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[bc.getOutputSize(in.length)];
        int n = bc.processBytes(in, 0, in.length, out, 0);
        n += bc.doFinal(out, n);
        // The 32 input bytes fill two blocks, so PKCS7 adds a whole third block of padding: 16 × 3
        // = 48.
        assertEquals(48, n);

        String cipher = SMEncrypt.SM4Enc(deviceNo, key);
        assertEquals(Hex.toHexString(out).toUpperCase(), cipher);
        // The key hex is accepted in either case.
        assertEquals(deviceNo, SMEncrypt.SM4Dec(cipher, key.toUpperCase()));
    }

    /**
     * Verifies with clientPublic and the signer's default user ID, so sign must use the same ID to
     * pass.
     */
    private boolean verify(String text, String signHex) {
        SM2Signer signer = new SM2Signer();
        signer.init(false, clientPublic);
        byte[] message = text.getBytes(StandardCharsets.UTF_8);
        signer.update(message, 0, message.length);
        return signer.verifySignature(Hex.decode(signHex));
    }
}
