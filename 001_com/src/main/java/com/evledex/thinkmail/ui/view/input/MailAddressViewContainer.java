/*
 * Shows the addresses of a mail compose field as chip views (MailAddressItemLayout) followed by an
 * AutoCompleteTextView, wrapped into rows by onMeasure and onLayout. Typed or pasted text is
 * turned into MailContact entries by the text watcher, the IME Next action or a suggestion click.
 * Backspace on an empty input removes the last chip, using flags kept in the static
 * mLoadRemoteHelper, so the flags are shared by every instance. mContactList and mChildViewList
 * stay index-aligned, and chip i is also child view i, because removeContact removes all three by
 * one index. The input view is found only in onFinishInflate, and most methods dereference it
 * without a null check, so contacts must be added after inflation.
 */
package com.evledex.thinkmail.ui.view.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 写邮件界面的邮件地址输入自定义View
 */
public class MailAddressViewContainer extends LinearLayout implements
        MailAddressItemLayout.OnAddressItemChangeListener {
    public static String TAG = MailAddressViewContainer.class.getSimpleName();

    private Context mContext;
    public MailAddressAdapter mAdapter;
    private TextWatcher mTextWatcher;

    // 子view的距离，包括横向和纵向
    private int mHoritazolSpace;
    /**
     * Both spacings stay 0 when the one-argument constructor is used, because only the attribute
     * constructor calls initAttr.
     */
    private int mVerticalSpace;

    /**
     * When the character just before the cursor is one of these, afterTextChanged commits the
     * text; a colon does not trigger a commit but is still used as a split separator.
     */
    private static final char COMMIT_CHAR_COMMA = ',';
    private static final char COMMIT_CHAR_SPACE = ' ';
    private static final char COMMIT_CHAR_SEMICOLON = ';';

    // 文本输入框
    private AutoCompleteTextView mAutoCompleTextView;
    // 地址子view的列表
    private List<MailAddressItemLayout> mChildViewList = new ArrayList<MailAddressItemLayout>();
    // 地址列表
    private ArrayList<MailContact> mContactList = new ArrayList<MailContact>();

    /**
     * Created once as final fields and attached to the input view in initAutoTextView.
     */
    private final TextView.OnEditorActionListener onEditorActionListener = new MailAddressOnEditorActionListener();
    private final View.OnKeyListener onKeyListener = new MailAddressOnKeyListener();
    private final AdapterView.OnItemClickListener onItemClickListener = new MailAddressOnItemClickListener();
    private final View.OnClickListener onClickListener = new MailAddressOnClickListener();

    // 输入框的删除、修改状态标记
    public static SearchRemoteHelper mLoadRemoteHelper = new SearchRemoteHelper();

    // 选中的index
    private int mLastSelIndex = -1;

    private boolean delete_tag1 = true;
    private boolean delete_tag2 = true;

    /**
     * Skips initAttr, so the row and column spacing remain 0 with this constructor.
     */
    public MailAddressViewContainer(Context context) {
        super(context);
        mContext = context;
    }

    public MailAddressViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
        mContext = context;
    }

    /**
     * Index 0 of the styleable array is read as the vertical space and index 1 as the horizontal
     * space, with fallbacks of 5 and 3; getDimension gives pixels, and the cast truncates them,
     * e.g. 4.8 becomes 4.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        // 获取我们定义的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MailAddressView);
        // 获取属性
        mVerticalSpace = (int) typedArray.getDimension(0, 5.0f);
        mHoritazolSpace = (int) typedArray.getDimension(1, 3.0f);
        typedArray.recycle();
    }

    /**
     * Removes the child view, the chip entry and the contact at the same index, which keeps the
     * three sequences aligned; an index out of range, such as the -1 from getItemIndex, is
     * ignored.
     */
    private void removeContact(int which) {
        if (which >= 0 && which < mChildViewList.size()) {
            removeViewAt(which);

            mChildViewList.remove(which);
            MailContact mc = mContactList.remove(which);

            // The contact is also dropped from the MailContactCache singleton, which the
            // suggestion click handler adds to.
            MailContactCache.getInstance().remove(mc);

        }

    }

    /**
     * 添加联系人
     * 
     * @param address
     */
    private void addMailContact(String address) {

        if (!TextUtils.isEmpty(address)) {
            address = address.trim();

            MailContact mc = new MailContact(address);
            addMailContactItem(mc);
        }

    }

    /**
     * 添加联系人
     * 
     * @param mc
     */
    public void addMailContact(MailContact mc) {

        if (mc != null) {

            addMailContactItem(mc);
        }

    }

    /**
     * 添加联系人
     * 
     * @param mcList
     */
    public void addMailContact(ArrayList<MailContact> mcList) {

        // A null list is ignored; each element still passes the duplicate check in
        // addMailContactItem, so an address repeated in the list yields one chip.
        if (mcList != null) {

            for (MailContact mc : mcList) {

                addMailContact(mc);
            }

        }

    }

    /**
     * 选中所有无效的地址
     */
    public void setSelUnvalidContact() {
        // Focuses the input, then marks each invalid contact's chip as selected; mLastSelIndex
        // ends at the last invalid index, e.g. invalid entries at 1 and 3 leave both selected and
        // mLastSelIndex at 3.
        if (!mAutoCompleTextView.hasFocus()) {
            mAutoCompleTextView.requestFocus();
        }

        // 选中无效地址
        for (int i = 0; i < mContactList.size(); i++) {

            MailContact mc = mContactList.get(i);
            if (!mc.isValid()) {
                MailAddressItemLayout ai = mChildViewList.get(i);
                ai.setSelected(true);
                mLastSelIndex = i;
            }

        }

    }

    @SuppressLint("NewApi")
    public void creatMailContact() {
        if (mAutoCompleTextView != null) {
            // Commits the whole input as a single contact without splitting on separators, then
            // clears the field; it is called for the IME Next action.
            if (!mAutoCompleTextView.getText().toString().isEmpty()) {
                String address = mAutoCompleTextView.getText().toString();
                addMailContact(address);
                mAutoCompleTextView.getText().clear();
            }

        }

    }

    /**
     * 是否已经存在，邮箱地址相同，不加入了
     * 
     * 
     * @param address
     * @return
     */
    private boolean hasContactItem(String address) {
        boolean ret = false;

        for (int i = 0; i < mContactList.size(); i++) {
            if (mContactList.get(i).getAddress().equalsIgnoreCase(address)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * 设置自动完成下拉框显示的位置
     */
    private void setDropDownOffset() {
        // Shifts the suggestion dropdown left by the input's x position in the window, e.g. an
        // input at x=120 gets offset -120, so the list lines up with the window's left edge; it
        // runs at the end of each onLayout.
        if (mAutoCompleTextView != null) {
            int[] location = new int[2];
            mAutoCompleTextView.getLocationInWindow(location);
            mAutoCompleTextView.setDropDownHorizontalOffset(-location[0]);
        }
    }

    /**
     * 输入为空时删除最后一个地址列表项
     */
    private boolean deleteSelItem() {
        // Acts only when the input is empty and at least one chip exists. If changeTag is set, the
        // last chip is removed and changeTag is cleared; else if deleteTag is set, the last chip
        // is removed; else deleteTag is only set and nothing is removed. The text watcher clears
        // deleteTag when one character at position 0 is deleted. The return value tells the key
        // listener whether the event was consumed.
        if (TextUtils.isEmpty(mAutoCompleTextView.getEditableText())) {
            int lastIndex = mContactList.size() - 1;
            if (lastIndex >= 0) {
                // 当输入为空，再点删除键，删除列表的地址
                if (mLoadRemoteHelper.isChangeTag()) {
                    removeContact(lastIndex);

                    mAutoCompleTextView.setCursorVisible(true);

                    mLoadRemoteHelper.setChangeTag(false);

                    return true;
                } else if (mLoadRemoteHelper.isDeleteTag()) {
                    removeContact(lastIndex);

                    mAutoCompleTextView.setCursorVisible(true);
                    return true;
                } else {
                    mLoadRemoteHelper.setDeleteTag(true);
                    return false;
                }

            }
        }

        return false;

    }

    /**
     * Deselects the chip at mLastSelIndex if it is in range, restores the cursor when the input
     * has focus, and resets the index to -1.
     */
    private void unSelectLastItem() {

        // 取消上次选中的项
        if ((mLastSelIndex >= 0 && mLastSelIndex < mChildViewList.size())) {
            mChildViewList.get(mLastSelIndex).setSelected(false);
            if (mAutoCompleTextView.isFocused()) {
                mAutoCompleTextView.setCursorVisible(true);
            }

            mLastSelIndex = -1;

        }

    }

    /**
     * 显示软键盘
     * 
     * @param context
     */
    public void showSoftInput(Context context) {
        // Uses the view's own context for the system service rather than the argument, and shows
        // the keyboard with no flags.
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mAutoCompleTextView, 0);
    }

    /**
     * 单击邮件地址列表项(无效地址邮件地址）
     * 
     * @param mc
     */
    private void clickUnVailItem(MailContact mc) {

        // Turns an invalid chip back into editable text: the chip and its contact are removed, and
        // the old address is placed in the cleared input for correction, with focus and keyboard
        // shown.
        int index = getItemIndex(mc);
        if (index > -1) {
            removeContact(index);
            mAutoCompleTextView.requestFocus();
            mAutoCompleTextView.getEditableText().clear();
            mAutoCompleTextView.getEditableText().append(mc.getAddress());

            showSoftInput(mContext);

            if (mAutoCompleTextView.isFocused()) {
                mAutoCompleTextView.setCursorVisible(true);
            }

        }

    }

    /**
     * 邮箱地址在邮箱列表中 的位置
     * 
     * @param item
     * @return
     */
    private int getItemIndex(MailContact item) {
        // Matches by reference, not equals, so a different MailContact object with the same
        // address returns -1.
        int result = -1;

        for (int i = 0; i < mContactList.size(); i++) {
            if (item == mContactList.get(i)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * 删除子项邮箱地址列表项
     * 
     * @param mc
     */
    private void delItem(MailContact mc) {
        // An unknown contact yields -1, which removeContact ignores.
        int index = getItemIndex(mc);
        removeContact(index);
    }

    /**
     * MailAddressContainer加载完成后调用onFinishInflate函数，
     * 这里用于初始化文本输入框（mAutoCompleTextView）控件
     */
    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so the input lookup has to run here and not in
        // the constructors.
        super.onFinishInflate();
        initAutoTextView();
    }

    /**
     * 初始化自动完成文本输入框mAutoCompleTextView
     */
    private void initAutoTextView() {
        // The input is looked up by id among this container's descendants; if it is absent, no
        // listeners are attached and mAutoCompleTextView stays null.
        mAutoCompleTextView = (AutoCompleteTextView) findViewById(R.id.mailcompose_auto_text);

        if (mAutoCompleTextView != null) {
            // 查询用户过滤地址
            Uri uri = AddressProvider.CONTENT_URI_USER_FILTER;
            Cursor cursor = getContext().getContentResolver().query(uri, null,
                    null, null, null);
            if (cursor != null) {
                cursor.close();
            }

            // 设置联想下拉列表的适配器
            mAdapter = new MailAddressAdapter(getContext(), null);

            mAutoCompleTextView.setAdapter(mAdapter);

            mAutoCompleTextView
                    .setDropDownBackgroundResource(R.color.compose_dropdown_bg_color);
            mAutoCompleTextView.addTextChangedListener(new MailAddressTextWatch());
            // 设置输入框点击监听
            mAutoCompleTextView.setOnClickListener(onClickListener);
            mAutoCompleTextView.setOnKeyListener(onKeyListener);
            mAutoCompleTextView.setOnEditorActionListener(onEditorActionListener);
            mAutoCompleTextView.setOnItemClickListener(onItemClickListener);
            // 显示光标
            mAutoCompleTextView.setCursorVisible(true);
        }

    }

    /**
     * 设置TextWatcher
     * 
     * @param mTextWatcher
     */
    public void setTextWatch(TextWatcher mTextWatcher) {
        this.mTextWatcher = mTextWatcher;
    }

    /**
     * 添加邮件地址列表项(不管是有效地址还是无效邮箱格式地址）
     * 
     * @param mc
     *            邮箱地址
     * @return 是否添加成功
     */
    private boolean addMailContactItem(MailContact mc) {
        // Returns false for a null contact, a null address or an address already present (ignoring
        // case). The new chip is inserted at a child index equal to the current chip count, so it
        // follows the existing chips and precedes the input view. For example, with 2 chips and
        // the input at child 2, the new chip takes index 2 and the input moves to 3, keeping chip
        // i at child i.
        boolean ret = true;
        if (mc != null && mc.getAddress() != null) {

            if (!hasContactItem(mc.getAddress())) {

                // 新增到邮件地址列表中
                MailAddressItemLayout view = (MailAddressItemLayout) View
                        .inflate(mContext, R.layout.mail_address_item_layout,
                                null);
                view.setContact(mc);
                view.setOnAddressItemDelListener(this);
                addView(view, mChildViewList.size());

                mContactList.add(mc);
                mChildViewList.add(view);

                mAutoCompleTextView.setCursorVisible(true);

            } else {
                ret = false;
            }

        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * 获取焦点，并将光标移到最后
     * 
     * @return
     */
    public boolean clearSelect() {
        // Moves the cursor to the end of the text, shows it, requests focus and shows the
        // keyboard; it returns the requestFocus result.
        mAutoCompleTextView.setSelection(mAutoCompleTextView.getText()
                .length());
        mAutoCompleTextView.setCursorVisible(true);
        boolean forcus = mAutoCompleTextView.requestFocus();
        showSoftInput(mContext);

        return forcus;
    }

    // 点击输入框的监听
    private class MailAddressOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Reacts only to clicks whose source has the input view's id.
            if (v.getId() == R.id.mailcompose_auto_text) {
                clearSelect();
            }

        }

    }

    // 键盘事件监听
    private class MailAddressOnKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-up of DEL is handled. Key-down is never consumed, so the editor still
            // deletes characters as usual, and the key-up is consumed only when deleteSelItem
            // removed a chip.
            if (event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_DEL) {
                // 删除
                return deleteSelItem();
            } else {
                return false;
            }

        }

    }

    // 键盘输入完成的监听
    private class MailAddressOnEditorActionListener implements
            TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME Next commits the current text as one contact and consumes the action; every
            // other action is left to the default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                creatMailContact();
                return true;
            } else {
                return false;
            }

        }

    }

    // 点击联想下拉列表项的监听
    private class MailAddressOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The selected item is cast to ContactUserInfo, and its name, email and phone form the
            // contact, which goes into the global cache before the chip is added. Any exception,
            // such as a failed cast, is swallowed.
            try {
                Adapter adapter = (Adapter) parent.getAdapter();
                ContactUserInfo user = (ContactUserInfo) adapter
                        .getItem(position);

                if (user != null) {
                    MailContact mc = new MailContact(user.getFirstName(),
                            user.getEmail(), user.getPhone());
                    // 添加到邮件联系人列表

                    MailContactCache.getInstance().add(mc);

                    addMailContactItem(mc);
                    mAutoCompleTextView.getEditableText().clear();

                }

            } catch (Exception e) {

            }

        }

    }

    // 监听输入文字
    private class MailAddressTextWatch implements TextWatcher {

        public MailAddressTextWatch() {
            super();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // One character inserted at position 0 with nothing replaced, for example the first
            // character typed into an empty field, clears changeTag.
            if (start == 0 && count == 0 && after == 1) {
                mLoadRemoteHelper.setChangeTag(false);
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // One character removed at position 0 with nothing inserted, for example deleting the
            // only character, clears deleteTag, so the next backspace on the empty field only arms
            // chip deletion in deleteSelItem.
            if (start == 0 && count == 0 && before == 1) {
                mLoadRemoteHelper.setDeleteTag(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The character before the cursor decides the path. If it is a commit character and
            // the trimmed text still holds a separator, the text is split on the first kind found,
            // in the order comma, space, semicolon, colon. If it is a space that trimming removed,
            // e.g. "abc ", the whole text becomes one unchecked contact, "abc". Text with no
            // commit character at the cursor is split only if it already contains a separator, as
            // with pasted text.
            int nMailTextLen = Selection.getSelectionEnd(s); // 光标位置
            if (nMailTextLen > 0) {
                char c = s.charAt(nMailTextLen - 1); // 当前输入的字符
                String strAdd = s.toString().trim();

                if (strAdd.equals("")) {
                    return;
                } else {
                    if (c == COMMIT_CHAR_COMMA || c == COMMIT_CHAR_SEMICOLON
                            || c == COMMIT_CHAR_SPACE) {
                        if (strAdd.contains(",") || strAdd.contains(" ")
                                || strAdd.contains(";") || strAdd.contains(":")) {
                            if (strAdd.indexOf(",") != -1) {
                                strSplit(",", strAdd);
                            } else if (strAdd.indexOf(" ") != -1) {
                                strSplit(" ", strAdd);
                            } else if (strAdd.indexOf(";") != -1) {
                                strSplit(";", strAdd);
                            } else if (strAdd.indexOf(":") != -1) {
                                strSplit(":", strAdd);
                            }

                        } else {
                            addMailContact(s.toString());
                            mAutoCompleTextView.getEditableText().clear();
                            mAutoCompleTextView.requestFocus();
                        }
                    } else {
                        if (strAdd.indexOf(",") != -1) {
                            strSplit(",", strAdd);
                        } else if (strAdd.indexOf(" ") != -1) {
                            strSplit(" ", strAdd);
                        } else if (strAdd.indexOf(";") != -1) {
                            strSplit(";", strAdd);
                        } else if (strAdd.indexOf(":") != -1) {
                            strSplit(":", strAdd);
                        }
                    }
                    // The field's text has been cleared after a commit, so in that case the filter
                    // receives the emptied text.
                    mAdapter.getFilter().filter(s.toString().trim());
                }

            }
        }

        private void strSplit(String str, String strAdd) {
            String[] strArr = strAdd.split(str);
            int length = strArr.length;
            int i = 0;
            while (i < length) {
                if (!strArr[i].trim().equals("")) {
                    if (LibCommon.checkEmail(strArr[i].trim())) {
                        addMailContact(strArr[i].trim());
                    }
                }
                i = i + 1;
            }
            mAutoCompleTextView.getEditableText().clear();
            mAutoCompleTextView.requestFocus();
        }

    }

    /**
     * 地址匹配格式验证器
     */
    public class MailAddressValidator implements AutoCompleteTextView.Validator {

        @Override
        public boolean isValid(CharSequence text) {
            return false;
        }

        /**
         * 验证无效时，修复
         */
        @Override
        public CharSequence fixText(CharSequence invalidText) {
            return null;
        }
    }

    /**
     * 空实现，不清除焦点
     */
    @Override
    public void clearFocus() {

        // super.clearFocus is never called, so calls on this container leave focus where it is.
        if (mAutoCompleTextView == null) {
        }

    }

    /**
     * 判断输入框的联想下拉框是否正在显示
     * 
     * @return
     */
    public boolean inPopupShowing() {
        // Reports the input's popup state; the input must have been found in onFinishInflate.
        return mAutoCompleTextView.isPopupShowing();
    }

    // //////// 以下是公开的函数 //////////

    /**
     * 获取邮件地址列表
     * 
     * @return
     */
    public ArrayList<MailContact> getAddressList() {
        // Returns the live list, not a copy; changes made through it do not update the chip views
        // or the cache.
        return mContactList;
    }

    /**
     * 获取文本输入框
     * 
     * @return
     */
    public AutoCompleteTextView getInputView() {
        return mAutoCompleTextView;
    }

    /**
     * 获取输入框内容(输入框中已有和mAutoCompleTextView(AutoCompleteTextView)文本输入框中输入的）
     */
    public String getText() {
        // Addresses are joined with ", " and uncommitted input text is appended. Example: contacts
        // a and b with input "c" give "a, b, c". With no contacts and input "c" the result is
        // "c".
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < mContactList.size(); i++) {
            if (i != 0) {
                sb.append(", ");
            }

            sb.append(mContactList.get(i).getAddress());
        }

        if ((mAutoCompleTextView != null)
                && (mAutoCompleTextView.getText().length() > 0)) {
            if (!mContactList.isEmpty()) {
                sb.append(", ");
            }
            sb.append(mAutoCompleTextView.getText());
        }

        return sb.toString();
    }

    // //////// 以上是公开的函数 //////////

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width here is the measured width, which onMeasure set to the available size minus
        // horizontal padding. Children go left to right and wrap when the next one would pass that
        // width. A row advances by the height of the latest non-input child plus the vertical
        // space. For example, at width 300 with space 3, chips 120 and 150 wide sit at x=0 and
        // x=123, and the input then starts at 276.
        final int width = r - l;
        final int count = getChildCount();
        int yPos = getPaddingTop() + mVerticalSpace;
        int xPos = getPaddingLeft();
        int lineHeight = 0;
        boolean firstLine = true;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            if (child != mAutoCompleTextView) {
                lineHeight = child.getMeasuredHeight();
            }

            final int childw = child.getMeasuredWidth();
            final int childh = child.getMeasuredHeight();

            // 开始换行
            if (xPos + childw > width) {
                yPos = yPos + lineHeight + mVerticalSpace;
                xPos = getPaddingLeft();
                firstLine = false;
            }

            // 第一行的地址项下移1像素
            if (firstLine && child != mAutoCompleTextView) {
                // First-row chips are moved down 1 pixel while their bottom edge stays at
                // yPos+childh, so they are drawn 1 pixel shorter.
                child.layout(xPos, yPos + 1, xPos + childw, yPos + childh);
            } else {
                child.layout(xPos, yPos, xPos + childw, yPos + childh);
            }

            xPos += childw + mHoritazolSpace;
        }

        setDropDownOffset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with the available width as AT_MOST. The available height is
        // passed as AT_MOST only when the parent gives AT_MOST; otherwise it is UNSPECIFIED, so an
        // EXACTLY parent height is not passed to children. The wrap walk here grows lineHeight as
        // a running maximum of child height plus vertical space over all rows, and it is never
        // reset per row.
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        final int height = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        int lineHeight = 0;
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop() + mVerticalSpace;
        final int widthNoPadding = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.AT_MOST);
        final int heightNoPadding;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightNoPadding = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.AT_MOST);
        } else {
            heightNoPadding = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            child.measure(widthNoPadding, heightNoPadding);
            final int childw = child.getMeasuredWidth();
            final int childh = child.getMeasuredHeight();
            lineHeight = Math.max(lineHeight, childh + mVerticalSpace);
            if (xPos + childw > width) {
                xPos = getPaddingLeft();
                yPos += lineHeight;
            }
            xPos += childw + mHoritazolSpace;
        }

        // 放置文本输入框
        if (mAutoCompleTextView != null) {
            // xPos already includes the input, which was measured in the loop as an ordinary
            // child, so its width is added back to fill the rest of the row. For example, at width
            // 300 with chips ending at 203 and an input 50 wide, xPos is 256, then 253, so
            // emptyWidth is 47+50=97 and the input spans 203 to 300.
            xPos -= mHoritazolSpace;
            int emptyWidth = width - xPos;
            emptyWidth += mAutoCompleTextView.getMeasuredWidth();
            final int widthWithEmpty = MeasureSpec.makeMeasureSpec(emptyWidth,
                    MeasureSpec.EXACTLY);
            final int heighWithEmpty = MeasureSpec.makeMeasureSpec(
                    UICommon.dip2px(getContext(), 30), MeasureSpec.EXACTLY);
            mAutoCompleTextView.measure(widthWithEmpty, heighWithEmpty);
            lineHeight = Math.max(lineHeight, mAutoCompleTextView.getMeasuredHeight() + mVerticalSpace);
        }

        // UNSPECIFIED takes the content height, AT_MOST takes the content height capped at the
        // available height, and EXACTLY takes the available height.
        int measureHeight;
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            measureHeight = yPos + lineHeight;
        } else if (heightMode == MeasureSpec.AT_MOST
                && yPos + lineHeight < height) {
            measureHeight = yPos + lineHeight;
        } else {
            measureHeight = height;
        }

        setMeasuredDimension(width, measureHeight);
    }

    /**
     * Removes only the chip views and clears both lists; the input view and any other children
     * stay, super is not called, and, unlike removeContact, MailContactCache is not touched.
     */
    @Override
    public void removeAllViews() {
        final int len = mChildViewList.size();
        for (int i = 0; i < len; i++) {
            MailAddressItemLayout view = mChildViewList.get(i);
            removeView(view);
        }

        mChildViewList.clear();
        mContactList.clear();
    }

    // ///////////// 实现MailAddressItemLayout的侦听器
    @Override
    public void delAddressItem(MailAddressItemLayout view) {
        // Callback from a chip's delete action; the contact is found by reference and removed
        // along with its chip.
        delItem(view.getContact());
    }

    @Override
    public void clickAddressItem(MailAddressItemLayout view) {
        // An invalid chip is turned back into editable text; a valid chip only hides the keyboard.
        if (!view.getContact().isValid()) {
            clickUnVailItem(view.getContact());
        } else {
            InputMethodManager imm = (InputMethodManager) mAutoCompleTextView
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAutoCompleTextView.getWindowToken(), 0);
        }

    }

}
