/*
 * Drives the Config facade against a PosDevice plugged in as the Bluetooth channel, connecting
 * before each test and disconnecting after it. One test loads a main key and three work keys under
 * triple DES and reads a card. It then checks the PIN block and MAC by decrypting or recomputing
 * them with the same keys. The other test cancels a card wait from a second thread. The des and
 * kcv helpers compute the values the device is expected to accept or return.
 */
package com.mf.mpos.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mf.mpos.message.comm.BluetoothChannel;
import com.mf.mpos.result.CardReadResult;
import com.mf.mpos.result.EncData;
import com.mf.mpos.result.KeySet;
import com.mf.mpos.result.SuccessFlag;
import com.mf.mpos.util.ByteUtil;
import com.mf.mpos.util.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.pos.PosDevice;

/** The facade against the stand-in reader, through the SDK's frames and channel. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest {
    static final String KSN = "MF60N0000123456";
    static final byte[] KEK = ByteUtil.stringToBytes("0123456789ABCDEFFEDCBA9876543210");
    /**
     * The device is built from KSN and KEK: the first test expects KSN back as the serial and
     * encrypts the main key under KEK.
     */
    final PosDevice device = new PosDevice(KSN, KEK);

    @Before
    public void connect() {
        // Set before init and connect so that the channel Config opens reaches this device;
        // disconnect clears it again after each test.
        BluetoothChannel.plugged = device.channel();
        Config.init(RuntimeEnvironment.getApplication(), PosConstants.ConnectType.BLUETOOTH, 0);
        assertTrue(Config.connect("00:11:22:33:44:55"));
    }

    @After
    public void disconnect() {
        Config.disconnect();
        BluetoothChannel.plugged = null;
    }

    @Test
    public void keysCardReadPinAndMac() throws Exception {
        assertEquals(KSN, Config.getDeviceInfo().serial);

        byte[] tmk = ByteUtil.stringToBytes("1111111111111111FEDCBA9876543210");
        byte[] encTmk = des(KEK, tmk, Cipher.ENCRYPT_MODE);
        byte[] half1 = Arrays.copyOf(encTmk, 8), half2 = Arrays.copyOfRange(encTmk, 8, 16);
        // The four zero bytes are a check value that does not match tmk. The device answers
        // NOERROR yet reports success false, which is a rejection and not a link failure.
        SuccessFlag wrong = Config.loadMainKey(PosConstants.KeyEncryptType.KEK_DXY_PRODUCE, PosConstants.KeyIndex.INDEX0,
                PosConstants.MainKeyType.DOUBLE, half1, half2, new byte[4]);
        assertEquals(PosConstants.ErrorCode.NOERROR, wrong.result);
        assertFalse(wrong.success);
        assertTrue(Config.loadMainKey(PosConstants.KeyEncryptType.KEK_DXY_PRODUCE, PosConstants.KeyIndex.INDEX0,
                PosConstants.MainKeyType.DOUBLE, half1, half2, kcv(tmk)).success);

        byte[] tpk = ByteUtil.stringToBytes("2222222222222222ABCDEF0123456789");
        byte[] tak = ByteUtil.stringToBytes("3333333333333333ABCDEF0123456789");
        byte[] tdk = ByteUtil.stringToBytes("4444444444444444ABCDEF0123456789");
        // Three 20-byte entries in the order TPK, TAK, TDK, at offsets 0, 20 and 40. Each holds 16
        // bytes of the key encrypted under the TMK, then its 4-byte check value.
        byte[] work = new byte[60];
        int pos = 0;
        for (byte[] key : new byte[][]{tpk, tak, tdk}) {
            System.arraycopy(des(tmk, key, Cipher.ENCRYPT_MODE), 0, work, pos, 16);
            System.arraycopy(kcv(key), 0, work, pos + 16, 4);
            pos += 20;
        }
        assertTrue(Config.loadWorkKey(PosConstants.KeyIndex.INDEX0, PosConstants.WorkKeyType.DOUBLEMAG, work, 60).success);

        PosDevice.Card card = new PosDevice.Card(2, "6222021234567890123=25122011234567890");
        card.panSn = "01";
        card.icData = "9F2608A1B2C3D4E5F60718";
        device.present(card);
        CardReadResult read = Config.readCard(1250, PosConstants.TransFunc.FUNC_SALE, 10, false);
        assertTrue(read.isSuccess());
        assertEquals("6222021234567890123", read.pan);
        assertEquals("2512", read.expiry);
        // The track's = separator comes back as D. The PAN is the digits before it and the expiry
        // the four digits after it, 2512.
        assertEquals("6222021234567890123D25122011234567890", read.track2);
        assertEquals("01", read.panSn);
        // After the card's IC data comes tag 9F02 with six bytes holding the amount 1250 as
        // 000000001250.
        assertTrue(read.icData, read.icData.startsWith("9F2608A1B2C3D4E5F607189F0206000000001250"));

        EncData pin = Config.encryptPin("123456".getBytes(), read.pan);
        // Decrypted, the PIN block is ISO format 0: 06123456FFFFFFFF XOR 0000123456789012, where
        // 123456789012 are the twelve PAN digits before the check digit, gives 06122662A9876FED.
        assertEquals("06122662A9876FED", HexUtil.bytesToHex(des(tpk, pin.payload, Cipher.DECRYPT_MODE)));

        byte[] data = "S20000125000000000001".getBytes();
        byte[] xor = new byte[8];
        // The 21 bytes are XORed into 8-byte blocks, with the short last block padded by the
        // array's zeros. One TAK encryption of the result gives the MAC the device must return in
        // mac.iv.
        for (int i = 0; i < data.length; i++) xor[i % 8] ^= data[i];
        KeySet mac = Config.calculateMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_XOR, data, data.length);
        assertArrayEquals(des(tak, xor, Cipher.ENCRYPT_MODE), mac.iv);
    }

    @Test
    public void cancelEndsTheWaitForACardAndKeepsTheLink() {
        // The cancel comes 500 ms into a read with a 30 second timeout, and the read must end in
        // CANCEL within 5 seconds, long before that timeout.
        new Thread(() -> {
            ByteUtil.sleep(500);
            Config.cancel();
        }).start();
        long start = System.currentTimeMillis();
        CardReadResult read = Config.readCard(100, PosConstants.TransFunc.FUNC_SALE, 30, false);
        assertEquals(PosConstants.ErrorCode.CANCEL, read.result);
        assertFalse(read.isSuccess());
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertTrue(Config.isConnected());
        // the reader stopped waiting too: a card presented before the next read goes to that read
        device.present(new PosDevice.Card(1, "6222021234567890123=2512101"));
        ByteUtil.sleep(200);
        assertTrue(Config.readCard(100, PosConstants.TransFunc.FUNC_SALE, 3, false).isSuccess());
    }

    static byte[] kcv(byte[] key) throws Exception {
        // The check value is the first four bytes of the key's encryption of eight zero bytes.
        return Arrays.copyOf(des(key, new byte[8], Cipher.ENCRYPT_MODE), 4);
    }

    static byte[] des(byte[] key, byte[] data, int mode) throws Exception {
        // A 16-byte double-length key becomes K1 K2 K1 for DESede by copying its first 8 bytes to
        // offsets 16 to 23. With NoPadding the data must be a multiple of 8 bytes.
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }
}
