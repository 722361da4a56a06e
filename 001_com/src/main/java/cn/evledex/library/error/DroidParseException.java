package cn.evledex.library.error;

public class DroidParseException extends DroidException {

	private static final long serialVersionUID = 1L;

	public DroidParseException(String message) {
		super(message);
	}
}
