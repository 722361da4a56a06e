/*
 * Builds the body of a POST that adds a label, removes a label or runs an "empty" operation over a
 * set of message ids, chosen by an integer code in the first argument. The reply is returned as
 * the raw JSON string.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

import java.util.ArrayList;

/**
 * 为邮件添加/删除标签
 * 
 */
public class MessagesLabelControl extends BaseRequestControl {
	public MessagesLabelControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	@Override
	public BodyNode buildNode(Object... params) {
		//type,lableid,mids
		int type = (Integer)params[0];
		BodyNode node = new BodyNode();// object..
		node.setTag("object");
		//type
		String strType = "";
		// Maps 1 to add, 2 to delete and 3 to empty; any other code leaves type as an empty string
		// and continues down the label path.
		switch (type) {
		case 1:
			strType = "add";
			break;
		case 2:
			strType = "delete";
			break;
		case 3:
			strType = "empty";
			break;
		}
		BodyNode typeNode = new BodyNode("string", "name","type", strType);
		node.addBodyNodes(typeNode);
		// 清空时params[1]为邮件id列表
		if(3==type){
			BodyNode mids = new BodyNode("array", "name", "ids", "");
			//midlist
			ArrayList<String> listmids = (ArrayList<String>)params[1];
			for(int i=0,len=listmids.size();i<len;i++){
				BodyNode mid = new BodyNode();
				mid.setTag("string");
				mid.setText(listmids.get(i));
				mids.addBodyNodes(mid);
			}
			node.addBodyNodes(mids);
			return node;
		}
		//lableid
		BodyNode lableid = new BodyNode("int", "name","labelId", ""+params[1]);
		node.addBodyNodes(lableid);
		//mids
		BodyNode mids = new BodyNode("array", "name", "ids", "");
		//midlist
		ArrayList<String> listmids = (ArrayList<String>)params[2];
		for(int i=0,len=listmids.size();i<len;i++){
			BodyNode mid = new BodyNode();
			mid.setTag("string");
			mid.setText(listmids.get(i));
			mids.addBodyNodes(mid);
		}
		node.addBodyNodes(mids);
		return node;
	}

	@Override
	public Object parseData(String json) {
		return json;
	}

	@Override
	public String errorMsg() {
		return ThinkMailSDKManager.instance
				.getString("operator_fail");
	}

}
