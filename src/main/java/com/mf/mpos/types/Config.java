package com.mf.mpos.types;

import android.content.Context;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.result.BaseResult;
import com.mf.mpos.result.CardReadResult;
import com.mf.mpos.result.DeviceInfo;
import com.mf.mpos.result.EncData;
import com.mf.mpos.result.KeySet;
import com.mf.mpos.result.PlainData;
import com.mf.mpos.result.SignResult;
import com.mf.mpos.result.SuccessFlag;

import java.util.Locale;

/**
 * The reader's API: link, device info, keys, card read, PIN, data encryption and MAC. Each call
 * sends one command frame and blocks for the reply, so it runs off the main thread.
 */
public class Config {
    /*
     * The reader's commands. A request frame carries CMD; the reader answers with CODE = CMD | 0x8000,
     * SEQ + 1, a two-digit result (index of PosConstants.ErrorCode) and the body below.
     * var = 2-byte big-endian length, then the bytes. Text is GBK.
     *   CMD                 request body                                   reply body (result 00)
     *   0x0001 device info  -                                              var(KSN)
     *   0x0002 cancel       -                                              -
     *   0x0003 main key     encType(1) index(1) keyType(1) key(8|16) check value(4)     ok(1): 1 loaded, 0 check value wrong
     *   0x0004 work keys    index(1) keyType(1) len(2) then per key key(8|16) check value(4): PIN, MAC[, track]   ok(1)
     *   0x0005 PIN          pinLen(1) PIN digits(ASCII) PAN                var(PIN block, 8)
     *   0x0006 pos info     PAN                                            var(TLV of SignResult: 01 terminal SN, 02 random, 03 signed data)
     *   0x0007 encrypt data mode(1) len(2) data                            var(cipher text)
     *   0x0008 MAC          algorithm(1) len(2) data                       var(MAC, 8)
     *   0x0009 read card    amount(12 digits, cents) func(1) timeout(1) pinInput(1) pinMaxLen(1) pinTimeout(1)   var(TLV of CardReadResult.CardField)
     */
    static final int CMD_DEVICE_INFO = 0x0001;
    static final int CMD_CANCEL = 0x0002;
    static final int CMD_LOAD_MAIN_KEY = 0x0003;
    static final int CMD_LOAD_WORK_KEY = 0x0004;
    static final int CMD_ENCRYPT_PIN = 0x0005;
    static final int CMD_POS_INFO = 0x0006;
    static final int CMD_ENCRYPT_DATA = 0x0007;
    static final int CMD_CALC_MAC = 0x0008;
    static final int CMD_READ_CARD = 0x0009;

    public static Locale locale = Locale.CHINESE;
    public static boolean debug = false;
    /** Model code of the reader, given to init. */
    public static int deviceType = 0;
    public static PairListener pairListener;
    public static ByteListener byteListener;

    public interface PairListener {
        void onPair(int total, int count);
    }

    public interface ByteListener {
        void onByte(byte b);
    }

    public static void init(Context context, PosConstants.ConnectType type, int deviceType) {
        Config.deviceType = deviceType;
        MessageComm.init(context, type);
    }

    /** Opens the link to the reader; blocks until it is up or has failed. */
    public static boolean connect(String mac) {
        return MessageComm.connect(mac);
    }

    public static boolean isConnected() {
        return MessageComm.isConnected();
    }

    public static boolean isOpen() {
        return isConnected();
    }

    public static boolean isReady() {
        return isConnected();
    }

    public static void disconnect() {
        disconnectPos();
    }

    public static void close() {
        disconnectPos();
    }

    public static void disconnectPos() {
        MessageComm.disconnect();
    }

    /** Stops the wait for the running operation; the reader is told to stop it and the link stays. */
    public static void cancel() {
        MessageComm.setUserCancel(true);
    }

    /** Tells the reader to stop what it is doing. */
    public static void cancelPos() {
        MessageComm.sendAndRecv(new MessageSend(CMD_CANCEL), 1000);
    }

    /** The reader's KSN is in serial. */
    public static DeviceInfo getDeviceInfo() {
        MessageRecv recv = MessageComm.sendAndRecv(new MessageSend(CMD_DEVICE_INFO));
        DeviceInfo info = new DeviceInfo();
        info.result = recv.getResult();
        if (info.result == PosConstants.ErrorCode.NOERROR) {
            info.serial = recv.readString(false);
            info.connected = true;
        }
        return info;
    }

    /** Loads the terminal master key (one half for SIGNALE, two for DOUBLE), checked by its check value. */
    public static SuccessFlag loadMainKey(PosConstants.KeyEncryptType encryptType, PosConstants.KeyIndex index,
                                          PosConstants.MainKeyType keyType, byte[] half1, byte[] half2, byte[] checkValue) {
        MessageSend send = new MessageSend(CMD_LOAD_MAIN_KEY);
        send.addByte(encryptType.toByte());
        send.addByte(index.toByte());
        send.addByte(keyType.toByte());
        send.addBytes(half1, 8);
        if (keyType == PosConstants.MainKeyType.DOUBLE) send.addBytes(half2, 8);
        send.addBytes(checkValue, 4);
        return successFlag(MessageComm.sendAndRecv(send));
    }

