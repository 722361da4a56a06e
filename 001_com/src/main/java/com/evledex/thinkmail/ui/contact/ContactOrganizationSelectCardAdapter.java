package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.provider.AddressManager;

import java.util.ArrayList;

/**
 * 选择部门的列表：给定部门下的子部门，显示 "名称（人数）"
 */
public class ContactOrganizationSelectCardAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final String mHostMail;
    private ArrayList<ContactOrganization> mOrganizations = new ArrayList<ContactOrganization>();

    public ContactOrganizationSelectCardAdapter(Activity activity, String hostMail) {
        mActivity = activity;
        mHostMail = hostMail;
    }

    /** 读取 orgId 下的部门（orgId 为空时读取顶层部门） */
    public void refresh(String orgId) {
        mOrganizations = AddressManager.getInstance(mActivity).queryOrganizationByParentId(
                orgId == null ? "0" : orgId, mHostMail);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOrganizations.size();
    }

    @Override
    public ContactOrganization getItem(int position) {
        return mOrganizations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        ContactOrganization org = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(org.getName() + "（" + org.getUser_count() + "）");
        return view;
    }
}
