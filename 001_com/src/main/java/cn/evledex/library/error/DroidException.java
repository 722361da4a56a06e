package cn.evledex.library.error;

public class DroidException extends Exception {

	private static final long serialVersionUID = 1L;

	public DroidException(String message) {
		super(message);
	}
}
