// Stand-in for the card reader: the device on the far side of the SDK's CommChannel. It parses the
// SDK's request frames and answers each one from the request and its own state (its KSN, the keys it
// was given, the card the run presents), so that the SDK's own code runs.
package standin.pos;

import com.mf.mpos.message.comm.CommChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A reader with one key set. A run plugs {@link #channel()} in as BluetoothChannel.plugged and
 * presents cards with {@link #present(Card)}. Keys are DES (8 bytes) or two-key 3DES (16 bytes),
 * ECB: the master key comes encrypted under the device's KEK (or plain for encrypt type
 * PLAINTEXT), the work keys (PIN, MAC, track) under the master key; a check value is the first 4
 * bytes of the key encrypting 8 zero bytes. The PIN block is ISO 9564 format 0 under the PIN key;
 * data is zero-padded to 8-byte blocks and encrypted under the track key; the XOR MAC is the
 * XOR of the zero-padded 8-byte blocks, encrypted under the MAC key.
 */
public final class PosDevice {
    // The command codes and layouts of com.mf.mpos.types.Config; a reply's code is CMD | 0x8000.
    static final int DEVICE_INFO = 0x0001, CANCEL = 0x0002, MAIN_KEY = 0x0003, WORK_KEY = 0x0004,
            PIN = 0x0005, POS_INFO = 0x0006, ENCRYPT_DATA = 0x0007, MAC = 0x0008, READ_CARD = 0x0009;
    // Results: the index of PosConstants.ErrorCode as two digits.
    static final String OK = "00", NOT_SUPPORTED = "01", PARAMS = "02", LRC = "05", STATUS = "08";
    static final int PLAINTEXT = 2, MAC_XOR = 13;
    static final Charset GBK = Charset.forName("GBK");

    /** A card as its holder presents it. */
    public static final class Card {
        /** 1 swipe, 2 insert, 3 tap. */
        public final int type;
        /** Track 2 as text: PAN '=' expiry (YYMM) service code and discretionary data. */
        public final String track2;
        public String track3;
        /** Chip cards: the PAN sequence number and the chip's data (BER-TLV), as hex. */
        public String panSn;
        public String icData = "";
        /** What the holder types on the reader's PIN pad; null: no PIN. */
        public String pin;

        public Card(int type, String track2) {
            this.type = type;
            this.track2 = track2;
        }
    }

    private final String ksn;
    private final byte[] kek;
    private byte[] tmk, tpk, tak, tdk;
    private volatile Card card;
    private byte[] readRequest;
    private int readSeq;
    private long readDeadline;
    private final Pipe toDevice = new Pipe(), fromDevice = new Pipe();
    private final SecureRandom random = new SecureRandom();

    public PosDevice(String ksn, byte[] kek) {
        this.ksn = ksn;
        this.kek = kek;
        Thread thread = new Thread(this::run, "pos-device " + ksn);
        thread.setDaemon(true);
        thread.start();
    }

    /** The link to this reader, for BluetoothChannel.plugged: any address reaches it. */
    public CommChannel channel() {
        return new CommChannel() {
            @Override
            public boolean connect(String address) {
                toDevice.queue.clear();
                fromDevice.queue.clear();
                in = fromDevice.input;
                out = toDevice.output;
                return true;
            }

            @Override
            public void disconnect() {
                in = null;
                out = null;
            }
        };
    }

    /** The holder swipes, inserts or taps this card; the next card read takes it. */
    public void present(Card card) {
        this.card = card;
    }

    private void run() {
        while (true) {
            try {
                if (toDevice.queue.isEmpty()) {
                    serveRead();
                    Thread.sleep(10);
                } else {
                    handle(readFrame(toDevice.input));
                }
            } catch (InterruptedException | IOException e) {
                return;
            }
        }
    }

    private static byte[] readFrame(InputStream in) throws IOException {
        while (in.read() != 0x4d || in.read() != 0x46) {
        }
        int b1 = in.read(), b2 = in.read();
        int len = bcd(b1) * 100 + bcd(b2);
        byte[] frame = new byte[len + 6];
        frame[0] = 0x4d;
        frame[1] = 0x46;
        frame[2] = (byte) b1;
        frame[3] = (byte) b2;
        for (int i = 4; i < frame.length; i++) frame[i] = (byte) in.read();
        return frame;
    }

    private void handle(byte[] frame) throws IOException {
        int cmd = (frame[5] & 0xff) << 8 | frame[6] & 0xff;
        int seq = frame[7];
        byte xor = 0;
        for (int i = 2; i < frame.length - 1; i++) xor ^= frame[i];
        if (xor != frame[frame.length - 1] || frame[frame.length - 2] != 0x02) {
            reply(cmd, seq, LRC, null);
            return;
        }
        byte[] body = Arrays.copyOfRange(frame, 8, frame.length - 2);
        try {
            switch (cmd) {
                case DEVICE_INFO:
                    reply(cmd, seq, OK, var(ksn.getBytes(GBK)));
                    break;
                case CANCEL:
                    if (readRequest != null) answerRead(null, 0);
                    reply(cmd, seq, OK, null);
                    break;
                case MAIN_KEY:
                    loadMainKey(cmd, seq, body);
                    break;
                case WORK_KEY:
                    loadWorkKeys(cmd, seq, body);
                    break;
                case PIN: {
                    if (tpk == null) {
                        reply(cmd, seq, STATUS, null);
                        break;
                    }
                    int n = body[0];
                    String pin = new String(body, 1, n, GBK);
                    String pan = new String(body, 1 + n, body.length - 1 - n, GBK);
                    reply(cmd, seq, OK, var(pinBlock(pin, pan)));
                    break;
                }
                case POS_INFO: {
                    if (tak == null) {
                        reply(cmd, seq, STATUS, null);
                        break;
                    }
                    String pan = new String(body, GBK);
                    String rnd = hex(randomBytes(4));
                    String signed = hex(mac(tak, (ksn + rnd + pan).getBytes(GBK)));
                    ByteArrayOutputStream tlv = new ByteArrayOutputStream();
                    tlv(tlv, 0x01, ksn.getBytes(GBK));
                    tlv(tlv, 0x02, rnd.getBytes(GBK));
                    tlv(tlv, 0x03, signed.getBytes(GBK));
                    reply(cmd, seq, OK, var(tlv.toByteArray()));
                    break;
                }
                case ENCRYPT_DATA:
                    if (body[0] != 0) {
                        reply(cmd, seq, PARAMS, null);
                    } else if (tdk == null) {
                        reply(cmd, seq, STATUS, null);
                    } else {
                        reply(cmd, seq, OK, var(des(tdk, pad8(lengthPrefixed(body, 1)), Cipher.ENCRYPT_MODE)));
                    }
                    break;
                case MAC:
                    if (body[0] != MAC_XOR) {
                        reply(cmd, seq, NOT_SUPPORTED, null);
                    } else if (tak == null) {
                        reply(cmd, seq, STATUS, null);
                    } else {
                        reply(cmd, seq, OK, var(mac(tak, lengthPrefixed(body, 1))));
                    }
                    break;
                case READ_CARD:
                    readRequest = body;
                    readSeq = seq;
                    readDeadline = System.currentTimeMillis() + (body[13] & 0xff) * 1000L;
                    serveRead();
                    break;
                default:
                    reply(cmd, seq, NOT_SUPPORTED, null);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            reply(cmd, seq, PARAMS, null);
        }
    }

    private void loadMainKey(int cmd, int seq, byte[] body) throws IOException, GeneralSecurityException {
        int keyLen = body[2] == 2 ? 16 : 8;
        if (body.length != 3 + keyLen + 4) {
            reply(cmd, seq, PARAMS, null);
            return;
        }
        byte[] key = Arrays.copyOfRange(body, 3, 3 + keyLen);
        if (body[0] != PLAINTEXT) key = des(kek, key, Cipher.DECRYPT_MODE);
        boolean ok = Arrays.equals(kcv(key), Arrays.copyOfRange(body, 3 + keyLen, body.length));
        if (ok) {
            tmk = key;
            tpk = tak = tdk = null;
        }
        reply(cmd, seq, OK, new byte[]{(byte) (ok ? 1 : 0)});
    }

    /** PIN, MAC and (if given) track key; 16-byte keys for types DOUBLE and DOUBLEMAG. */
    private void loadWorkKeys(int cmd, int seq, byte[] body) throws IOException, GeneralSecurityException {
        byte[] keys = lengthPrefixed(body, 2);
        int step = (body[1] == 2 || body[1] == 3 ? 16 : 8) + 4;
        int count = keys.length / step;
        if (tmk == null) {
            reply(cmd, seq, STATUS, null);
            return;
        }
        if (keys.length % step != 0 || count < 2 || count > 3) {
            reply(cmd, seq, PARAMS, null);
            return;
        }
        byte[][] clear = new byte[3][];
        boolean ok = true;
        for (int i = 0; i < count; i++) {
            clear[i] = des(tmk, Arrays.copyOfRange(keys, i * step, i * step + step - 4), Cipher.DECRYPT_MODE);
            ok &= Arrays.equals(kcv(clear[i]), Arrays.copyOfRange(keys, i * step + step - 4, i * step + step));
        }
        if (ok) {
            tpk = clear[0];
            tak = clear[1];
            tdk = clear[2];
        }
        reply(cmd, seq, OK, new byte[]{(byte) (ok ? 1 : 0)});
    }

    /** Answers a waiting card read once a card is there or its time is up. */
    private void serveRead() throws IOException {
        if (readRequest == null) return;
        Card c = card;
        if (c != null) {
            card = null;
            answerRead(c, c.type);
        } else if (System.currentTimeMillis() > readDeadline) {
            answerRead(null, 5);
        }
    }

    /** The read's TLV (tags of CardReadResult.CardField); no card: only the card type (0 cancel, 5 timeout). */
    private void answerRead(Card c, int cardType) throws IOException {
        byte[] req = readRequest;
        readRequest = null;
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv(tlv, 0x01, new byte[]{(byte) cardType});
        String result = OK;
        if (c != null) {
            String pan = c.track2.substring(0, c.track2.indexOf('='));
            String rest = c.track2.substring(pan.length() + 1);
            byte[] rnd = randomBytes(4);
            tlv(tlv, 0x02, pan.getBytes(GBK));
            tlv(tlv, 0x03, rest.substring(0, 4).getBytes(GBK));
            tlv(tlv, 0x04, rest.substring(4, 7).getBytes(GBK));
            tlv(tlv, 0x05, new byte[]{(byte) c.track2.length()});
            tlv(tlv, 0x07, packTrack(c.track2));
            if (c.track3 != null) {
                tlv(tlv, 0x06, new byte[]{(byte) c.track3.length()});
                tlv(tlv, 0x08, packTrack(c.track3));
            }
            tlv(tlv, 0x14, new byte[]{1});
            tlv(tlv, 0x09, hex(rnd).getBytes(GBK));
            tlv(tlv, 0x10, ksn.getBytes(GBK));
            if (c.type != 1) {
                // The chip's data plus what the terminal adds: amount (9F02) and unpredictable number (9F37).
                String ic = c.icData + "9F0206" + new String(req, 0, 12, GBK) + "9F3704" + hex(rnd);
                tlv(tlv, 0x0B, unhex(ic));
                if (c.panSn != null) tlv(tlv, 0x0F, unhex(c.panSn));
            }
            if (req[14] != 0 && c.pin != null) {
                if (tpk == null) {
                    result = STATUS;
                } else {
                    try {
                        tlv(tlv, 0x0D, new byte[]{(byte) c.pin.length()});
                        tlv(tlv, 0x0E, pinBlock(c.pin, pan));
                    } catch (GeneralSecurityException e) {
                        result = PARAMS;
                    }
                }
            }
        }
        reply(READ_CARD, readSeq, result, OK.equals(result) ? var(tlv.toByteArray()) : null);
    }

    private void reply(int cmd, int seq, String result, byte[] body) throws IOException {
        if (body == null) body = new byte[0];
        int len = body.length + 6;
        int code = cmd | 0x8000;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(new byte[]{0x4d, 0x46, toBcd(len / 100), toBcd(len % 100), 0x2f,
                (byte) (code >> 8), (byte) code, (byte) (seq == 127 ? 0 : seq + 1)});
        f.write(result.getBytes(GBK));
        f.write(body);
        f.write(0x02);
        byte[] frame = f.toByteArray();
        byte xor = 0;
        for (int i = 2; i < frame.length; i++) xor ^= frame[i];
        fromDevice.output.write(frame);
        fromDevice.output.write(xor);
    }

    private byte[] pinBlock(String pin, String pan) throws GeneralSecurityException {
        byte[] pinField = unhex(String.format("%02X%s", pin.length(), pin) + "FFFFFFFFFFFFFF".substring(pin.length()));
        byte[] panField = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) pinField[i] ^= panField[i];
        return des(tpk, pinField, Cipher.ENCRYPT_MODE);
    }

    private static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] padded = pad8(data), x = new byte[8];
        for (int i = 0; i < padded.length; i++) x[i % 8] ^= padded[i];
        return des(key, x, Cipher.ENCRYPT_MODE);
    }

    private static byte[] kcv(byte[] key) throws GeneralSecurityException {
        return Arrays.copyOf(des(key, new byte[8], Cipher.ENCRYPT_MODE), 4);
    }

    private static byte[] des(byte[] key, byte[] data, int mode) throws GeneralSecurityException {
        boolean single = key.length == 8;
        byte[] k = single ? key : Arrays.copyOf(key, 24);
        if (!single) System.arraycopy(key, 0, k, 16, 8);
        Cipher cipher = Cipher.getInstance(single ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(k, single ? "DES" : "DESede"));
        return cipher.doFinal(data);
    }

    private static byte[] pad8(byte[] data) {
        return Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
    }

    /** Track text as BCD, '=' as D, an odd count padded with F. */
    private static byte[] packTrack(String track) {
        String t = track.replace('=', 'D');
        return unhex(t.length() % 2 == 0 ? t : t + "F");
    }

    /** A 2-byte big-endian length at pos, then that many bytes. */
    private static byte[] lengthPrefixed(byte[] body, int pos) {
        int len = (body[pos] & 0xff) << 8 | body[pos + 1] & 0xff;
        return Arrays.copyOfRange(body, pos + 2, pos + 2 + len);
    }

    private static byte[] var(byte[] data) {
        byte[] out = new byte[data.length + 2];
        out[0] = (byte) (data.length >> 8);
        out[1] = (byte) data.length;
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length >> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static int bcd(int b) {
        return (b >> 4) * 10 + (b & 0x0f);
    }

    private static byte toBcd(int n) {
        return (byte) ((n / 10) << 4 | n % 10);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** One direction of the link: the bytes one side writes, the other side reads. */
    static final class Pipe {
        final LinkedBlockingQueue<Byte> queue = new LinkedBlockingQueue<>();
        final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) {
                queue.add((byte) b);
            }
        };
        final InputStream input = new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    return queue.take() & 0xff;
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) return 0;
                b[off] = (byte) read();
                int n = 1;
                Byte x;
                while (n < len && (x = queue.poll()) != null) b[off + n++] = x;
                return n;
            }

            @Override
            public int available() {
                return queue.size();
            }
        };
    }
}
