/*
 * Runs one HTTP request for an AEntity when run is called, retrying as the client's retry handler
 * allows, and writes the outcome onto the entity. run hands off to the inherited sendEntity. This
 * class supplies send, which drives makeRequest through makeRequestWithRetries, and
 * catchException, which turns an IOException message into a sentStatus. On a 200 reply the body is
 * stored and decoded into the entity, and on login paths the RMKEY cookie value is copied into the
 * account shared through CalendarSDK. Interruption is checked before and after executing, so a
 * cancelled request leaves the entity unchanged.
 */
package cn.evledex.calendar.net;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.framework.net.ACommunication;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.library.app.BaseApplication;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 异步请求
 * 
 */
class AsyncHttpRequest extends ACommunication implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	/**
	 * Attempt counter passed to the retry handler. It rises only for the exception types that
	 * consult the handler and is never reset.
	 */
	private int executionCount;

	public AsyncHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
			AEntity entity) {
		super(entity);
		this.client = client;
		this.context = context;
		this.request = request;
	}

	@Override
	public void run() {
		sendEntity();
	}

	private void makeRequest() throws IOException {
		if (!Thread.currentThread().isInterrupted()) {
			try {
				HttpResponse response = client.execute(request, context);
				if (!Thread.currentThread().isInterrupted()) {
					if (entity != null) {
						StatusLine status = response.getStatusLine();
						String responseBody = null;
						HttpEntity temp = response.getEntity();
						if (temp != null) {
							temp = new BufferedHttpEntity(temp);
							// EntityUtils falls back to UTF-8 only when the response names no
							// charset. responseBody stays null when there is no entity, and the
							// decoders then report ERROR_BADDATAFORMAT.
							responseBody = EntityUtils.toString(temp, "UTF-8");
						}

						if (status.getStatusCode() == 200) {
							// 通过判断request的url来判断是否是登录URL
							if (CalendarHttpApiV1.isLoginRequest(request.getURI().getPath())) {
								String rmkey = null;
								for (Header header : response.getHeaders("Set-Cookie")) {
									if (header.getValue().contains("RMKEY")) {
										String str = header.getValue(); // RMKEY=AAAAA;path=/
										int end = str.indexOf(";");
										// Takes the text after the first '=' up to the first ';',
										// or to the end when there is no ';'.
										rmkey = str.substring(str.indexOf("=") + 1, end < 0 ? str.length() : end); // AAAAA
										CalendarSDK.getInstance(BaseApplication.CONTEXT).getCalAccount().setRmkey(rmkey);
										break;
									}
								}
							}
							entity.receiveData = responseBody;
							entity.decodeReceiveData(responseBody);
							// SUCCESS marks transport success only. A reply that fails to decode
							// still gets it, with the entity's own success flag left false.
							entity.sentStatus = "SUCCESS";
						} else if (status.getStatusCode() == 401) {
							entity.sentStatus = "ERROR_AUTHORIZATION";

						} else {
							entity.sentStatus = "ERROR_SERVER";
						}

					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// When the thread is interrupted, the exception is swallowed, so the retry loop
				// sees a normal return.
				if (!Thread.currentThread().isInterrupted()) {
					throw e;
				}
			}
		}
	}

	private void makeRequestWithRetries() throws ConnectException {
		boolean retry = true;
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
		while (retry) {
			retry = false;
			try {
				makeRequest();
				return;
			} catch (UnknownHostException e) {
				cause = e;
			} catch (SocketException e) {
				cause = e;
			} catch (SocketTimeoutException e) {
				cause = e;
			} catch (IOException e) {
				cause = e;
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			} catch (NullPointerException e) {
				cause = new IOException("NPE in HttpClient" + e.getMessage());
				retry = retryHandler.retryRequest(cause, ++executionCount, context);
			}
		}
		// The loop ends here only after a caught failure. The cause is wrapped so its message
		// carries over.
		ConnectException ex = new ConnectException(cause != null ? cause.getMessage() : null);
		ex.initCause(cause);
		throw ex;
	}

	@Override
	protected void send() throws IOException {
		makeRequestWithRetries();
	}

	@Override
	protected void catchException(IOException ex) {
		String msg = ex.getMessage();
		// For example, a cause message containing "Connection refused" gives ERROR_SERVER, and a
		// null message gives ERROR_NET.
		if (msg != null && msg.indexOf("Connection timed out") > -1) {
			entity.sentStatus = "TIMEOUT";
		} else if (msg != null && msg.indexOf("Connection refused") > -1) {
			entity.sentStatus = "ERROR_SERVER";
		} else {
			entity.sentStatus = "ERROR_NET";
		}
	}
}
