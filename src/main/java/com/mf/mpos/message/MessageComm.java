/*
 * Moves framed request/response messages between the app and a payment terminal over a Bluetooth,
 * audio or BLE channel, all through static state. init picks and initialises the channel and
 * starts a background thread. That thread reassembles frames that begin with "MF" and checks each
 * one's sequence byte. Frames that answer the current MessageSend.seqNo go into a queue, and the
 * rest go to listeners in Config. sendAndRecv builds a frame, and transceive writes it and then
 * waits on that queue through recvMessage. Failures come back as negative CommError codes, which
 * errorToResult turns into PosConstants.ErrorCode values. The channel must be initialised with
 * init before anything is sent.
 */
package com.mf.mpos.message;

import android.content.Context;
import android.os.ConditionVariable;
import android.util.Log;

import com.mf.mpos.audio.AudioState;
import com.mf.mpos.util.ByteUtil;
import com.mf.mpos.message.comm.AudioChannel;
import com.mf.mpos.message.comm.BleChannel;
import com.mf.mpos.message.comm.BluetoothChannel;
import com.mf.mpos.message.comm.CommChannel;
import com.mf.mpos.types.Config;
import com.mf.mpos.types.PosConstants;
import com.mf.mpos.types.PosConstants.ConnectType;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MessageComm {
    public static ConditionVariable recvCondition = new ConditionVariable();
    static String TAG = "MessageComm";
    private static Lock lock = new ReentrantLock();
    static CommChannel bluetoothComm = new BluetoothChannel();
    static CommChannel audioComm = new AudioChannel();
    static CommChannel bleComm = new BleChannel();
    /**
     * The channel type is inferred from this object's class, so swapping it changes what
     * getCommType reports.
     */
    static CommChannel currentComm = bluetoothComm;
    static boolean commEnabled = false;
    /**
     * Makes sure the channel's init runs only once. destroy clears it so the next init runs it
     * again.
     */
    static boolean commInitialized = false;
    static Context initContext = null;
    public static Context appContext = null;
    private static Thread recvThread = null;
    /**
     * destroy sets this to end the receive loop, and init clears it before starting a new thread.
     */
    private static boolean stopRecv = false;

    /**
     * Assembles frames step by step. recvlen and totalLen live outside the loop, so a frame that
     * arrives in pieces is finished on later passes.
     */
    private static Runnable recvRunnable = new Runnable() {
        @Override
        public void run() {
            byte[] recvbyte = new byte[4096];
            int recvlen = 0;
            int totalLen = 0;
            Log.w(TAG, "recvrunnable ");
            while (!stopRecv) {
                if (currentComm.isConnected()) {
                    try {
                        if (currentComm.available() > 0) {
                            Log.w(TAG, "ReceiveData: available=" + currentComm.available());

                            // frame header "MF"
                            if (recvlen == 0 && currentComm.read(recvbyte, 0, 1) == 1 && recvbyte[0] == 0x4d
                                    && currentComm.read(recvbyte, 1, 1) == 1 && recvbyte[1] == 0x46) {
                                // Both header bytes matched. If they had not, the bytes just read
                                // are dropped and matching starts again on the next pass.
                                recvlen = 2;
                                totalLen = 0;
                            }

                            // Reads the two length bytes. This can take more than one pass if read
                            // returns fewer bytes.
                            if (recvlen >= 2 && recvlen < 4) {
                                int readBytes = currentComm.read(recvbyte, recvlen, 4 - recvlen);
                                recvlen += readBytes;
                                if (recvlen == 4) {
                                    // Each length byte is printed as hex and then parsed as
                                    // decimal, so the bytes are BCD. For example, 0x01 0x23 gives
                                    // 1*100+23 = 123. A non-decimal nibble such as 0x1A throws,
                                    // which makes the length -1.
                                    String s1 = String.format("%02X", (recvbyte[2] & 0xff));
                                    String s2 = String.format("%02X", (recvbyte[3] & 0xff));
                                    int lendata;
                                    try {
                                        lendata = Integer.parseInt(s1) * 100 + Integer.parseInt(s2);
                                    } catch (NumberFormatException e) {
                                        lendata = -1;
                                    }
                                    // The length counts from the version byte to the end of the
                                    // payload, as MessageSend.buildFrame writes it. The extra 6
                                    // bytes are the "MF" header, the two length bytes, the 0x02
                                    // end marker and the XOR byte.
                                    totalLen = lendata + 2 + 2 + 1 + 1;
                                    // A frame that does not fit the 4096-byte buffer is dropped,
                                    // and the search for a header starts over.
                                    if (lendata < 0 || totalLen > recvbyte.length) {
                                        Log.w(TAG, "ReceiveData: invalid frame length " + s1 + s2);
                                        recvlen = 0;
                                        totalLen = 0;
                                    }
                                }
                            }

                            if (recvlen >= 4) {
                                // Reads what is left of the frame. A short read just leaves
                                // recvlen behind totalLen until a later pass.
                                int readBytes = MessageComm.currentComm.read(recvbyte, recvlen, totalLen - recvlen);
                                recvlen += readBytes;
                                if (recvlen == totalLen) {

                                    boolean lsuc = false;
                                    // Byte 7 is the sequence byte, and a reply must carry the
                                    // number after the one just sent. For example, seqNo 5 expects
                                    // 6. When seqNo is 127, seqNo + 1 is 128, which no signed byte
                                    // can equal, so the wrap to 0 is checked separately below.
                                    if (MessageSend.seqNo + 1 == recvbyte[7]) {
                                        lsuc = true;
                                    }
                                    if (MessageSend.seqNo == 127 && recvbyte[7] == 0) {
                                        lsuc = true;
                                    }
                                    if (lsuc) {
                                        // The frame is copied because recvbyte is reused for the
                                        // next frame.
                                        QueuedMessage qm2 = new QueuedMessage();
                                        qm2.data = new byte[recvlen];
                                        qm2.length = recvlen;
                                        ByteUtil.copyBytes(qm2.data, recvbyte, recvlen);
                                        Log.w(TAG, "queueMessage data:" + qm2.length);
                                        messageQueue.add(qm2);
                                    } else {
                                        // Frames that do not answer the pending request are
                                        // treated as unsolicited notifications.
                                        dispatchFrame(recvbyte, recvlen);
                                    }

                                    recvlen = 0;
                                    totalLen = 0;
                                }
                            }
                        } else {
                            Thread.sleep(10);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "socket read fail." + e.getMessage());
                        // The partial frame is dropped, and the loop waits 300 ms before reading
                        // again.
                        recvlen = 0;
                        totalLen = 0;
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // A frame cut off by a disconnect is thrown away.
                    recvlen = 0;
                    totalLen = 0;
                }
                ByteUtil.sleep(10);
            }
        }

        // Acts on the response code in bytes 5–6. Payload reads start at offset 10, which is
        // MessageRecv's initial read position, and any code not listed here is ignored.
        public void dispatchFrame(byte[] recvbyte, int len) {
            MessageRecv rm = new MessageRecv(recvbyte, len);
            int respcode = 0;
            respcode = rm.getResponseCode();

            // Terminal log frames (0x1dab) are left out of the hex dump because their text is
            // logged below.
            if (respcode != 0x1dab) {
                ByteUtil.logBytes(TAG, "handlerecv:", recvbyte, len);
            }
            switch (respcode) {
                case 0x9015:
                    if (Config.pairListener != null) {
                        // A fresh reader is used so that total and count are read from the start
                        // of the payload. Both are passed on as unsigned values from 0 to 255.
                        MessageRecv m = new MessageRecv(recvbyte, len);
                        byte total = m.readByte();
                        byte count = m.readByte();
                        Config.pairListener.onPair(total & 0xFF, count & 0xFF);
                    }
                    break;
                case 0x800a:
                    byte b = rm.readByte();
                    if (Config.byteListener != null) {
                        Config.byteListener.onByte(b);
                    }
                    break;
                case 0x1dab:
                    // The text has a length prefix and is decoded as GBK.
                    byte[] tt1 = rm.readVarBytes();
                    String te = new String(tt1, Charset.forName("GBK"));
                    Log.v("Terminal", te);
                    break;
            }
        }
    };

    /**
     * The receive thread adds to this queue and recvMessage takes from it on the caller's thread,
     * which is why a concurrent queue is used.
     */
    private static ConcurrentLinkedQueue<QueuedMessage> messageQueue = new ConcurrentLinkedQueue<>();
    public static boolean userCancel = false;

    /**
     * Waits up to 5000 ms for the reply.
     */
    public static MessageRecv sendAndRecv(MessageSend message) {
        return sendAndRecv(message, 5000);
    }

    public static MessageRecv sendAndRecv(MessageSend message, int timeout) {
        // The length -2 is SENDERROR, so getResult on this object reports CONNDISCONNECT.
        if (!isConnected()) return new MessageRecv(null, -2);
        int lendat = 0;
        byte[] datain = new byte[1024 * 4];
        byte[] dataout = new byte[1024 * 4];
        int result = 0;
        if (message != null) {
            // buildFrame moves MessageSend.seqNo forward, and that number is what the reply is
            // matched against. A null message sends nothing and only waits for a queued reply.
            lendat = message.buildFrame(datain);
        }
        Log.d(TAG, "blue_comm_prc sendandrecv start");
        result = transceive(datain, lendat, dataout, timeout);
        if (result == CommError.DISCONNECTERROR.toInt()) {
            Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");
            Config.disconnectPos();
        }
        Log.d(TAG, "blue_comm_prc sendandrecv end");
        // A negative result becomes the length, so getResult turns it into an error code.
        MessageRecv m = new MessageRecv(dataout, result);
        Log.d(TAG, "blue_comm_prc MessageRecv end");
        if (m.getResult() == PosConstants.ErrorCode.CANCEL) {
            Config.cancelPos();
        }
        return m;
    }

    /**
     * Only a TIMEOUT leads to another attempt. Each attempt builds a new frame with a new sequence
     * number. If trycount is 0 or less, nothing is sent and null is returned.
     */
    public static MessageRecv sendAndRecvRetry(MessageSend message, int timeout, int trycount) {
        MessageRecv m = null;
        while (trycount > 0) {
            m = sendAndRecv(message, timeout);
            if (m.getResult() == PosConstants.ErrorCode.TIMEOUT) {
                trycount = trycount - 1;
                Log.w(TAG, "blue_comm_prc TIMEOUT trycount " + trycount);
            } else {
                break;
            }
        }
        return m;
    }

    /**
     * A new context or a different channel type tears down the current channel and thread first.
     * After that, the chosen channel is initialised if needed and a receive thread is started if
     * none is running. Calling init again with the same arguments only restarts what destroy
     * stopped.
     */
    public static void init(Context context, ConnectType type) {
        Log.w(TAG, "init " + context.toString() + " " + type.name());

        if (initContext != context) {
            destroy();
            initContext = context;
        }
        if (initContext != null) {
            appContext = initContext.getApplicationContext();
        }
        // destroy has to run before currentComm is replaced, so that the old channel is the one
        // shut down.
        if (getCommType() != type) {
            destroy();
            if (type == ConnectType.BLUETOOTH) {
                currentComm = bluetoothComm;
            } else if (type == ConnectType.AUDIO) {
                currentComm = audioComm;
            } else {
                currentComm = bleComm;
            }
        }
        if (!commInitialized) {
            Log.w(TAG, "comm.init " + context.toString() + " " + type.name());
            currentComm.init(context);
            commInitialized = true;
        }
        if (recvThread == null) {
            recvThread = new Thread(recvRunnable);
            stopRecv = false;
            recvThread.start();
        }
    }

    public static ConnectType getCommType() {
        if (currentComm instanceof BleChannel) return ConnectType.BLE;
        else if (currentComm instanceof AudioChannel) return ConnectType.AUDIO;
        else return ConnectType.BLUETOOTH;
    }

    /**
     * Sets stopRecv and then joins, so the receive thread has left its loop before the channel is
     * destroyed. Clearing commInitialized makes the next init initialise the channel again.
     */
    public static void destroy() {
        Log.w(TAG, "destory " + getCommType().name());
        try {
            stopRecv = true;
            if (recvThread != null) {
                recvThread.join();
                recvThread = null;
            }
            currentComm.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        commInitialized = false;
    }

    public static boolean isConnected() {
        return currentComm.isConnected();
    }

    /**
     * Clears any earlier cancel so that it does not end the next wait.
     */
    public static boolean connect(String machAddress) {
        userCancel = false;
        long st = System.currentTimeMillis();
        boolean ret = currentComm.connect(machAddress);
        Log.d(TAG, "comm.connect(address) = " + (System.currentTimeMillis() - st));
        return ret;
    }

    public static void disconnect() {
        currentComm.disconnect();
    }

    /**
     * Polls the queue every 10 ms until a frame with the expected sequence number arrives, the
     * timeout passes, the user cancels or the link drops. Queued frames with any other sequence
     * number are taken off and thrown away. Their bytes are copied into data, but later frames or
     * the caller overwrite them. On failure, cancel is reported ahead of disconnect, and
     * disconnect ahead of timeout.
     */
    private static int recvMessage(int timeout, byte[] data) {
        long st = System.currentTimeMillis();
        while (true) {
            if (System.currentTimeMillis() - st >= timeout) break;
            if (userCancel) break;
            if (!currentComm.isConnected()) break;
            if (!messageQueue.isEmpty()) {
                QueuedMessage qm = messageQueue.poll();
                boolean lsuc = false;
                if (MessageSend.seqNo + 1 == qm.data[7]) {
                    lsuc = true;
                }
                ByteUtil.copyBytes(data, qm.data, qm.length);
                //如果已经是最后一个序号0x7f，下一个收到0x00
                if (MessageSend.seqNo == 127 && qm.data[7] == 0) {
                    lsuc = true;
                }
                if (lsuc) {
                    return qm.length;
                }
            }
            ByteUtil.sleep(10);
        }
        if (userCancel) return CommError.USERCANCELERROR.toInt();
        else if (!currentComm.isConnected()) return CommError.DISCONNECTERROR.toInt();
        else return CommError.RECVTIMEOUTERROR.toInt();
    }

    public static void setUserCancel(boolean userCancel) {
        MessageComm.userCancel = userCancel;
    }

    /**
     * SENDERROR and DISCONNECTERROR both map to CONNDISCONNECT. OTHERERROR and any unknown code
     * become OTHERERR.
     */
    public static PosConstants.ErrorCode errorToResult(int error) {
        if (error == CommError.CONNECTERROR.toInt()) {
            return PosConstants.ErrorCode.CONNFAIL;
        } else if (error == CommError.SENDERROR.toInt()) {
            return PosConstants.ErrorCode.CONNDISCONNECT;
        } else if (error == CommError.RECVTIMEOUTERROR.toInt()) {
            return PosConstants.ErrorCode.TIMEOUT;
        } else if (error == CommError.USERCANCELERROR.toInt()) {
            return PosConstants.ErrorCode.CANCEL;
        } else if (error == CommError.DISCONNECTERROR.toInt()) {
            return PosConstants.ErrorCode.CONNDISCONNECT;
        }
        return PosConstants.ErrorCode.OTHERERR;
    }

    /**
     * Being synchronized means only one request is in flight at a time, so the sequence matching
     * in recvMessage sees one pending request. The method writes in chunks of at most 512 bytes
     * and pauses 300 ms after each full chunk and 100 ms after the last one. For example, 1200
     * bytes go out as 512, 512 and 176. It returns the reply length or a negative CommError code.
     */
    public static synchronized int transceive(byte[] dataIn, int lenIn, byte[] dataOut, int timeout) {
        setUserCancel(false);
        try
        {
            // Clears out input left over from earlier exchanges before this request is sent.
            currentComm.flush();
            long beginTime = System.currentTimeMillis();

            int lensent = 0;
            int lsentlen = 0;
            int szmax = 512;
            long st1 = System.currentTimeMillis();
            // Writing stops after 10 s. Writes that keep returning 0 then end in SENDERROR.
            while (lensent < lenIn && System.currentTimeMillis() - st1 < 10 * 1000) {
                if ((lenIn - lensent) > szmax) {
                    lsentlen = currentComm.write(dataIn, lensent, szmax);
                    ByteUtil.sleep(300);
                } else {
                    lsentlen = currentComm.write(dataIn, lensent, lenIn - lensent);
                    ByteUtil.sleep(100);
                }
                lensent += lsentlen;

            }

            if (lensent == lenIn) {
                DateFormat df = new SimpleDateFormat("HH:mm:ss");
                if (Config.debug)
                    ByteUtil.logBytes(TAG, "MFM60SEND(" + df.format(new Date()) + "):", dataIn, lenIn);
                int result = recvMessage(timeout, dataOut);
                if (result > 0 && Config.debug) {
                    ByteUtil.logBytes(TAG, "MFM60RECV(" + df.format(new Date()) + "):", dataOut, result);
                }
                long endTime = System.currentTimeMillis();
                long difftime = endTime - beginTime;
                // The divisor is held at 1 ms or more, so this division is not by zero.
                String strout = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", difftime, lenIn, result, (lenIn + result) * 1000 / Math.max(difftime, 1));
                strout += " recvheaderdata=" + AudioState.recvHeaderData;
                Log.w(TAG, strout);
                return result;
            } else {
                return CommError.SENDERROR.toInt();
            }

        } catch (Exception e) {
            // Any exception during the exchange is reported as OTHERERROR.
            e.printStackTrace();
            return CommError.OTHERERROR.toInt();
        }
    }

    /**
     * All codes are negative, so they can never be mistaken for a reply length.
     */
    enum CommError {
        CONNECTERROR(-1),
        SENDERROR(-2),
        RECVTIMEOUTERROR(-3),
        USERCANCELERROR(-4),
        DISCONNECTERROR(-5),
        OTHERERROR(-7);

        private int merr = -7;

        CommError(int value) {
            merr = value;
        }

        public int toInt() {
            return merr;
        }
    }

    /**
     * data is sized exactly to one complete frame.
     */
    static class QueuedMessage {
        public byte[] data;
        public int length;
    }
}
