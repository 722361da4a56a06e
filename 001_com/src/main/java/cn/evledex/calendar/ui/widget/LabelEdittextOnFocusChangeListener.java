/*
 * Focus listener for a label-style attendee input in a ComposeRelativeLayout. On focus loss with
 * non-empty text, the only check is against the account's own addresses. Any other text becomes an
 * Attendees entry passed to addButton, and the field is cleared. A 139 email or mobile number also
 * fills the email and mobile fields; other text sets only the inviter uin. A rejected field is
 * kept in editText_illegal, and focus is sent back to it when another field gains focus.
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
public class LabelEdittextOnFocusChangeListener implements
		View.OnFocusChangeListener {
	public ComposeRelativeLayout myRelativeLayout;
	public Context context;
	public EditText editText_illegal = null;

	public LabelEdittextOnFocusChangeListener(
			ComposeRelativeLayout relativeLayout_, Context context_) {
		myRelativeLayout = relativeLayout_;
		context = context_;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Text is read from the layout's editText, not from v.
		String str = myRelativeLayout.editText.getText().toString().trim();
		String email = StringUtil.getProcessedMobile(str);
		if (hasFocus) { // 焦点进入
			// Focus is sent back once: the new view is cleared and made non-focusable by touch,
			// the rejected field takes focus, and the marker is reset.
			if (editText_illegal != null && (EditText) v != editText_illegal) {
				editText_illegal.requestFocus();
				editText_illegal = null;
				((EditText) v).clearFocus();
				((EditText) v).setFocusableInTouchMode(false);
			}

		} else { // 失去焦点时，如果内容不为空，尝试添加参与人
			if (email != null && !"".equals(email)) {
				// 联系人为自己的账号时提示，不添加
				String filter = CalendarSDK.getInstance(context).getCalAccount().getFiflter();
				// An input equal to one of the filter's comma-separated addresses, the only input
				// that is rejected here.
				if (!StringUtil.isNullOrEmpty(filter) && ("," + filter + ",").contains("," + email.trim() + ",")) {
					((EditText) v).setSelectAllOnFocus(false);
					// Marks this field so the next focus change elsewhere returns to it.
					editText_illegal = (EditText) v;
					ToastUtils.showToast(context,PackageUtil.getIdentifierString(context,"cx_tips_attendees_self"));
					return;
				}
				Attendees att = new Attendees();
				String input = email.trim();
				att.setInviterUin(input);
				// 139 邮箱
				if (StringUtil.is139Email(input)) {
					att.setRecEmail(input);
					// The prefix of a 139 email is stored as the mobile number only when it
					// processes into a China mobile number.
					String mobile = StringUtil.getEmailPrefix(input);
					mobile = StringUtil.getProcessedMobile(mobile);
					if (StringUtil.isChinaMobileNumber(mobile)) {
						att.setRecMobile(mobile);
					}
				}
				// 手机号
				else if (StringUtil.isChinaMobileNumber(input)) {
					// A bare mobile number also gets an email derived by AttendeesUtil.
					att.setRecEmail(AttendeesUtil
							.fmtUinTo139EmailAddress(input));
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
