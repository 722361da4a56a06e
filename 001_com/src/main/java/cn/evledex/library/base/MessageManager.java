package cn.evledex.library.base;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide notify bus: every registered handler gets a copy of each message.
 */
public class MessageManager {

	private static final MessageManager INSTANCE = new MessageManager();

	private final List<Handler> handlers = new ArrayList<Handler>();

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	public synchronized void registerHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void unregisterHandler(Handler handler) {
		handlers.remove(handler);
	}

	public synchronized void sendNotifyMessage(Message msg) {
		for (Handler handler : handlers) {
			handler.sendMessage(Message.obtain(handler, msg.what, msg.obj));
		}
	}
}
