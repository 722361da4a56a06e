/*
 * Turns a public key reply into its callback, passing the public key, key token and account on
 * success and nulls otherwise.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.core.Logger;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackGetPubKey;

public class PubKeyReceiver extends BaseReceiver {
	CallbackGetPubKey pubKeyCallback;
    
	public PubKeyReceiver(CallbackGetPubKey callback){
		this.pubKeyCallback = callback;
	}
	
	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		try {
			if (requestStatus) {
				// All three fields are required; if any is missing, the exception is caught and
				// the failure callback gets false with the parsed code.
				String pubKey = result.getString("publickey");
				String keyToken = result.getString("keytoken");
				String account = result.getString("account");
				Logger.logDebug("IReceiverGetPubKey", "pubKey:"+pubKey);
				Logger.logDebug("IReceiverGetPubKey", "keyToken:"+keyToken);
				pubKeyCallback.onCallback(requestStatus, returnCode, desc,
						pubKey, keyToken, account);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pubKeyCallback.onCallback(false, returnCode, desc, null, null, null);

	}

}
