// Stand-in for the backend's cryptography (the app's server side of the envelope), on Bouncy Castle:
// SM2 (C1C3C2, wire hex without the leading 04), SM2 signatures (SM3, default user id, DER) and SM4-CBC.
package standin.server;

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
import org.bouncycastle.util.encoders.Hex;

/** The SM2/SM4 work of the stand-in server (CONVENTIONS.md, "Crypto"). */
final class Sm {
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    /** The server's own key pair; AppConfig.getPublicKey() is its public half. */
    static final ECPrivateKeyParameters SERVER_KEY = new ECPrivateKeyParameters(
            new BigInteger("37DA8B95EB0AC7DDC8C1CC3DF00F0AD378B7921C1402C651B0C1C3BF7DED785B", 16), DOMAIN);
    private static final byte[] IV = Hex.decode("31313131313131313131313131313131");
    private static final SecureRandom RANDOM = new SecureRandom();

    private Sm() {
    }

    static AsymmetricCipherKeyPair newKeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
        return generator.generateKeyPair();
    }

    static String hex(byte[] bytes) {
        return Hex.toHexString(bytes).toUpperCase();
    }

    /** SM2-encrypts UTF-8 text for a public key; the hex of C1C3C2 without C1's leading 04. */
    static String sm2Encrypt(ECPublicKeyParameters key, String text) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(key, RANDOM));
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            return hex(engine.processBlock(plain, 0, plain.length)).substring(2);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts the wire hex (C1C3C2 without the leading 04) with the server's key; null when it fails. */
    static String sm2Decrypt(String wireHex) {
        try {
            byte[] cipher = Hex.decode("04" + wireHex);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, SERVER_KEY);
            return new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Checks a DER SM2 signature (hex) over the UTF-8 bytes of text. */
    static boolean verify(ECPublicKeyParameters key, String text, String signHex) {
        try {
            SM2Signer signer = new SM2Signer();
            signer.init(false, key);
            byte[] message = text.getBytes(StandardCharsets.UTF_8);
            signer.update(message, 0, message.length);
            return signer.verifySignature(Hex.decode(signHex));
        } catch (Exception e) {
            return false;
        }
    }

    static String sm4Encrypt(String text, String keyHex) {
        return hex(sm4(true, text.getBytes(StandardCharsets.UTF_8), keyHex));
    }

    /** SM4-CBC decryption of hex cipher text; null when the key or padding is wrong. */
    static String sm4Decrypt(String cipherHex, String keyHex) {
        try {
            return new String(sm4(false, Hex.decode(cipherHex), keyHex), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] sm4(boolean encrypt, byte[] input, String keyHex) {
        try {
            PaddedBufferedBlockCipher cipher =
                    new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(Hex.decode(keyHex)), IV));
            byte[] out = new byte[cipher.getOutputSize(input.length)];
            int n = cipher.processBytes(input, 0, input.length, out, 0);
            n += cipher.doFinal(out, n);
            byte[] result = new byte[n];
            System.arraycopy(out, 0, result, 0, n);
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