    /** Loads the work keys, each encrypted under the master key and followed by its check value. */
    public static SuccessFlag loadWorkKey(PosConstants.KeyIndex index, PosConstants.WorkKeyType keyType, byte[] keys, int len) {
        MessageSend send = new MessageSend(CMD_LOAD_WORK_KEY);
        send.addByte(index.toByte());
        send.addByte(keyType.toByte());
        send.addShort((short) len);
        send.addBytes(keys, len);
        return successFlag(MessageComm.sendAndRecv(send));
    }

    public static CardReadResult readCard(long amountCents, PosConstants.TransFunc func, int timeoutSec, boolean pinInput) {
        ReadCardParam param = new ReadCardParam();
        param.setAmount(amountCents);
        param.setTransFunc(func);
        param.setTimeout((byte) timeoutSec);
        param.setPinInput((byte) (pinInput ? 1 : 0));
        return readCard(param);
    }

    /** Waits for a card and reads it; with pinInput the PIN block of the PIN entered on the reader comes too. */
    public static CardReadResult readCard(ReadCardParam param) {
        MessageSend send = new MessageSend(CMD_READ_CARD);
        send.addString(String.format(Locale.US, "%012d", param.amount));
        send.addByte((byte) param.transFunc.ordinal());
        send.addByte(param.timeout);
        send.addByte(param.pinInput);
        send.addByte(param.pinMaxLen);
        send.addByte(param.pinTimeout);
        int seconds = (param.timeout & 0xff) + (param.pinInput != 0 ? param.pinTimeout & 0xff : 0) + 5;
        CardReadResult result = new CardReadResult();
        result.parse(MessageComm.sendAndRecv(send, seconds * 1000));
        return result;
    }

    /** The PIN block of the ASCII PIN digits for this card number, encrypted with the PIN key. */
    public static EncData encryptPin(byte[] pin, String pan) {
        MessageSend send = new MessageSend(CMD_ENCRYPT_PIN);
        send.addByte((byte) pin.length);
        send.addBytes(pin);
        send.addString(pan);
        EncData data = new EncData();
        data.payload = varBytes(MessageComm.sendAndRecv(send), data);
        return data;
    }

    /**
     * The terminal's extension data for a payment with this card: "01", "02", "03" each with a
     * two-digit length and the terminal SN, random and signed data; "" when the reader fails.
     */
    public static String getPosInfo(String pan) {
        MessageSend send = new MessageSend(CMD_POS_INFO);
        send.addString(pan);
        MessageRecv recv = MessageComm.sendAndRecv(send);
        if (recv.getResult() != PosConstants.ErrorCode.NOERROR) return "";
        SignResult sign = new SignResult();
        sign.parse(recv);
        return String.format(Locale.US, "01%02d%s02%02d%s03%02d%s", sign.terminalSn.length(), sign.terminalSn,
                sign.randomData.length(), sign.randomData, sign.signedData.length(), sign.signedData);
    }

    /** data encrypted by the reader; mode 0: with the track (data) key. */
    public static PlainData getPlainData(byte mode, byte[] data) {
        MessageSend send = new MessageSend(CMD_ENCRYPT_DATA);
        send.addByte(mode);
        send.addShort((short) data.length);
        send.addBytes(data);
        PlainData plain = new PlainData();
        plain.data = varBytes(MessageComm.sendAndRecv(send), plain);
        return plain;
    }

    /** The MAC of the first len bytes of data with the MAC key, in iv. */
    public static KeySet calculateMac(PosConstants.MacAlgorithm algorithm, byte[] data, int len) {
        MessageSend send = new MessageSend(CMD_CALC_MAC);
        send.addByte(algorithm.toByte());
        send.addShort((short) len);
        send.addBytes(data, len);
        KeySet keySet = new KeySet();
        keySet.iv = varBytes(MessageComm.sendAndRecv(send), keySet);
        return keySet;
    }

    private static SuccessFlag successFlag(MessageRecv recv) {
        SuccessFlag flag = new SuccessFlag();
        flag.result = recv.getResult();
        flag.success = flag.result == PosConstants.ErrorCode.NOERROR && recv.readByte() == 1;
        return flag;
    }

    /** Sets the result; the var field of the reply body, or null on an error. */
    private static byte[] varBytes(MessageRecv recv, BaseResult result) {
        result.result = recv.getResult();
        return result.result == PosConstants.ErrorCode.NOERROR ? recv.readVarBytes() : null;
    }
}
