/*
 * Stand-in for the 139 mail address book service (the address API and "addrsvr"), which can't be
 * had here; the mail server stand-in serves it for its 139 sessions. Each user's book keeps
 * contacts (the API's letter keys: sd serial id, c name, y email, p mobile, mte modify time),
 * groups with their members, the contacts deleted since a time, and the VIP group. It answers
 * QueryIncrementContacts and QueryDeletedContacts (JSON), addrsvr/QueryContactsAndGroup (JSON),
 * addrsvr/QueryVip, addrsvr/AddGroupList and addrsvr/DelGroupList (XML), with the sid in the query.
 */
package stubs.mail;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AddressBook {

    private static final class Book {
        final Map<String, Map<String, Object>> contacts = new LinkedHashMap<String, Map<String, Object>>();
        final Map<String, String> groups = new LinkedHashMap<String, String>();
        final Map<String, Set<String>> members = new LinkedHashMap<String, Set<String>>();
        final Map<String, String> deleted = new LinkedHashMap<String, String>();
        final String vipGroup = "9001";
        final Set<String> vips = new LinkedHashSet<String>();
        long clock;

        String tick() {
            return String.format("%014d", ++clock);
        }
    }

    private final Map<String, Book> books = new ConcurrentHashMap<String, Book>();

    private Book book(String email) {
        Book book = books.get(email.toLowerCase());
        if (book == null) {
            book = new Book();
            books.put(email.toLowerCase(), book);
        }
        return book;
    }

    public synchronized void addGroup(String email, String groupId, String name) {
        book(email).groups.put(groupId, name);
        book(email).members.put(groupId, new LinkedHashSet<String>());
    }

    /** A contact of the user's book in the group (null for none). */
    public synchronized void addContact(String email, String groupId, String serialId, String name, String address,
            String mobile) {
        Book book = book(email);
        Map<String, Object> contact = new LinkedHashMap<String, Object>();
        contact.put("sd", serialId);
        contact.put("c", name);
        contact.put("y", address);
        contact.put("p", mobile);
        contact.put("mte", book.tick());
        book.contacts.put(serialId, contact);
        if (groupId != null) {
            book.members.get(groupId).add(serialId);
        }
    }

    /** The addresses of the user's VIP contacts. */
    public synchronized List<String> vipAddresses(String email) {
        List<String> addresses = new ArrayList<String>();
        Book book = book(email);
        for (String sd : book.vips) {
            addresses.add(String.valueOf(book.contacts.get(sd).get("y")));
        }
        return addresses;
    }

    /** Answers the request when it is one of the address book's; the user is the session's, or null. */
    boolean serve(HttpExchange exchange, String user, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String reply;
        synchronized (this) {
            if (!path.startsWith("/addrsvr/") && !"QueryIncrementContacts".equals(name)
                    && !"QueryDeletedContacts".equals(name)) {
                return false;
            }
            if (user == null) {
                reply = xml(name, "2012", "the session is not valid", "");
            } else {
                reply = answer(name, book(user), parse(body));
            }
        }
        Http.send(exchange, 200, reply.startsWith("{") ? "application/json; charset=utf-8" : "text/xml; charset=utf-8",
                reply.getBytes("UTF-8"));
        return true;
    }

    private String answer(String name, Book book, Document body) {
        if ("QueryIncrementContacts".equals(name)) {
            String since = text(body, "ModifyTime");
            List<Object> contacts = new ArrayList<Object>();
            for (Map<String, Object> contact : book.contacts.values()) {
                if (String.valueOf(contact.get("mte")).compareTo(since) > 0) {
                    contacts.add(contact);
                }
            }
            List<Object> groups = new ArrayList<Object>();
            Map<String, Object> members = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, String> group : book.groups.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("gd", group.getKey());
                item.put("gn", group.getValue());
                item.put("cn", book.members.get(group.getKey()).size());
                groups.add(item);
                members.put(group.getKey(), new ArrayList<Object>(book.members.get(group.getKey())));
            }
            Map<String, Object> reply = result("0");
            reply.put("Contacts", contacts);
            reply.put("Group", groups);
            reply.put("GroupMember", members);
            return Json.write(reply);
        } else if ("QueryDeletedContacts".equals(name)) {
            String since = text(body, "ModifyTime");
            List<Object> contacts = new ArrayList<Object>();
            for (Map.Entry<String, String> deleted : book.deleted.entrySet()) {
                if (deleted.getValue().compareTo(since) > 0) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("sd", deleted.getKey());
                    contacts.add(item);
                }
            }
            Map<String, Object> reply = result("0");
            reply.put("Contacts", contacts);
            return Json.write(reply);
        } else if ("QueryContactsAndGroup".equals(name)) {
            Map<String, Object> contact = book.contacts.get(text(body, "SerialId"));
            Map<String, Object> reply = result(contact == null ? "1" : "0");
            List<Object> list = new ArrayList<Object>();
            if (contact != null) {
                list.add(contact);
            }
            reply.put("ContactsInfo", list);
            return Json.write(reply);
        } else if ("QueryVip".equals(name)) {
            StringBuilder infos = new StringBuilder("<VipId>" + book.vipGroup + "</VipId>");
            for (String sd : book.vips) {
                infos.append("<VipInfo><SerialId>").append(sd).append("</SerialId><FamilyEmail>")
                        .append(book.contacts.get(sd).get("y")).append("</FamilyEmail></VipInfo>");
            }
            return xml(name, "0", "Operate successful", infos.toString());
        } else if ("AddGroupList".equals(name) || "DelGroupList".equals(name)) {
            String sd = text(body, "SerialId");
            if (!book.vipGroup.equals(text(body, "GroupId")) || !book.contacts.containsKey(sd)) {
                return xml(name, "1", "no such group or contact", "");
            }
            if ("AddGroupList".equals(name)) {
                book.vips.add(sd);
            } else {
                book.vips.remove(sd);
            }
            return xml(name, "0", "Operate successful", "");
        }
        return xml(name, "1", "unknown request", "");
    }

    private static Map<String, Object> result(String code) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("ResultCode", code);
        return reply;
    }

    private static String xml(String name, String code, String message, String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + name + "Resp><ResultCode>" + code
                + "</ResultCode><ResultMsg>" + message + "</ResultMsg>" + content + "</" + name + "Resp>";
    }

    private static Document parse(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        if (body.length == 0) {
            return factory.newDocumentBuilder().newDocument();
        }
        return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
