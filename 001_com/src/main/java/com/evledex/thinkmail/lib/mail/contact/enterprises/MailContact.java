/*
 * Represents one mail recipient by display name, address and phone, deriving missing parts from
 * the address and parceling all three. Constructors normalise input: a raw RFC 822 string is
 * tokenized, and an empty name, or one equal to a valid address, is replaced by the part before
 * the @. Equality and hashing ignore address case, so collections treat differently cased
 * addresses as one contact. As a name-replace task it exposes its address, and once addTextView
 * has attached a view, replace updates both the stored name and that view.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.widget.TextView;

import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.commonutil.PatternUtil;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactNameReplace;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.Contact;

import java.util.List;

/**
 * 集邮系统的联系人
 */

public class MailContact  extends Contact  implements LocalContactNameReplace.NameReplaceTask{

	public static String TAG = "MailContact";

	// 名字
	private String name = "";
	// 地址
	private String address = "";
	// 手机号
	private String phone = "";

	private TextView tv;

	/**
	 * A null or blank string leaves every field empty. Only the first token is used; if tokenizing
	 * throws or yields no token, the exception is logged and the fields keep their defaults.
	 * Rfc822Token.getName returns null when the text has no display name, which triggers the
	 * local-part fallback; a name that is still empty finally takes the whole address.
	 */
	public MailContact(String str) {
		if (str == null || str.trim().equals("")) {
			return;
		}
        //android原生的获取邮件名字
		if (str != null) {
			try {
				Rfc822Token token = Rfc822Tokenizer.tokenize(str)[0];
				String t_name = token.getName();
				name = t_name;
				String t_address = token.getAddress();
				address = t_address;
			} catch (Exception e) {
				EvtLogUtil.writeExceptionToFile(e, "string:"+str);
			}
		}
		if (name == null) { // 名字为空，取邮箱前的部分
			String[] names = address.split("@", 2);
			if(names != null){
				if(names.length>1){
				  name = names[0];
				}
			}
		}
		if (TextUtils.isEmpty(name)) {
			name = address;
		}
	}

	/**
	 * Example: an empty name with an address of the form user@host gives the name user. An address
	 * without @ splits into one part and leaves the name empty. A name equal to a valid address is
	 * also cut down to its local part.
	 */
	public MailContact(String name, String address) {
		this.address = address;
		this.name = name;

		if ((address != null) && TextUtils.isEmpty(name)) {
			String[] names = address.split("@", 2);
			if(names.length>1){
			  this.name = names[0];
			}
		}
		if(address!=null&&isValid()&&address.equals(name)){
			String[] names = address.split("@", 2);
			if(names != null){
				if(names.length>1){
					this.name = names[0];
				}
			}
		}
	}

	/**
	 * Applies the same name rules as the two-argument form. When no phone is given and the address
	 * ends with a fixed domain suffix, the phone becomes the text before the last @.
	 */
	public MailContact(String name, String address, String phone) {
		this.phone = phone;

		if (TextUtils.isEmpty(phone) && (address != null)
				&& address.endsWith("@139.com")) {
			this.phone = address.substring(0, address.lastIndexOf("@"));
		}

		this.address = address;
		this.name = name;

		if ((address != null) && TextUtils.isEmpty(name)) {
			String[] names = address.split("@", 2);
			if(names.length>1){
			  this.name = names[0];
			}
		}
		if(address!=null&&isValid()&&address.equals(name)){
			String[] names = address.split("@", 2);
			if(names != null){
				if(names.length>1){
					this.name = names[0];
				}
			}
		}
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Valid only when the address is non-empty and fully matches PatternUtil.e.
	 */
	public boolean isValid(){
		if(!TextUtils.isEmpty(address)){
			   return PatternUtil.e.matcher(address).matches();
			
		}
		return false;
	}

	/**
	 * Joins the toString forms with commas and no spaces; a null or empty list gives an empty
	 * string.
	 */
	public static String showString(List<MailContact> contacts) {
		if ((contacts == null) || contacts.size() <= 0) {
			return "";
		}
		StringBuffer result = new StringBuffer(contacts.get(0).toString());
		for (int i = 1; i < contacts.size(); i++) {
			result.append(',');
			result.append(contacts.get(i).toString());
		}
		return result.toString();
	}

	/**
	 * Checks this.name rather than part. toString passes the name, so an empty name prints as two
	 * quote marks before the angle-bracketed address.
	 */
	private String quote(String part) {
		if (TextUtils.isEmpty(this.name)) {
			return "\"\"";
		}
		return "\"" + part + "\"";
	}

	public void setName(String name) {
		this.name = name;
	}
  
    /**
     * 设置邮箱地址
     * 
     * @param address 邮箱地址
     */
	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return this.name;
	}
   
