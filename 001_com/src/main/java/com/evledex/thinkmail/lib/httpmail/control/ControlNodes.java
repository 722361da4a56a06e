package com.evledex.thinkmail.lib.httpmail.control;

import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

/**
 * Body pieces that several controls build the same way.
 */
class ControlNodes {

	static BodyNode object() {
		BodyNode root = new BodyNode();
		root.setTag("object");
		return root;
	}

	/** An array of string ids. */
	static BodyNode ids(String name, Iterable<?> values) {
		BodyNode array = new BodyNode("array", "name", name, null);
		for (Object value : values) {
			array.addBodyNodes(new BodyNode("string", null, null, String.valueOf(value)));
		}
		return array;
	}

	/** A search of a folder, newest first, returning the given fields. */
	static BodyNode search(String fid, String fields) {
		BodyNode root = object();
		root.addBodyNodes(new BodyNode("int", "name", "fid", fid));
		root.addBodyNodes(new BodyNode("string", "name", "order", "receiveDate"));
		root.addBodyNodes(new BodyNode("int", "name", "desc", "1"));
		root.addBodyNodes(new BodyNode("int", "name", "isSearch", "1"));
		root.addBodyNodes(new BodyNode("string", "name", "filterFields", fields));
		return root;
	}

	/** One search condition on a field. */
	static BodyNode condition(String field, String operator, Object value) {
		BodyNode condition = object();
		condition.addBodyNodes(new BodyNode("string", "name", "field", field));
		condition.addBodyNodes(new BodyNode("string", "name", "operator", operator));
		condition.addBodyNodes(new BodyNode("int", "name", "value", String.valueOf(value)));
		return condition;
	}
}
