package com.evledex.thinkmail.ui.util;

import com.evledex.thinkmail.lib.httpmail.control.entity.Login139AuthBean;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the 139 mail authentication reply: elements resultcode, partId, sid, rmKey and
 * userTelNumber, each found by name anywhere in the document.
 */
public class AnalysisLogin139AuthXML {

    public Login139AuthBean getlogin139AuthObject(InputSource source) {
        Login139AuthBean bean = new Login139AuthBean();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
            bean.setResultcode(text(root, "resultcode"));
            bean.setPartId(text(root, "partId"));
            bean.setSid(text(root, "sid"));
            bean.setRmKey(text(root, "rmKey"));
            bean.setUserTelNumber(text(root, "userTelNumber"));
        } catch (Exception e) {
            bean.setResultcode("");
        }
        return bean;
    }

    private static String text(Element root, String name) {
        NodeList nodes = root.getElementsByTagName(name);
        Node node = nodes.getLength() > 0 ? nodes.item(0) : null;
        return node == null ? null : node.getTextContent();
    }
}
