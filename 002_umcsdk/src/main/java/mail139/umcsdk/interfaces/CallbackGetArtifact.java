package mail139.umcsdk.interfaces;

/** Result of asking for an artifact. */
public interface CallbackGetArtifact {
	void onCallback(boolean success, String returnCode, String desc, String artifact, String exParam);
}
