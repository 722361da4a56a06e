/*
 * Frames binary messages for a push channel as an 8-byte header followed by a body that subclasses
 * define. The header holds a 2-byte total length at offset 0, a 2-byte command at offset 2 and a
 * 4-byte sequence number at offset 4. To pack, asBinary first lets the subclass build data and len
 * in asBinaryBody, then asBinaryHead stamps the header into that same array. To parse, unBinary
 * runs the other way round, so the body reader can rely on len, cmd and sqn. The no-argument
 * constructor draws sqn from a counter shared by every instance.
 */
package cn.evledex.pns.sdk.protocol;

import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;
import cn.evledex.pns.sdk.util.PNSLoger;

/**
 * @brief
 *        协议基类
 */
public abstract class BinaryProtocol implements Cloneable {
    /**
     * Total message length in bytes, header included; written to and read from the first two bytes
     * of data.
     */
    public int len;
    public int cmd;
    public int ver = 2;
    public byte[] data;
    public boolean isTimerMsg =false;
    public int sqn;
    /**
     * Last sequence number handed out; shared by all instances and only changed while holding
     * sequenceid_lock.
     */
    private static int s_sequenceid = 0;
    private static Integer sequenceid_lock = 0;

    public static final int MSG_LEN_POS = 0;
    public static final int MSG_HEAD_CMDID_POS = 2;
    public static final int MSG_HEAD_SEQUENCE_POS = 4;
    public static final int MSG_HEAD_LEN = 8;
    /**
     * Heartbeat packets carry only length and command, so their header stops after 4 bytes.
     */
    public static final int MSG_HEARTBEAT_LEN = 4;

    /**
     * Gives each new message the next sequence number. Once the counter reaches Integer.MAX_VALUE
     * it resets, so numbers run from 1 to MAX_VALUE-1 and then 0.
     */
    public BinaryProtocol() {
        synchronized (sequenceid_lock) {
            s_sequenceid++;
            if (s_sequenceid >= Integer.MAX_VALUE)
                s_sequenceid = 0;
            sqn = s_sequenceid;
        }
    }


    /**
     * Keeps the given array without copying it and leaves sqn at 0, unlike the no-argument
     * constructor.
     */
    public BinaryProtocol(int cmd, byte[] data) {
        this.cmd = cmd;
        this.data = data;
    }

    /**
     * 以原始二进制流的副本构造对象
     *
     * @param indata 原始二进制流
     **/

    public BinaryProtocol(byte[] indata) {
        // Leaves sqn at 0; cmd, len and sqn are filled only when unBinary reads the header.
        isTimerMsg = false;
        if (null == indata)
            throw new IllegalArgumentException(" the data can't be null.");
        try
        {
            data = indata.clone();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(" call indata.clone() fail.");
        }

    }

    public boolean isTimerMessage()
    {
        return isTimerMsg;
    }


    /**
     * The copy, clone and pack or parse methods all read data, so call this only once the message
     * is no longer used.
     */
    public void release() {
        this.data = null;
    }

    public int getSqn() {
        return sqn;
    }

    public int getCmd() {
        return cmd;
    }


    public void setSqn(int sqn) {
        this.sqn = sqn;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    /**
     * Also copies the data array, so the clone can be repacked without touching this buffer;
     * returns null only if cloning is refused.
     */
    @Override
	public Object clone() {
        BinaryProtocol o = null;
        try {
            o = (BinaryProtocol) super.clone();
            o.data = this.data.clone();
        } catch (CloneNotSupportedException e) {
            o = null;
        }
        return o;
    }

    public byte[] getBytes() {
        byte[] temp_data = new byte[data.length];
        System.arraycopy(data, 0, temp_data, 0, data.length);
        return temp_data;
    }

    public byte[] getDataPtr() {
        return data.clone();
    }

    /**
     * 解析包头
     *
     * @return boolean true : 解析成功, false : 解析错误
     */
    public boolean unBinaryHead() {
        // Four bytes are enough to read length and command. The sequence number needs the full 8
        // bytes, which is checked below only for commands that carry one.
        if (data.length < MSG_HEAD_LEN / 2) {
            return false;
        }
        len = ByteUtil.byte2short(data, MSG_LEN_POS);
        cmd = ByteUtil.byte2short(data, MSG_HEAD_CMDID_POS);
        // 命令28674的包头不含序列号
        if (cmd != Command.CMD_HEARTBEAT_MESSSAGE_RESP) {
            if (data.length < MSG_HEAD_LEN) {
                return false;
            }
            sqn = ByteUtil.byte2int(data, MSG_HEAD_SEQUENCE_POS);
        }

        return true;
    }

    /**
     * Must run after asBinaryBody, which allocates data and sets len. It writes len, cmd and,
     * except for heartbeats, sqn into the first bytes. A heartbeat needs at least 4 bytes and
     * anything else at least 8, or it returns false.
     */
    public boolean asBinaryHead() {
        if (cmd == Command.CMD_HEARTBEAT_MESSSAGE) {
            if (data.length < MSG_HEARTBEAT_LEN) {
                return false;
            }

        } else {
            if (data.length < MSG_HEAD_LEN) {
                return false;
            }
            ByteUtil.sint2byte(sqn, data, MSG_HEAD_SEQUENCE_POS);
        }
        ByteUtil.short2byte(len, data, MSG_LEN_POS);
        ByteUtil.short2byte(cmd, data, MSG_HEAD_CMDID_POS);
        return true;
    }

    /**
     * The default body is empty; subclasses override this to allocate data and set len.
     */
    public boolean asBinaryBody() {
        return true;
    }

    public boolean unBinaryBody() {

        return true;
    }

    /**
     * The body goes first because it creates the array the header is written into; any exception
     * is logged and reported as false.
     */
    public boolean asBinary() {
        boolean fSuc = false;
        try {
            fSuc = asBinaryBody() && asBinaryHead();
        } catch (Exception ex) {
            PNSLoger.e("PNS_SDK", "Protocol packing error", ex);
        }
        return fSuc;
    }

    /**
     * The header goes first so len and cmd are known before the body is read. Exceptions, such as
     * an out-of-range copy on a short buffer, are logged and give false.
     */
    public boolean unBinary() {
        boolean fSuc = false;
        try {
            fSuc = unBinaryHead() && unBinaryBody();
        } catch (Exception ex) {
            PNSLoger.e("PNS_SDK", "Protocol parsing error", ex);
        }
        return fSuc;
    }

}
