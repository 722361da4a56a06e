package com.evledex.thinkmail.ui.attachment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.suning.SNEmail.R;

import java.util.ArrayList;

/** Shows the picture attachments of the mail being written one at a time; a tap shows the next. */
public class AttachmentPreviewActivity extends ThinkMailBaseActivity implements View.OnClickListener {

	private static final String EXTRA_ATTACHMENTS = "attachments";
	private static final String EXTRA_POSITION = "position";

	private ArrayList<Attachment> mAttachments;
	private int mPosition;
	private ImageView mImage;

	public static void startAttachmentPreviewActivity(Activity activity, ArrayList<Attachment> attachments,
			int position) {
		Intent intent = new Intent(activity, AttachmentPreviewActivity.class);
		intent.putParcelableArrayListExtra(EXTRA_ATTACHMENTS, attachments);
		intent.putExtra(EXTRA_POSITION, position);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment_preview);
		mAttachments = getIntent().getParcelableArrayListExtra(EXTRA_ATTACHMENTS);
		mPosition = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), mAttachments.size() - 1));
		mImage = (ImageView) findViewById(R.id.preview_image);
		mImage.setOnClickListener(this);
		show();
	}

	private void show() {
		if (mAttachments.isEmpty()) {
			finish();
			return;
		}
		Attachment attachment = mAttachments.get(mPosition);
		setTitle(attachment.name == null ? "" : attachment.name);
		mImage.setImageURI(attachment.uri);
	}

	@Override
	public void onClick(View v) {
		mPosition = (mPosition + 1) % mAttachments.size();
		show();
	}
}
