/*
 * Turns request descriptions into Volley requests. It holds a query-parameter map and a factory
 * for BaseJsonRequest, plus two body trees: BodyNode, rendered as XML, and MimeBodyNode, rendered
 * as multipart form text. Controls build a tree, call toString on it to get the body string, and
 * pass that string with headers to newRequest. Tag holds the element names the XML trees use.
 */
package com.evledex.thinkmail.lib.httpmail.control.requestbuild;

import android.util.Xml;

import com.android.volley.Response;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.HttpUrlHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class RequestBuilder {
	/**
	 * A LinkedHashMap keeps query parameters in insertion order. Putting an existing key replaces
	 * its value but keeps its position.
	 */
	private final Map<String, String> params;

	public RequestBuilder() {
		params = new LinkedHashMap<String, String>();
	}

	public void addGetParam(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Parameters are never cleared, so every param added so far is appended to each later request
	 * built by this instance. A null body is sent as an empty string.
	 */
	public BaseJsonRequest newRequest(String url, int method,
			Response.Listener<JSONObject> responseListener,
			Response.CommonListener responseErrorListener,
			Map<String, String> headers, String requestBody) {
		if (!params.isEmpty()) {
			url = HttpUrlHelper.getUrlWithQueryString(url, params);
		}
		if (requestBody == null) {
			requestBody = "";
		}
		BaseJsonRequest mRequest = new BaseJsonRequest(url, headers, requestBody,
				responseListener, responseErrorListener);

		return mRequest;
	}

	/**
	 * One XML element: tag is the element name, with at most one attribute, optional text, and
	 * child elements written after the text.
	 */
	public static class BodyNode {

		private String tag;

		private String attributeName;

		private String attributeValue;

		private String text;

		private final List<BodyNode> bodyNodes = new ArrayList<BodyNode>();

		public BodyNode() {
		}

		public BodyNode(String tag, String attributeName,
				String attributeValue, String text) {
			this.tag = tag;
			this.attributeName = attributeName;
			this.attributeValue = attributeValue;
			this.text = text;
		}

		public List<BodyNode> getBodyNodes() {
			return bodyNodes;
		}

		public void addBodyNodes(BodyNode bodyNode) {
			bodyNodes.add(bodyNode);
		}

		public String getAttributeName() {
			return attributeName;
		}

		public void setAttributeName(String attributeName) {
			this.attributeName = attributeName;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getAttributeValue() {
			return attributeValue;
		}

		public void setAttributeValue(String attributeValue) {
			this.attributeValue = attributeValue;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return buildRequestBody(this);
		}

		/**
		 * Writes the root's tag with its children nested depth-first, then drops the leading XML
		 * declaration. A root "object" with one child (string, name=type, text read) yields
		 * <object><string name="type">read</string></object>. The root's own attribute and text
		 * are not written. A null root gives "", and a serializer exception prints its trace and
		 * returns null.
		 */
		public String buildRequestBody(BodyNode rootNode) {
			String body = null;
			if (rootNode == null) {
				body = "";
			} else {
				XmlSerializer xml = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				try {
					xml.setOutput(writer);
					xml.startDocument("utf-8", null);
					xml.startTag("", rootNode.getTag());
					List<BodyNode> nodes = rootNode.getBodyNodes();
					parseNode(nodes, xml);
					xml.endTag("", rootNode.getTag());
					xml.endDocument();
					writer.toString();
					writer.toString().replaceFirst(
							"<\\?xml([^>]+)>", "");
					// strip the XML declaration from the serialized body
					body = writer.toString().replaceFirst("<\\?xml([^>]+)>", "");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return body;
		}

		/**
		 * Recurses into each node's children, so nesting in the tree matches nesting in the XML.
		 * An attribute is written only when its name is non-null, and text only when it is
		 * non-null.
		 */
		private void parseNode(List<BodyNode> nodes, XmlSerializer xml)
				throws IllegalArgumentException, IllegalStateException,
				IOException {
			if (!nodes.isEmpty()) {
				int size = nodes.size();
				for (int i = 0; i < size; i++) {
					BodyNode node = nodes.get(i);
					String tag = node.getTag();
					xml.startTag("", tag);
					String attributeName = node.getAttributeName();
					if (attributeName != null)
						xml.attribute("", attributeName,
								node.getAttributeValue());
					String text = node.getText();
					if (text != null)
						xml.text(text);
					parseNode(node.getBodyNodes(), xml);
					xml.endTag("", tag);
				}
			}
		}
	}
	
	/**
	 * Multipart form body. Only the parts in mimeBodyNodes are rendered; toString ignores the
	 * root's own fields and any BodyNode children.
	 */
	public static class MimeBodyNode extends BodyNode {

		String bundary;
		String contentDisposition;
		String contentType;
		String contentDispositionValue;
		
		private final List<MimeBodyNode> mimeBodyNodes = new ArrayList<MimeBodyNode>();
		
		public MimeBodyNode() {}
		
		public MimeBodyNode(String bundary, String contentDisposition,
				String contentType, String contentDispositionValue) {
			super();
			this.bundary = bundary;
			this.contentDisposition = contentDisposition;
			this.contentType = contentType;
			this.contentDispositionValue = contentDispositionValue;
		}

		public List<MimeBodyNode> getMimeBodyNodes() {
			return mimeBodyNodes;
		}

		public void addMimeBodyNodes(MimeBodyNode bodyNode) {
			mimeBodyNodes.add(bodyNode);
		}
		
		/**
		 * Each part becomes a boundary line, optional header lines, and its value followed by a
		 * blank line. For example, boundary b, disposition form-data; name="type" and value x
		 * yield "--b\nContent-Disposition: form-data; name=\"type\"\nx\n\n". Parts are not
		 * rendered recursively, and a part with a null value contributes only its boundary and
		 * headers.
		 */
		@Override
		public String toString() {
			StringBuffer body = new StringBuffer();
			for (MimeBodyNode node : mimeBodyNodes) {
				body.append("--" + node.bundary + "\n");
				if (node.contentDisposition != null)
					body.append("Content-Disposition: " + node.contentDisposition
						+ "\n");
				if (node.contentType != null)
					body.append("Content-Type: " + node.contentType + "\n");
				if (node.contentDispositionValue != null)
					body.append(node.contentDispositionValue + "\n\n");
			}
			return body.toString();
		}
	}

	/**
	 * Element names that BodyNode writes for typed values.
	 */
	public static class Tag {

		public static final String ARRAY = "array";

		public static final String INT = "int";

		public static final String LONG = "long";

		public static final String FLOAT = "float";

		public static final String OBJ = "object";

		public static final String STRING = "string";
	}
}
