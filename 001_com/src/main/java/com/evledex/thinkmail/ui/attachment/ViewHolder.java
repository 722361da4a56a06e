package com.evledex.thinkmail.ui.attachment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The views of one tile of the attachment strip. */
class ViewHolder {
	RelativeLayout itemzone;
	ImageView delimg;
	ImageView attachTypeImg;
	TextView attachTitleTxt;
	TextView attachSizeTxt;
}
