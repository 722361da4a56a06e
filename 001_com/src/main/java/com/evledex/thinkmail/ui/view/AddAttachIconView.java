/*
 * A clickable frame holds one text view, centred and filling the frame, whose background and label
 * show an attachment count. A count of zero or less shows the add-attachment icon with no text. A
 * positive count shows the number over a has-attachment icon, chosen between two drawables by
 * Common.getDrawable. The constructor builds the text view and then calls setAttachCount(0), so
 * the view starts in the empty state.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.ui.setting.skin.Common;
import com.suning.SNEmail.R;

public class AddAttachIconView extends FrameLayout
{

    private ImageView img;
    private TextView  text;

    public AddAttachIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
        setAttachCount(0);
    }

    private void init()
    {
        // -1 is MATCH_PARENT for both width and height, so the text view covers the whole frame.
        LayoutParams params = new LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;
        text = new TextView(getContext());
        text.setBackgroundResource(R.drawable.ic_add_attachment);
        text.setTextColor(getResources().getColor(
                Common.getDrawable(R.color.text_blue_color, R.color.setting_green_text)));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
        addView(text, params);
        setClickable(true);
    }

    public void setAttachCount(int count)
    {
        // Negative counts take the same path as zero, e.g. -1 shows the add icon with an empty
        // label.
        if (count > 0)
        {
            text.setText(String.valueOf(count));
            text.setBackgroundResource(Common.getDrawable(R.drawable.ic_has_attachment,
                    R.drawable.ic_has_attachment_purple));
        } else
        {
            text.setText("");
            text.setBackgroundResource(R.drawable.ic_add_attachment);
        }
    }
}
