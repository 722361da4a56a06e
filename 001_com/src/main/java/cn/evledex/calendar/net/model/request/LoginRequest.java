package cn.evledex.calendar.net.model.request;

/**
 * The password login's content.
 */
public class LoginRequest extends BaseRequest {

	public String account;
	public String password;

	public LoginRequest(String account, String password) {
		this.account = account;
		this.password = password;
	}
}
