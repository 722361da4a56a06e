/*
 * Part of the mail server stand-in (see MailServer): reads the clients' request bodies, XML of
 * <object>, <array>, <string>, <int> and <long> elements, the children of an object named by
 * their "name" attribute.
 */
package stubs.mail;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class XmlBody {

    private XmlBody() {
    }

    /** The body's root object; empty for an empty body. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parse(byte[] body) throws Exception {
        if (body.length == 0) {
            return new LinkedHashMap<String, Object>();
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        Object value = value(root);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    private static Object value(Element element) {
        String tag = element.getTagName();
        if ("object".equals(tag)) {
            Map<String, Object> object = new LinkedHashMap<String, Object>();
            for (Element child : children(element)) {
                object.put(child.getAttribute("name"), value(child));
            }
            return object;
        }
        if ("array".equals(tag)) {
            List<Object> array = new ArrayList<Object>();
            List<Element> items = children(element);
            if (items.isEmpty() && element.getTextContent().trim().length() > 0) {
                for (String item : element.getTextContent().trim().split(",")) {
                    array.add(item);
                }
            }
            for (Element item : items) {
                array.add(value(item));
            }
            return array;
        }
        return element.getTextContent();
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<Element>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }
}
