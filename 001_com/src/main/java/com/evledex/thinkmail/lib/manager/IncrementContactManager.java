package com.evledex.thinkmail.lib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 139邮箱个人通讯录的增量同步：先取上次修改时间之后新增或修改的联系人（及分组、分组成员），
 * 写入本地库，再取已删除的联系人并从本地库删除。回复与全量接口同样是 JSON：
 * "Contacts"（联系人）、"Group"（分组）、"GroupMember"（分组id -> 联系人序列号）。
 */
public class IncrementContactManager {

    public interface IncrementContactUpdateListener {
        void onUpdateContactSucceed();

        void onUpdateContactFailed();
    }

    private final Account mAccount;
    private final IncrementContactUpdateListener mListener;
    private final Context mContext;
    private final PersonalContactDBManager mDBManager;

    public IncrementContactManager(Account account, IncrementContactUpdateListener listener, Context context) {
        mAccount = account;
        mListener = listener;
        mContext = context;
        mDBManager = new PersonalContactDBManager(context, account);
    }

    /** 开始同步；结果通过监听者告知 */
    public void updateContactInfo() {
        final String email = mAccount.getEmail();
        final String number = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        final String modifyTime = mDBManager.getModifyTime(email);
        new IncrementGetContactControl(mContext, mAccount, email, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    saveIncrement(new JSONObject(response));
                } catch (JSONException e) {
                    mListener.onUpdateContactFailed();
                    return;
                }
                requestDeleted(number, modifyTime);
            }
        }, new FailedListener(), number, modifyTime, "0", "1", "1000").sendRequest();
    }

    private void requestDeleted(String number, String modifyTime) {
        new IncrementGetDelContactControl(mContext, mAccount, mAccount.getEmail(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    List<ContactInfoBean> deleted = contacts(new JSONObject(response));
                    mDBManager.deleteContact(deleted);
                    mDBManager.deleteGroupRelationShip(deleted);
                } catch (JSONException e) {
                    mListener.onUpdateContactFailed();
                    return;
                }
                mListener.onUpdateContactSucceed();
            }
        }, new FailedListener(), number, modifyTime, number).sendRequest();
    }

    private void saveIncrement(JSONObject reply) throws JSONException {
        List<ContactInfoBean> changed = contacts(reply);
        List<ContactInfoBean> added = new ArrayList<ContactInfoBean>();
        List<ContactInfoBean> updated = new ArrayList<ContactInfoBean>();
        for (ContactInfoBean cib : changed) {
            if (mDBManager.getContact(cib.getSd(), mAccount.getEmail()) == null) {
                added.add(cib);
            } else {
                updated.add(cib);
            }
        }
        mDBManager.insert(added);
        mDBManager.update(updated);

        Gson gson = new Gson();
        JSONArray groups = reply.optJSONArray("Group");
        if (groups != null && groups.length() > 0) {
            List<ContactGroupInfoBean> groupList = new ArrayList<ContactGroupInfoBean>();
            for (int i = 0; i < groups.length(); i++) {
                groupList.add(gson.fromJson(groups.getString(i), ContactGroupInfoBean.class));
            }
            mDBManager.insertGroup(groupList);
        }
        JSONObject members = reply.optJSONObject("GroupMember");
        if (members != null) {
            List<ContactGroupRelationShipBean> relations = new ArrayList<ContactGroupRelationShipBean>();
            Iterator<String> keys = members.keys();
            while (keys.hasNext()) {
                String groupId = keys.next();
                JSONArray userIds = members.getJSONArray(groupId);
                for (int i = 0; i < userIds.length(); i++) {
                    ContactGroupRelationShipBean bean = new ContactGroupRelationShipBean();
                    bean.setGroupId(groupId);
                    bean.setUserId(userIds.getString(i));
                    if (!mDBManager.isRaletionExist(bean, mAccount.getEmail())) {
                        relations.add(bean);
                    }
                }
            }
            if (!relations.isEmpty()) {
                mDBManager.insertGroupRelationShip(relations);
            }
        }
    }

    private static List<ContactInfoBean> contacts(JSONObject reply) throws JSONException {
        List<ContactInfoBean> list = new ArrayList<ContactInfoBean>();
        JSONArray array = reply.optJSONArray("Contacts");
        if (array != null) {
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                ContactInfoBean cib = gson.fromJson(array.getString(i), ContactInfoBean.class);
                if (!TextUtils.isEmpty(cib.getSd())) {
                    list.add(cib);
                }
            }
        }
        return list;
    }

    private class FailedListener implements Response.CommonListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            mListener.onUpdateContactFailed();
        }

        @Override
        public void onProccessResponse(int progress) {
        }

        @Override
        public void onProccessPost(int total, int currentProgress) {
        }
    }
}
