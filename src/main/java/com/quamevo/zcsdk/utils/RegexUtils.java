/*
 * Checks user input for account names, passwords, mobile numbers and email addresses before it is
 * used. Each public check first tests for emptiness and then a format rule, shows one short toast
 * with a localized hint for the first failure, and returns false; true means no message was shown.
 * The format rules are kept in private helpers that match a whole string against a regular
 * expression, apart from the email rule, which only tests for characters.
 */
package com.quamevo.zcsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* 对输入的正则表达式检验
* @ClassName: RegexUtils
*/
public class RegexUtils {

	/**
	 * 验证帐号密码是否符合规范
	 * @param context
	 * @param username
	 * @param password
	 * @return
	 */
	public static boolean checkInputIsRight(Context context,String username,String password){
		// Checks run in order and stop at the first failure, so an empty username together with a
		// bad password shows only the username hint.
		boolean result=true;
		if(TextUtils.isEmpty(username)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "username_hint")));
		}else if(TextUtils.isEmpty(password)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "password_hint")));
		}else if(!isAccountRight(username)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "username_undesirable")));
		}else if(!isPasswordRight(password)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "password_undesirable")));
		}
		return result;
	}
	

	/**
	 * 校验输入的手机号是否合法
	 * @param context
	 * @param mobileNumber
	 * @return
	 */
	public static boolean checkMobileIsRight(Context context, String mobileNumber) {
		boolean result=true;
		if(TextUtils.isEmpty(mobileNumber)){
			result=false;
			// The resource key passes through Config's getMobileKey before lookup, so the hint
			// shown depends on what that method returns.
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getMobileKey("input_mobile_hint"))));
		}else if(!isMobileRight(mobileNumber)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getMobileKey("wrong_mobile"))));
		}
		return result;
	}
	/**
	 * 校验输入的邮箱地址，考虑到邮箱注册和登陆，提示文件中都改为手机号码，所以采用同一个提示界面
	 * @param context
	 * @param email
	 * @return
	 */
	public static boolean checkEmailIsRight(Context context, String email) {
		boolean result=true;
		if(TextUtils.isEmpty(email)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getMobileKey("input_mobile_hint"))));
		}else if(!isEmailRight(email)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getMobileKey("wrong_mobile"))));
		}
		return result;
	}
	
	/**
	 * 验证帐号(或手机号)是否符合规范
	 * @param context
	 * @param username
	 * @return
	 */
	public static boolean checkUsernameIsRight(Context context,String username){
		boolean result=true;
		if(TextUtils.isEmpty(username)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "username_hint")));
		}else if(!isAccountRight(username)&&!isMobileRight(username)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "username_undesirable")));
		}
		return result;
	}
	/**
	 * 台湾区域,验证帐号(或邮箱)是否符合规范
	 * @param context
	 * @param username
	 * @return
	 */
	public static boolean checkTWUsernameIsRight(Context context,String username){
		boolean result=true;
		if(TextUtils.isEmpty(username)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "username_hint")));
		}else if(!isAccountRight(username)&&!isEmailRight(username)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "username_undesirable")));
		}
		return result;
	}
	
	
	/**
	 * 验证密码长度是否符合规范
	 * @param context
	 * @param pwd
	 * @return
	 */
	public static boolean checkPwdIsRight(Context context,String pwd){
		boolean result=true;
		if(TextUtils.isEmpty(pwd)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "password_hint")));
		}else if(!isPasswordRight(pwd)){
			result=false;
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "password_undesirable")));
		}
		return result;
	}
	/**
	 * 校验邮箱地址
	 * @param email
	 * @return
	 */
	private static boolean isEmailRight(String email){
		// Only the presence of both characters is tested, in any order, so "a.b@c" passes; a null
		// input throws, which callers avoid by checking emptiness first.
		return email.contains("@")&&email.contains(".");
	}
	/**
	 * 校验手机号
	 * @param mobileNumber
	 * @return
	 */
	public static boolean isMobileRight(String mobileNumber){
		// '1' followed by exactly ten digits, 11 characters in all: "13800000000" passes, while
		// "+8613800000000" and "1380000000" fail.
		String regex="1[0-9]{10}";
		return isRight(mobileNumber, regex);
	}
	/**
	 * 校验帐号
	 * @param account
	 * @return
	 */
	private static boolean isAccountRight(String account){
		// A letter or underscore first, then 5 to 15 letters, digits or underscores, for a total
		// length of 6 to 16: "_abc12" passes, "1abcde" fails on its first character, and "abcde"
		// is too short.
		String regex="[a-zA-Z_][a-zA-Z_0-9]{5,15}";
		return isRight(account, regex);
	}
	
	/**
	 * 校验密码
	 * @param password
	 * @return
	 */
	private static boolean isPasswordRight(String password){
		// 6 to 16 letters, digits or underscores with nothing else: "pass!word" fails on '!', and
		// "abc12" is one character short.
		String regex="[a-zA-Z_0-9]{6,16}";
		return isRight(password, regex);
	}
	/**
	 * matches() requires the entire input to fit the pattern rather than only a part of it; the
	 * pattern is compiled again on every call, and a null input makes matcher throw
	 * NullPointerException.
	 */
	private static boolean isRight(String input, String regex){
		Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(input);
        return matcher.matches();
	}
}
