/*
 * Keeps one TCP socket to the push server and turns its byte stream into protocol messages for
 * ServiceManage. A daemon receive thread polls every three seconds. While connected, it reads into
 * a fixed buffer, splits the data into length-prefixed frames, builds a protocol object by command
 * id and passes it to ServiceManage.putMessage. When a read fails, it reports the disconnect and
 * blocks on reConnectCotrl until connect() succeeds and calls notifyAll. reConnect runs connect()
 * on a new thread and reports the outcome to ServiceManage; send writes already-packed bytes only
 * in the CONNECTED state.
 */
package cn.evledex.pns.sdk.connect;

import cn.evledex.pns.sdk.protocol.BinaryProtocol;
import cn.evledex.pns.sdk.protocol.HeartbeatMessageResp;
import cn.evledex.pns.sdk.protocol.PNSAppAuthRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.sdk.protocol.PNSOpenMessageRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidBindDevceIdRespProtocol;
import cn.evledex.pns.sdk.protocol.PNSUidUnBindDevceIdRespProtocol;
import cn.evledex.pns.sdk.util.ByteUtil;
import cn.evledex.pns.sdk.util.Command;
import cn.evledex.pns.sdk.util.PNSLoger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class ConnectManage {

	/**
	 * Values held in connState; receiving and sending act only in CONNECTED, and connect() passes
	 * through PRE_CONNECTED while the attempt is in progress.
	 */
	private final static byte NOT_INIT = 1;
	private final static byte NOT_CONNECTED = 2;
	private final static byte CONNECTED = 3;
	private final static byte ClOSE_CONNECTED = 4;
	private final static byte PRE_CONNECTED = 5;


    /**
     * parsePeerData rejects a frame whose length field is this value or more, and send skips
     * payloads longer than this.
     */
    static final int MAX_MSG_LEN = 5 * 1024;  /* 最大消息长度 */
    /**
     * parsePeerData compacts the buffer whenever fewer than MAX_MSG_LEN bytes are free after the
     * buffered data, so the next read always has room for a maximal frame.
     */
    static final int RECV_BUF_LEN = 16 * 1024;  /* receive buf len */

    /**
     * The receive timeout makes a blocked read throw SocketTimeoutException after 60 seconds,
     * which receivePeerData treats as a live connection.
     */
    private final static int CENNECT_TIMEOUT_LEN = 60 * 1000;
	private final static int RECEIVE_TIMEOUT_LEN = 60 * 1000;


	/**
	 * Monitor the receive thread waits on after a disconnect; connect() calls notifyAll on it once
	 * connState is CONNECTED.
	 */
	private Object reConnectCotrl = new Object();
	private byte[] recvbuf = new byte[RECV_BUF_LEN];
	/**
	 * recvOffset is where unparsed bytes start in recvbuf and recvDataLen is how many there are;
	 * checkRecvBuf requires both to be non-negative with a sum within RECV_BUF_LEN.
	 */
	private  int recvOffset = 0;
	private  int recvDataLen = 0;

	BaseThread recvThread; /**recive data thread*/

	private byte connState = NOT_INIT;
	/** socket通信 */

	protected int RECONNECT_TIME = 1000 * 60 * 2;
	protected String host = "172.16.210.180";

	protected int port = 4700; // 连接socket端口
	protected Socket socket = null;
	private DataOutputStream outStream; /* 输出流 */
    private DataInputStream inStream;   /* 输入流 */

	private ServiceManage serviceMng = null;
	public ConnectManage(final String host, final int port, final ServiceManage serviceMng) {
		this.host = host;
		this.port = port;
		this.serviceMng = serviceMng;
	}

	public void resetDns(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns false without starting anything when no ServiceManage was given; the receive thread
	 * object is created only once and kept in recvThread.
	 */
	public boolean init() {
		boolean ret = false;
		try {

			if (serviceMng != null) {
				connState = NOT_INIT;
				clearRecvBuf();
				if (recvThread == null) {
					recvThread = new ReceiveThread();
				}
				recvThread.start();
				ret = true;
			}
		} catch (Exception ex) {
			PNSLoger.e("PNS_SDK",
					" system init fialed", ex);
		}
		return ret;
	}

	/**
	 * Thread run for receive data
	 */
	public void onReceiveProcess() {
		// Does nothing until connected. After a failed read it marks the state NOT_CONNECTED,
		// tells ServiceManage, and parks the receive thread until connect() sets CONNECTED. An
		// interrupt ends the wait early, and the next task call checks the state again.
		if (CONNECTED == connState) {
			/* 接收对端的数据包 */
			if (!receivePeerData() && connState != NOT_CONNECTED) {
				/**notify service lost connection*/
				connState = NOT_CONNECTED;
				serviceMng.notifyDisconnect();
				/** 等待重连通知 信号量未释话无法继续接收 */
                synchronized (reConnectCotrl){
                    try {
                        while (connState != CONNECTED) {
                            reConnectCotrl.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
			}
		}
	}

	/**
	 * Really thread for receive data
	 */
	class ReceiveThread extends BaseThread {
		public ReceiveThread() {

		}

		@Override
		public void task() {
			onReceiveProcess();
            try {
                // The pause between calls keeps the thread from spinning while connState is not
                // CONNECTED.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * check receive buf
	 */
	private boolean checkRecvBuf() {
		if (recvOffset >= 0 &&  recvDataLen >=0  && (recvOffset + recvDataLen)<= RECV_BUF_LEN) {
			return true;
		}
		return false;
	}

	private void clearRecvBuf(){
        recvOffset = 0;
        recvDataLen = 0;
    }
	/**
	 * parse reveive buf data
	 *
	 */
	private boolean parsePeerData() {
		if (!checkRecvBuf()) {
			PNSLoger.e("PNS_SDK",
					"connectMng :parsePeerData mesage checkRecvBuf is an  illegalData");
			return false;
		}
		// Four bytes are the smallest legal frame, so fewer cannot even hold a complete header.
		while (recvDataLen >= 4) {
			int imsglen = ByteUtil.byte2short(recvbuf, recvOffset);
			if (imsglen >= MAX_MSG_LEN || imsglen < 4) // 数据长度不合法
			{
				PNSLoger.e("PNS_SDK",
						"connectMng :parsePeerData mesage  is  too length ");
				return false;
			} else if (imsglen > recvDataLen) // 数据不完整
			{
				break;// 返回继续接收
			}

			byte[] buf = new byte[imsglen];
			System.arraycopy(recvbuf, recvOffset, buf, 0, imsglen);
			recvOffset = recvOffset + imsglen;
			recvDataLen = recvDataLen - imsglen;

			if (!processOneMessage(buf)) {
				PNSLoger.e("PNS_SDK",
						"connectMng :processOneMessage == mesage  unpack  is failed");
				return false;
			}
		}

		/* recvbuf 可以放下最大长度消息 */
		if (recvOffset + recvDataLen + ConnectManage.MAX_MSG_LEN > RECV_BUF_LEN) // buf中空间小于最大包的长度
		{
			if (recvDataLen > 0)
			{
			   System.arraycopy(recvbuf, recvOffset, recvbuf, 0, recvDataLen); // 数据前移
			}
			recvOffset = 0;// 相对于移的delta
		}
		return true;
	}

	/**
	 * Receive message to the peer
	 */
	private boolean receivePeerData() {
		// isNormalStatus turns false after two unanswered heartbeats while logged in, so this
		// forces the disconnect path in onReceiveProcess.
		if (!serviceMng.isNormalStatus()) return false;
		try {
			if (!checkRecvBuf()) {
				PNSLoger.e(
						"PNS_SDK",
						"connectMng :processOneMessage == check message data is failed with  clearRecvBuf");
				clearRecvBuf();
				return true;
			}
			int recvPos = recvOffset + recvDataLen;
			int remainBufLen = RECV_BUF_LEN - recvPos;
		    // Fills only the free tail after the buffered bytes, blocking for up to the receive
		    // timeout.
		    int recvLen = inStream.read(this.recvbuf, recvPos, remainBufLen);
            if (recvLen <= -1) {
                PNSLoger.e("PNS_SDK",
                        "connectMng :receivePeerData  receive not mess!");
                return false;
            }
			recvDataLen = recvDataLen + recvLen;

			if (!parsePeerData()) {
				PNSLoger.e(
						"PNS_SDK",
						"connectMng :receivePeerData  read buf  is failed with  clearRecvBuf");
				clearRecvBuf();
				return true;
			}

			return true;
		} catch (SocketTimeoutException ex) {
			PNSLoger.i("PNS_SDK",
                    "connectMng :receivePeerData socket is timeout");
			return true;
		} catch (IOException e) {
            PNSLoger.i("PNS_SDK",
                    "connectMng :receivePeerData for  io exception");
        }catch (Exception ex) {
            PNSLoger.e("PNS_SDK",
                    "connectMng :receivePeerData for  other  exception:" + ex.getMessage());
		}
		PNSLoger.i("PNS_SDK",
				"connectMng :receivePeerData for is faild");
		return false;
	}

	/**
	 * Send message to peer
	 */
	public boolean send(BinaryProtocol binary) {
		// Returns true only when the bytes were written. A null or oversized payload returns false
		// without touching the socket, while a write exception closes the socket and leaves
		// connState NOT_CONNECTED.
		boolean ret = false;
		try {

			if (connState == CONNECTED) {
				byte[] pbuf = binary.data;
				if (pbuf != null && pbuf.length <= ConnectManage.MAX_MSG_LEN) {
					outStream.write(pbuf);
					outStream.flush();
					ret = true;
				}
			}
		} catch (Exception ex) {
			PNSLoger.e("PNS_SDK",
					"connectMng :send message is failed", ex);
			closesocket();// 出现通信异常关闭连接
		}
		return ret;
	}

	/**
	 * The connect attempt runs on its own thread so the caller is not blocked; success or failure
	 * is reported through notifyConnect or notifyDisconnect.
	 */
	public synchronized void reConnect() {

		/* 在新线程中重连，不阻塞调用方 */
		new Thread(new  Runnable() {
			@Override
			public void run() {
				/* 重连socket服务器 */
				if (connect()) {
					serviceMng.notifyConnect();
				} else {
					serviceMng.notifyDisconnect();
				}
			}
		}).start();

	}

	/**
	 * Dispatches on the command id at the fixed header position. Unknown ids return true so the
	 * parse loop simply skips them. A known id needs unBinary to succeed; false or an exception
	 * makes parsePeerData abandon the buffer.
	 */
	public boolean processOneMessage(byte[] data) {
		boolean ret = false;
		BinaryProtocol msg = null;
		int rawCommandId = ByteUtil.byte2short(data, BinaryProtocol.MSG_HEAD_CMDID_POS);
		try {
			short commandId = (short) rawCommandId;
			switch (commandId) {

			case Command.CMD_PUSH_MESSSAGE:
				msg = new PNSMessageCtxProtocol(commandId, data);
				break;
			case Command.CMD_HEARTBEAT_MESSSAGE_RESP:
				msg = new HeartbeatMessageResp(data);
				break;
			case Command.CMD_AUTH_MESSSAGE_RESP:
				msg = new PNSAppAuthRespProtocol(commandId, data);
				break;
			case Command.CMD_PUSH_OPEN_MESSSAGE_RESP:
				msg = new PNSOpenMessageRespProtocol(commandId, data);
				break;
			case Command.CMD_BIND_UID_DEVICEID_MESSSAGE_RESP:
				msg = new PNSUidBindDevceIdRespProtocol(commandId, data);
				break;
			case Command.CMD_UNBIND_UID_DEVICEID_MESSSAGE_RESP:
				msg = new PNSUidUnBindDevceIdRespProtocol(commandId, data);
				break;
			default:
				return true;
			}

			if (msg.unBinary()) {
				serviceMng.putMessage(msg);
				ret = true;
			}
		} catch (Exception ex) {
			PNSLoger.e("PNS_SDK",
					"connectMng :unpack message is failed", ex);
		}
		return ret;
	}

	public synchronized void closesocket() {
        closeConnect();
	}

	/*
	 * connect to peer
	 */
	public boolean connect() {
		boolean ret = false;
		/* connect() 清空一下数据 避免其他线程写socket */
		closeConnect();

		connState = NOT_CONNECTED;// 在线程socket超时 关闭socket 需要重新状态
		if (port > 0 && port <= 65535) {
			try {
				connState = PRE_CONNECTED;
				SocketAddress remoteAddr = new InetSocketAddress(host, port);
				socket = new Socket();
				socket.connect(remoteAddr, CENNECT_TIMEOUT_LEN); // 连接超时时间
				socket.setSoTimeout(RECEIVE_TIMEOUT_LEN);// 接收超时时间
				outStream = new DataOutputStream(socket.getOutputStream());
				inStream = new DataInputStream(socket.getInputStream());
				// CONNECTED is set before notifyAll so the waiting loop in onReceiveProcess sees
				// its exit condition when it wakes.
				connState = CONNECTED;
                clearRecvBuf();
                synchronized (reConnectCotrl){
                    reConnectCotrl.notifyAll();
                    ret = true;
                }
			} catch (Exception ex) {
				 PNSLoger.e("PNS_SDK",
						"connectMng  connect:socket connect  is failed", ex);
				 connState = NOT_CONNECTED;
			}
		} else {
			PNSLoger.e(
					"PNS_SDK",
					"connectMng  connect:socket port  is failed,port must is 0=<port<65535");
		}
		return ret;
	}

	/*
	 * close socket
	 */
	private void close() {
        if (socket != null) {
            try {
                if (recvThread != null) {
                    recvThread.kill();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                socket.close();
                socket = null;
                connState = NOT_CONNECTED;
            } catch (IOException e) {
                PNSLoger.e(
                        "PNS_SDK",
                        "connectMng close(): connect:socket close  is failed",e);
            }
        }
	}

	/**
	 * Shares the instance monitor with closesocket and reConnect. It sets NOT_CONNECTED and clears
	 * the buffer before closing the streams, so other threads stop sending and parsing first.
	 */
	private synchronized void closeConnect() {
		if (socket != null) {
            try {
                clearRecvBuf();
                connState = NOT_CONNECTED;
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                socket.close();
                socket = null;
            } catch (Exception ex) {
                PNSLoger.e("PNS_SDK",
                        "connectMng :close socket is failed"
                                + ex.getMessage());
            }
        }
	}

    /**
     * True during a connect attempt as well as after success.
     */
    public boolean isConnectedOrConnecting() {
        return (connState == PRE_CONNECTED || connState == CONNECTED);
    }
}
