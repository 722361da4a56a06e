/*
 * Creates a remote mail folder: buildNode turns a name and a color id into a POST body, and
 * parseData reads the new folder id from the reply's "var" field.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

public class CreateFolderControl extends BaseRequestControl{

	public CreateFolderControl(Context c, Account account) {
		super(c, account);
	}

	@Override
	public int requestMethod() {
		return Request.Method.POST;
	}

	/**
	 * 创建文件夹
	 * @param params 	(文件夹名称, 文件夹颜色id_int，255 表示 type 3)
	 */
	public BodyNode buildNode(Object... params) {
		// params[1] must be an Integer, otherwise this cast throws ClassCastException; params[0]
		// is converted with String.valueOf.
		int colorid = (Integer) params[1];
		
		// root
		BodyNode root = new BodyNode();
		root.setTag("object");
		// New folders are always created with parentId 0 and, below, folderPassFlag 0.
		BodyNode root01 = new BodyNode("int", "name", "parentId", "0");
		root.addBodyNodes(root01);

		// folderName
		BodyNode root02 = new BodyNode("string", "name", "name",
				String.valueOf(params[0]));
		root.addBodyNodes(root02);

		// A color id of 255 sends type 3 and location 10001 with no color; any other id, for
		// example 4, sends type 5, folderColor 4 and location 30001.
		if (255 == colorid) {
			BodyNode root03 = new BodyNode("int", "name", "type", "3");
			root.addBodyNodes(root03);
			
			BodyNode root04 = new BodyNode("int", "name", "location", "10001");
			root.addBodyNodes(root04);
		} else {
			BodyNode root03 = new BodyNode("int", "name", "type", "5");
			root.addBodyNodes(root03);
			
			BodyNode root04 = new BodyNode("int", "name", "folderColor",colorid + "");
			root.addBodyNodes(root04);
			
			BodyNode root05 = new BodyNode("int", "name", "location", "30001");
			root.addBodyNodes(root05);
		}

		BodyNode root06 = new BodyNode("int", "name", "folderPassFlag", "0");
		root.addBodyNodes(root06);

		return root;
	}
	
	public String errorMsg(){
		return "创建文件夹失败";
	}

	/**
	 * 解析创建文件夹成功的fid
	 */
	@Override
	public Object parseData(String stringVar) {
		// The reply's "var" must be a plain integer string, for example "57" gives the folder id
		// 57.
		return Integer.parseInt(stringVar);
	}

}
