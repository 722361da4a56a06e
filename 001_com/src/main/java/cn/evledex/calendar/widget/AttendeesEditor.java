/*
 * Text field for entering attendees that takes the platform's autocomplete text style, sets the
 * keyboard action to Next, and holds the ComposeRelativeLayout passed to setLayout.
 */
package cn.evledex.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class AttendeesEditor extends EditText {

    public static final String TAG = "RecipientsEditor";
    
    public ComposeRelativeLayout layout;
    
    public AttendeesEditor(Context context, AttributeSet attrs) {
    	super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }
    
    public void setLayout(ComposeRelativeLayout layout) {
		this.layout = layout;
	}
}
