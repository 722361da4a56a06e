/*
 * Turns a parsed reply into the artifact callback, reporting the artifact and extra parameters
 * only on success.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackGetArtifact;

public class GetArtifactReceiver extends BaseReceiver {
	CallbackGetArtifact artifactCallback;
	
	public GetArtifactReceiver(CallbackGetArtifact callback) {
		this.artifactCallback = callback;
	}

	public void onReceive(AEntity entity) {
		super.onReceive(entity);
		try {
			if (requestStatus) {
				String artifact = result.getString(TAG_ARTIFACT); 
				artifactCallback.onCallback(requestStatus, returnCode,
						desc, artifact, exParam);	
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when a "000" reply has no artifact: getString throws, so the callback gets
		// false with code "000".
		artifactCallback.onCallback(false, returnCode,desc, null, null);
		
	}

}
