/*
 * Full-screen host for MessageSearchFragment, placed in a FrameLayout built in code. The static
 * search method is how other screens open it: it fills in default account and folder values, puts
 * them in the intent extras and starts the activity with a zoom-style transition. onBackPressed
 * plays the matching exit transition.
 */
package com.evledex.thinkmail.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.suning.SNEmail.R;

/**
 * Hosts MessageSearchFragment.
 */
public class MessageSearchActivity extends ThinkMailBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the swipe gesture on the inherited mSwipeBackLayout for this screen.
		mSwipeBackLayout.setEnableGesture(false);
		FrameLayout layout = new FrameLayout(this);
		layout.setId(R.id.content);
		setContentView(layout);
		// After recreation the fragment manager restores the existing fragment, so a new one is
		// added only on first creation to avoid stacking duplicates.
		if(savedInstanceState==null){
			MessageSearchFragment searchResultFragment = new MessageSearchFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, searchResultFragment)
					.commitAllowingStateLoss();
		}
	}
	
	
    /**
     * @param context A context
     * @param accountUuid UUID to search
     * @param folderName for which folder, can be null.
     */
    public static void search(Activity context, String accountUuid, String folderName) {
        Intent intent = new Intent(context, MessageSearchActivity.class);
        // A null folder falls back to "INBOX" and a null account to "allAccounts", so neither
        // extra is ever null.
        if (folderName == null) {
            folderName = "INBOX";
        }

        if (null == accountUuid) {
            accountUuid = "allAccounts";
        }

        intent.putExtra("com.evledex.thinkmail.search_account", accountUuid);
        intent.putExtra("com.evledex.thinkmail.search_folder", folderName);

        context.startActivity(intent);
        // These enter animations pair with the exit animations played in onBackPressed.
        context.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    }



	@Override
	public void onStop() {
		super.onStop();
	}
}
