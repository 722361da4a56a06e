package cn.evledex.calendar.net.model.request;

/**
 * A request's content, sent as the XML body.
 */
public interface IContentRequest {
	String fmtRequestToXmlString() throws Exception;
}