    /**
     * 获取邮箱地址
     * 
     * @return 邮箱地址
     */
	public String getAddress() {
		return this.address;
	}

	@Override
	public boolean equals(final Object o) {
		if ((o != null) && (o instanceof MailContact)) {
			MailContact c = (MailContact) o;
			return this.address.equalsIgnoreCase(c.address);
		}
		return false;
	}

	/**
	 * Passes each character through upper then lower case so the hash agrees with the
	 * case-insensitive comparison in equals; a null address hashes to 0.
	 */
	@Override
	public int hashCode() {
		int h = 0;
		if (this.address != null) {
			for (int i = 0; i < this.address.length(); i++) {
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.address.charAt(i)));
			}
		}
		return h;
	}

	/**
	 * Overload chosen when the argument's static type is MailContact; it returns false when either
	 * address is null.
	 */
	public boolean equals(MailContact o) {
		if (null != o) {
			String address = o.getAddress();
			if (null != address && null != this.address) {
				return this.address.equalsIgnoreCase(address);
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return quote(this.name) + "<" + this.address + ">";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeDataToParcel(dest, flags);
	}

	/**
	 * Writes name, address, phone in that order. CREATOR reads the three strings left to right
	 * into the three-argument constructor, so the name and phone fallbacks run again when
	 * unparceling.
	 */
	@Override
	public void writeDataToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(phone);
	}
	
	   public static final Parcelable.Creator<MailContact> CREATOR = new Parcelable.Creator<MailContact>(){
			@Override
			public MailContact createFromParcel(Parcel source) {
				MailContact contact = new MailContact(source.readString(), source.readString(), source.readString());
				return contact;
			}

			@Override
			public MailContact[] newArray(int size) {
				
				return new MailContact[size];
			}
	    };

	@Override
	public int getOrganizationId() {
		return 0;
	}

	@Override
	public String obtainPhone() {
		return null;
	}

	@Override
	public String obtainName() {
		return null;
	}

	@Override
	public String obtainEmail() {
		return address;
	}

	/**
	 * A replacement is wanted only when the address is non-empty and the phone is empty or equal
	 * to the name.
	 */
	@Override
	public boolean isReplace() {
		if(!TextUtils.isEmpty(address)){
			if(TextUtils.isEmpty(phone)){
				return true;
			}
			if(phone.equals(name)){
				return true;
			}
		}
		return false;
	}
	
	public void addTextView(TextView textView){
		Log.d(TAG, "[addTextView]"+name);
		tv = textView;
	}

	/**
	 * Acts only when email equals the address exactly, with case counted. A null username
	 * redisplays the current name; otherwise the username becomes the name. addTextView must have
	 * been called first, because tv is used directly.
	 */
	@Override
	public void replace(String email, String username) {
		if(email.equals(address)){
			if(username == null){
				Log.d(TAG, "[this.name]"+name);
				tv.setText(name);
			}else{
				Log.d(TAG, "[name]"+username);
				name = username;
				tv.setText(username);
			}
		}
	}

	/**
	 * Scans from the last character with Character.isDigit; an empty string returns true because
	 * the loop never runs.
	 */
	public static boolean isNumeric(String str) {
		int i = str.length();
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
}
