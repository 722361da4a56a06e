/*
 * Lets the user pick one organization from a list built for the organization id passed in the
 * PARENT_ORGANIZATION_ID extra and returns it to the caller. onCreate reads that id and builds the
 * list. Tapping a row finishes with RESULT_OK and the chosen organization's id under the same
 * extra key. The back-to-address-book button finishes with RESULT_OK and no extras. Without a
 * current account or its email the screen closes at once.
 */
package com.evledex.thinkmail.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.suning.SNEmail.R;

public class ContactOrganizationSelectCardActivity extends ThinkMailBaseActivity{
	/**<p>
	 * 注意：如果要使用组织层级功能，必须在Intent中传入该值
	 */
	public static String PARENT_ORGANIZATION_ID = "parent_organization_id";//父组织ID
	
	private ListView mListView;//层级数据列表
	private Button mToAbdBtn;//返回到通讯录页面

	private String orgId;//组织ID
	private ContactOrganizationSelectCardAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_organization_select_card);
		
		//获取上个界面传入的数据
		orgId = getIntent().getStringExtra(PARENT_ORGANIZATION_ID);
		
		initView();
	}
	
	private void initView() {
		mListView = (ListView)findViewById(R.id.listView1);
		mToAbdBtn = (Button)findViewById(R.id.toAbcBtn);
		mToAbdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A caller can tell this result from a pick only by the missing
				// PARENT_ORGANIZATION_ID extra.
				ContactOrganizationSelectCardActivity.this.setResult(RESULT_OK, new Intent());
				ContactOrganizationSelectCardActivity.this.finish();
			}
		});
		Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
		// The adapter needs the account email, so without one the activity finishes before any
		// list is built.
		if(account == null || account.getEmail() == null){
			finish();
			return;
		}
		mAdapter = new ContactOrganizationSelectCardAdapter(this, account.getEmail());
		mListView.setAdapter(mAdapter);
		// orgId is null when the extra was not supplied; it is passed on unchanged.
		mAdapter.refresh(orgId);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ContactOrganization org = mAdapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The chosen id goes back under the same key it came in with.
				bundle.putString(PARENT_ORGANIZATION_ID, org.getId());
				intent.putExtras(bundle);
				ContactOrganizationSelectCardActivity.this.setResult(RESULT_OK, intent);
				ContactOrganizationSelectCardActivity.this.finish();
			}
			
		});
	}
}
