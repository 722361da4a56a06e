/*
 * TimerTask that ends a pending free login. When it fires, it logs, reports onError("error") to
 * the callback and unregisters LoginFacade's SMS receivers on its Context. Each new instance
 * becomes the static current task that getCurrent returns.
 */
package mail139.umcsdk.core;

import android.content.Context;

import java.util.TimerTask;

import mail139.umcsdk.interfaces.CallbackFreeLogin;

public class LoginTimeoutTask extends TimerTask {

	private CallbackFreeLogin callback;
	private Context context;
	private static LoginTimeoutTask current;

	public static TimerTask getCurrent() {
		return current;
	}

	public LoginTimeoutTask(Context context, CallbackFreeLogin callback) {
		this.callback = callback;
		this.context = context;
		current = this;
	}

	@Override
	public void run() {
		Logger.logError("TimerUtils:", "not receiver message");
		callback.onError("error");
		LoginFacade.unregisterReceivers(context);
	}
}
