package cn.evledex.calendar.net;

/**
 * The query parameters of a calendar request.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	private static final long serialVersionUID = 1L;
}
