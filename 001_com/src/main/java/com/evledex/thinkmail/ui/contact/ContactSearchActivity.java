/*
 * Provides a contact search screen with a text field, a clear icon, a cancel button, a result list
 * and an empty-state view. The activity listens to its own field as a TextWatcher.
 * afterTextChanged toggles the clear icon, and when the field becomes empty it shows the list and
 * hides the empty view again. The clear icon empties the field, which triggers that same reset,
 * while cancel finishes the screen. The Done key on the soft keyboard only hides the keyboard, and
 * SearchContact starts this activity from any context.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.attachment.CustomBarBaseActivity;
import com.suning.SNEmail.R;

public class ContactSearchActivity extends CustomBarBaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    public static String TAG = "ContactSearchActivity";
    private Account mAccount;
    ContactUserAdapter mAdapter;
    private EditText mEditText;
    private ImageView mClearImg;
    private Context mContext;
    private ListView mListView;
    private View mEmptyView;

    /**
     * Uses a plain intent with no extras, so the screen starts with an empty query.
     */
    public static void SearchContact(Context context) {
        Intent intent = new Intent(context, ContactSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base class's top bar before the layout is set; this layout supplies its
        // own cancel control.
        setShowTopBar(false);
        setContentView(R.layout.search_contact_layout);
        mContext = this;
        initView();
    }

    private void initView() {
        // Both clicks are routed to onClick below, which tells them apart by view id.
        findViewById(R.id.cancel_text).setOnClickListener(this);
        mClearImg = (ImageView) findViewById(R.id.clear_img);
        // Starts hidden because the field begins empty.
        mClearImg.setVisibility(View.INVISIBLE);
        mClearImg.setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.search_edit);
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes Done only when the keyboard can be hidden through
                // ThinkMailBaseActivity; otherwise returning false leaves the default editor
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Activity activity = (Activity) mContext;
                    if (activity != null && activity instanceof ThinkMailBaseActivity) {
                        ((ThinkMailBaseActivity) activity).hideSoft();
                        return true;
                    }
                }
                return false;
            }

        });

        mEmptyView = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_img:
                // Clearing the editable fires afterTextChanged, which hides this icon and restores
                // the list.
                mEditText.getEditableText().clear();
                break;
            case R.id.cancel_text:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than the passed Editable; both hold the same text here, since
        // this watcher is only attached to mEditText.
        if (TextUtils.isEmpty(mEditText.getText().toString())) {
            mClearImg.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.INVISIBLE);

        } else {
            // Non-empty text only shows the clear icon; the visibility of the list and the empty
            // view is left as it was.
            mClearImg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
