/*
 * Focus listener for an attendee input field in a ComposeRelativeLayout. When the field loses
 * focus with text, it checks that the text is an email or a China mobile number and not one of the
 * account's own addresses. If it passes, the text becomes an Attendees entry handed to addButton
 * and the field is cleared. A rejected field is stored in editText_illegal, and the next time
 * another field gains focus, focus is sent back to the rejected one.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.util.AttendeesUtil;
import cn.evledex.calendar.widget.ComposeRelativeLayout;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

/**
 * Description: 输入邮箱的EditText 焦点改变监听
 * 
 */
public class EdittextOnFocusChangeListener implements View.OnFocusChangeListener {
	public ComposeRelativeLayout myRelativeLayout;
	public Context context;
	public EditText editText_illegal = null;

	public EdittextOnFocusChangeListener(ComposeRelativeLayout relativeLayout_,
			Context context_) {
		myRelativeLayout = relativeLayout_;
		context = context_;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Text is read from the layout's editText, not from v.
		String str = myRelativeLayout.editText.getText().toString().trim();
		String email = StringUtil.getProcessedMobile(str);
		if (hasFocus) { // 焦点进入
			// Focus is sent back once: the newly focused view is cleared and made non-focusable by
			// touch, the rejected field takes focus, and the marker is reset.
			if (editText_illegal != null && (EditText) v != editText_illegal) {
				editText_illegal.requestFocus();
				editText_illegal = null;
				((EditText) v).clearFocus();
				((EditText) v).setFocusableInTouchMode(false);
			}

		} else { // 失去焦点时，如果内容不为空，尝试添加参与人
			if (email != null && !"".equals(email)) {
				// 格式不合法
				if (!StringUtil.isEmail(email.trim())
						&& !StringUtil.isChinaMobileNumber(email.trim())) {
					((EditText) v).setSelectAllOnFocus(false);
					// Marks this field so the next focus change elsewhere returns to it.
					editText_illegal = (EditText) v;
					ToastUtils.showToast(context,PackageUtil.getIdentifierString(context,"cx_tips_attendees_edit"));
					return;
				}
				// 联系人为自己的账号时提示，不添加
				String filter = CalendarSDK.getInstance(context).getCalAccount().getFiflter();
				// Only an input equal to one of the filter's comma-separated addresses is the user's own.
				if (!StringUtil.isNullOrEmpty(filter) && ("," + filter + ",").contains("," + email.trim() + ",")) {
					((EditText) v).setSelectAllOnFocus(false);
					editText_illegal = (EditText) v;
					ToastUtils.showToast(context,PackageUtil.getIdentifierString(context,"cx_tips_attendees_self"));
					return;
				}
				Attendees att = new Attendees();
				String input = email.trim();
				att.setInviterUin(input);
				// 邮箱
				if (StringUtil.isEmail(input)) {
					att.setRecEmail(input);
					// An email whose prefix processes into a China mobile number also stores that
					// number.
					String mobile = StringUtil.getEmailPrefix(input);
					mobile = StringUtil.getProcessedMobile(mobile);
					if (StringUtil.isChinaMobileNumber(mobile)) {
						att.setRecMobile(mobile);
					}
				}
				// 手机号
				else if (StringUtil.isChinaMobileNumber(input)) {
					// A bare mobile number also gets an email derived by AttendeesUtil.
					att.setRecEmail(AttendeesUtil.fmtUinTo139EmailAddress(input));
					att.setRecMobile(input);
				}
				if (editText_illegal != null) {
					editText_illegal = null;
				}
				// The input is cleared before the attendee button is added.
				myRelativeLayout.editText.setText("");
				 myRelativeLayout.addButton(att, false);
			}
		}
	}

}
