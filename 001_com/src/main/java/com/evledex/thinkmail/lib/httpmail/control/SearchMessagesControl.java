/*
 * Builds the request body for a POST mail search and turns the reply into an array of
 * HttpMimeMessage. buildNode reads its options from queryString, which must hold six "_"-separated
 * parts: the keyword, then "true"/"false" for sender, receiver, subject, unread and attachment. It
 * also reads a start time from params[1]. The body carries fixed paging and sort fields first,
 * then one "contains" condition per searched field, an optional date bound and optional flag
 * filters.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;

public class SearchMessagesControl  extends BaseRequestControl{
	public SearchMessagesControl(Context c, Account account, String queryString) {
		super(c, account, queryString);
	}
	
	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}
	@Override
	public BodyNode buildNode(Object... params) {
		// params[1] must be a non-null Long, since a null fails later at starttime.equals; zero
		// means no date bound. params[0] is never read.
		final Long starttime = (Long) params[1];//起始时间，非0时只查询该时间之前的邮件
		
		// split("_") keeps a leading empty part, so "_true_false_false_false_false" still yields
		// six fields with an empty keyword in str[0]. A keyword containing "_" shifts every later
		// field, and fewer than six parts throws ArrayIndexOutOfBoundsException.
		String[] str = queryString.split("_");
		String queryStr = str[0];//主题内容发件人收件人搜索 关键字
		String sender = str[1];//发件人是否选中
		String receiver = str[2];//收件人是否选中
		String subject = str[3];//主题是否选中
		String unread = str[4];//未读是否选中
		String attach = str[5];//附件是否选中
		
		BodyNode rootNode = new BodyNode();
		rootNode.setTag("object");
		
		// Fixed query settings come first: fid 0 with recursive 1, order receiveDate with desc 1,
		// total 20 with start 1, ignoreCase 0 and isSearch 1.
		BodyNode node = new BodyNode("int",
				"name", "fid", "0");
		rootNode.addBodyNodes(node);
		
		node = new BodyNode(
				"string", "name",
				"order", "receiveDate"); // 排序方式 
		rootNode.addBodyNodes(node);
		
		node = new BodyNode("int",
				"name", "desc", "1");
		rootNode.addBodyNodes(node);
		
		node = new BodyNode("int",
				"name", "recursive", "1");
		rootNode.addBodyNodes(node);
		
		node = new BodyNode("int",
				"name", "total",
				"20");
		rootNode.addBodyNodes(node);
		
		node = new BodyNode("int",
				"name", "start",
				"1");
		rootNode.addBodyNodes(node);
		
		node = new BodyNode("int",
				"name", "ignoreCase",
				"0");
		rootNode.addBodyNodes(node);
		
		node = new BodyNode("int",
				"name", "isSearch",
				"1");
		rootNode.addBodyNodes(node);
		
		
		// This flags object only carries top=0. When the unread or attachment option is set, a
		// second object also named flags is appended to the root near the end.
		final BodyNode node_object = new BodyNode("object",
				"name", "flags", null);
		BodyNode node_object1 = new BodyNode("int",
				"name", "top",
				"0");
		node_object.addBodyNodes(node_object1);
		rootNode.addBodyNodes(node_object);
		
		//发件人、收件人和主题都没有选中时，“高级搜索所有项”为1
		if(sender.equals("false") && receiver.equals("false") && subject.equals("false")){
		 // Only the exact text "false" counts as unselected here, while the else branch adds a
		 // field only for the exact text "true".
		 node = new BodyNode("int",
				"name", "isFullSearch",
				"1");
		 rootNode.addBodyNodes(node);
		}else{//发件人、收件人和主题其中一个项目或几个项目选中时，“高级搜索所有项”为0
			node = new BodyNode("int",
				"name", "isFullSearch",
				"0");
		    rootNode.addBodyNodes(node);
		}
		
		// Collects one object per filter, each holding field, operator and value nodes. It is
		// attached to the root only after the optional date bound has been added.
		BodyNode node_array = null;
		
		//查询条件
		node_array = new BodyNode(
				"array", "name",
				"condictions", null);
		//发件人、收件人和主题都没有选中时，按内容、发件人、收件人、主题和附件名全部搜索
		if(sender.equals("false") && receiver.equals("false") && subject.equals("false")){
			// Full search puts the same keyword into five contains conditions, for content, from,
			// to, subject and attachName, in that order.
			BodyNode node_object1_1= new BodyNode(
					"object", null, null, null);
			
			//内容
			node_object1 = new BodyNode("string",
					"name", "field", "content");
			BodyNode node_object2 = new BodyNode("string",
					"name", "operator", "contains");
			BodyNode node_object3 = new BodyNode("string",
					"name", "value", queryStr);/* 搜索关键字 */
			node_object1_1.addBodyNodes(node_object1);
			node_object1_1.addBodyNodes(node_object2);
			node_object1_1.addBodyNodes(node_object3);
			node_array.addBodyNodes(node_object1_1);
			
			BodyNode node_object2_1= new BodyNode(
					"object", null, null, null);
			
			//发件人
			node_object1 = new BodyNode("string",
					"name", "field", "from");// 发件人from
			node_object2 = new BodyNode("string",
					"name", "operator", "contains");
			node_object3 = new BodyNode("string",
					"name", "value", queryStr);/* 搜索关键字 */
			node_object2_1.addBodyNodes(node_object1);
			node_object2_1.addBodyNodes(node_object2);
			node_object2_1.addBodyNodes(node_object3);
			node_array.addBodyNodes(node_object2_1);
			
			BodyNode node_object3_1= new BodyNode(
					"object", null, null, null);
			
			//收件人
			node_object1 = new BodyNode("string",
					"name", "field", "to");// 收件人to
			node_object2 = new BodyNode("string",
					"name", "operator", "contains");
			node_object3 = new BodyNode("string",
					"name", "value", queryStr);/* 搜索关键字 */
			node_object3_1.addBodyNodes(node_object1);
			node_object3_1.addBodyNodes(node_object2);
			node_object3_1.addBodyNodes(node_object3);
			node_array.addBodyNodes(node_object3_1);
			
			BodyNode node_object4_1= new BodyNode(
					"object", null, null, null);
			
			//主题
			node_object1 = new BodyNode("string",
					"name", "field", "subject");// subject
			node_object2 = new BodyNode("string",
					"name", "operator", "contains");
			node_object3 = new BodyNode("string",
					"name", "value", queryStr);/* 搜索关键字 */
			node_object4_1.addBodyNodes(node_object1);
			node_object4_1.addBodyNodes(node_object2);
			node_object4_1.addBodyNodes(node_object3);
			node_array.addBodyNodes(node_object4_1);
			
			final BodyNode node_object5_1= new BodyNode(
					"object", null, null, null);
			
			//附件
			node_object1 = new BodyNode("string",
					"name", "field", "attachName");// 附件
			node_object2 = new BodyNode("string",
					"name", "operator", "contains");
			node_object3 = new BodyNode("string",
					"name", "value", queryStr);/* 搜索关键字 */
			node_object5_1.addBodyNodes(node_object1);
			node_object5_1.addBodyNodes(node_object2);
			node_object5_1.addBodyNodes(node_object3);
			node_array.addBodyNodes(node_object5_1);
		}else{//发件人、收件人、主题其中一个或两个或多个选中，接口中的高级搜索所有项不选中，接口中将要传的字段根据用户的勾选属性传（发件人、收件人、主题）
			//发件人
			if(sender!=null && sender.equals("true")){
				BodyNode node_object2_1= new BodyNode(
						"object", null, null, null);
				node_object1 = new BodyNode("string",
						"name", "field", "from");// 发件人from
				BodyNode node_object2 = new BodyNode("string",
						"name", "operator", "contains");
				BodyNode node_object3 = new BodyNode("string",
						"name", "value", queryStr);/* 搜索关键字 */
				node_object2_1.addBodyNodes(node_object1);
				node_object2_1.addBodyNodes(node_object2);
				node_object2_1.addBodyNodes(node_object3);
				node_array.addBodyNodes(node_object2_1);
			}
			
			//收件人
			if(receiver!=null && receiver.equals("true")){
				BodyNode node_object3_1= new BodyNode(
						"object", null, null, null);
				node_object1 = new BodyNode("string",
						"name", "field", "to");// 收件人to
				BodyNode node_object2 = new BodyNode("string",
						"name", "operator", "contains");
				BodyNode node_object3 = new BodyNode("string",
						"name", "value", queryStr);/* 搜索关键字 */
				node_object3_1.addBodyNodes(node_object1);
				node_object3_1.addBodyNodes(node_object2);
				node_object3_1.addBodyNodes(node_object3);
				node_array.addBodyNodes(node_object3_1);
			}
			
			//主题
			if(subject!=null && subject.equals("true")){
				BodyNode node_object4_1= new BodyNode(
						"object", null, null, null);
				node_object1 = new BodyNode("string",
						"name", "field", "subject");// subject
				BodyNode node_object2 = new BodyNode("string",
						"name", "operator", "contains");
				BodyNode node_object3 = new BodyNode("string",
						"name", "value", queryStr);/* 搜索关键字 */
				node_object4_1.addBodyNodes(node_object1);
				node_object4_1.addBodyNodes(node_object2);
				node_object4_1.addBodyNodes(node_object3);
				node_array.addBodyNodes(node_object4_1);
			}
			
		}
		
		// A non-zero start time adds a receiveDate LE condition holding the value as passed. For
		// example, starttime 12345 sends the int value "12345".
		if(!starttime.equals(Long.valueOf(0))){
		        final BodyNode node_object5= new BodyNode(
		    	        "object", null, null, null);    
			    node_object1 = new BodyNode(
				        "string", "name",
					    "field", "receiveDate");
		        BodyNode node_object2 = new BodyNode(
			            "string", "name",
				        "operator", "LE");
		        BodyNode node_object3= new BodyNode("int",
			            "name", "value", String.valueOf(starttime)); 
		        node_object5.addBodyNodes(node_object1);
		        node_object5.addBodyNodes(node_object2);
		        node_object5.addBodyNodes(node_object3);
		        node_array.addBodyNodes(node_object5);
			}
		
		// The conditions array lands after the first flags object and before the optional second
		// one.
		rootNode.addBodyNodes(node_array);
		
		//未读附件属性
		if(unread.equals("true")||attach.equals("true")){
			BodyNode node_object6 = new BodyNode("object",
					"name", "flags", null);
			if(unread.equals("true")){
				BodyNode node_object6_1 = new BodyNode("int",
						"name", "read", "1");
				node_object6.addBodyNodes(node_object6_1);
			}
			if(attach.equals("true")){
				BodyNode node_object7_1= new BodyNode("int",
						"name", "attached", "1");
				node_object6.addBodyNodes(node_object7_1);
			}
			rootNode.addBodyNodes(node_object6);
		}
		return rootNode;
	}
	
	@Override
	public Object parseData(String json) {
		// Gson maps the reply to HttpMimeMessage[]. Unlike SendMessageControl, a parse failure is
		// not caught here and propagates to the caller.
		Gson gson = new Gson();
		return gson.fromJson(json,
				HttpMimeMessage[].class);
	}
	
	@Override
	public String errorMsg() {
		return "收索邮件失败！";
	}
}
