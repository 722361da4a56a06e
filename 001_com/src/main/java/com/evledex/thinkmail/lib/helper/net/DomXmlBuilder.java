package com.evledex.thinkmail.lib.helper.net;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Builds a mail server request body: an &lt;object&gt; root holding
 * &lt;string name="..."&gt;, &lt;int name="..."&gt;, &lt;array&gt; and nested &lt;object&gt; elements.
 */
public class DomXmlBuilder {

    private Document document;
    private Element root;

    public Element buildRootElement() {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        root = document.createElement("object");
        document.appendChild(root);
        return root;
    }

    public Element addStringElement(String name, String value) {
        return addStringElement(name, value, null);
    }

    public Element addStringElement(String name, String value, Element parent) {
        return addElement("string", "name", name, value, parent);
    }

    public Element addIntElement(String name, String value) {
        return addIntElement(name, value, null);
    }

    public Element addIntElement(String name, String value, Element parent) {
        return addElement("int", "name", name, value, parent);
    }

    public Element addObjectElement(String name, String value) {
        return addObjectElement(name, value, null);
    }

    public Element addObjectElement(String name, String value, Element parent) {
        return addElement("object", "name", name, value, parent);
    }

    /** An element with an optional attribute, under the parent or else under the root. */
    public Element addElement(String tag, String attributeName, String attributeValue, Element parent) {
        return addElement(tag, attributeName, attributeValue, null, parent);
    }

    private Element addElement(String tag, String attributeName, String attributeValue, String text,
            Element parent) {
        Element element = document.createElement(tag);
        if (attributeName != null && attributeValue != null) {
            element.setAttribute(attributeName, attributeValue);
        }
        if (text != null) {
            element.setTextContent(text);
        }
        (parent != null ? parent : root).appendChild(element);
        return element;
    }

    public String buildXmlString() {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
