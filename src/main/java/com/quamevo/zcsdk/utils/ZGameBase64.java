/*
 * Builds the signed, Base64-encoded parameter strings the SDK sends for account, binding, role and
 * payment requests. Each public encode method first calls appendSys, which stamps the shared
 * static time and sys. It then fills a HashMap with its fields and hands the map and an authkey to
 * getResult. getResult signs the values in sorted key order through appendSig and joins them into
 * a sig=...&key=value string, which encode turns into spaced Base64. The decode methods read that
 * format back, skipping the whitespace that encode inserts.
 */
package com.quamevo.zcsdk.utils;

import android.content.Context;

import com.quamevo.zcsdk.bean.ZCGamePayInfo;
import com.quamevo.zcsdk.core.SDKApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ZGameBase64 {

	/**
	 * Pipe-joined system field rebuilt by every appendSys call and copied into each parameter map
	 * under the key sys.
	 */
	private static String sys;
	/**
	 * Seconds since the epoch, set by appendSys and read again by appendSig, so the signature and
	 * the sys field carry the same timestamp. Both fields are unsynchronized statics shared by
	 * every method, so each call relies on no other call running between its appendSys and
	 * getResult.
	 */
	private static long time;
	/**
	 * Passing an empty authkey means appendSig appends nothing after the hashed config key; every
	 * method without a session does the same.
	 */
	public static String encodeRegisteParams(Context context,String username,String pw){//注册时的参数
		// Must run before the map is filled, because the next lines read sys and getResult signs
		// with the time set here.
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("username", username);
		maps.put("pw", pw);
		maps.put("devInfo", SDKApi.getDeviceInfo());
		maps.put("sys", sys);
		String result = getResult(context,maps,"");
		return encode(result);
	}
	
	public static String encodeMobileRegisteParams(Context context,String mobileNumber,String pw,String seccode){//手机号注册时的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mobileNumber", mobileNumber);
		maps.put("pw", pw);
		maps.put("seccode", seccode);
		maps.put("devInfo", SDKApi.getDeviceInfo());
		maps.put("sys", sys);
		String result = getResult(context,maps,"");
		return encode(result);
	}
	
	
	
	public static String encodeTryLoginParams(Context context){//试玩登录的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("devInfo",SDKApi.getDeviceInfo());
		maps.put("uuid", SDKApi.getUid());//uuid
		maps.put("sys",sys);//系统字段
		String result = getResult(context,maps,"");
		// Logs the signed but not yet Base64-encoded string, so the sig and every value appear in
		// readable form.
		LogUtils.d("试玩登录参数:"+result);
		return encode(result);
	}
	
	/**
	 * Parameter order is mobileNumber, session, authkey. Callers must keep it, because all three
	 * are Strings and a swap still compiles.
	 */
	public static String encodeMobileIsBind(Context context,String mobileNumber,String session ,String authkey){
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mobileNumber",mobileNumber);//手机号码
		maps.put("session", session);
		maps.put("sys",sys);//系统字段
		// Requests that carry a session are signed with the caller's authkey rather than the empty
		// string.
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	public static String encodeMobileIsRegist(Context context,String mobileNumber){
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mobileNumber",mobileNumber);//手机号码
		maps.put("sys",sys);//系统字段
		String result = getResult(context,maps,"");
		return encode(result);
	}
	
	public static String encodeUpdateAccountParams(Context context,String session,String username,String pw,String authkey){//普通账号升级的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("pw",pw);//用户密码
		maps.put("session", session);//session
		maps.put("sys",sys);//系统字段
		maps.put("username",username);//用户名称
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeUpdateMobileParams(Context context,String session,String mobileNumber,String pw,String seccode,String authkey){//手机号码升级的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mobileNumber",mobileNumber);//手机号码
		maps.put("pw",pw);//更新密码
		maps.put("seccode",seccode);//验证码
		maps.put("session", session);
		maps.put("sys",sys);//系统字段
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeLoginParams(Context context,String username,String shapw){//登录的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("shapw", shapw);
		maps.put("devInfo", SDKApi.getDeviceInfo());
		maps.put("sys", sys);
		maps.put("username", username);
		String result = getResult(context,maps,"");
		return encode(result);
	}
	
	public static String encodeBindMobileParams(Context context,String session,String mobileNumber,String seccode,String authkey){//绑定手机号参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mobileNumber", mobileNumber);//手机号码
		maps.put("seccode", seccode);
		maps.put("session", session);
		maps.put("sys", sys);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeFindPasswordParams(Context context,String username,String mobileNumber,String seccode,String pw){//找回密码的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mobileNumber", mobileNumber);//手机号码
		maps.put("pw", pw);
		maps.put("seccode", seccode);
		maps.put("sys", sys);
		maps.put("username", username);
		String result = getResult(context,maps,"");
		return encode(result);
	}
	public static String encodeGetMobileParams(Context context,String username){//找回绑定手机号的参数username
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		maps.put("username", username);
		String result = getResult(context,maps,"");
		LogUtils.d("找回绑定手机号参数:"+result);
		return encode(result);
	}
	
	/**
	 * Sends only sys, so all of the requests listed in its comment produce the same parameter
	 * shape.
	 */
	public static String encodeFindUsernameParams(Context context){//找回账号/或者获取用户协议/或者游戏推荐/或者退出SDK参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		String result = getResult(context,maps,"");
		LogUtils.d("找回账号/或者获取用户协议/或者游戏推荐/或者退出SDK参数:"+result);
		return encode(result);
	}
	
	public static String  encodeSendVerifyCodeParams(Context context,String mobileNumber) {//发送验证码的参数mobileNumber
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		maps.put("mobileNumber", mobileNumber);
		String result = getResult(context,maps,"");
		LogUtils.d("发送验证码参数:"+result);
		return encode(result);
	}
	
	public static String encodeCheckVerifyCodeParams(Context context, String mobileNumber,String seccode) {// 校验验证码的参数mobileNumber
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		maps.put("mobileNumber", mobileNumber);
		maps.put("seccode", seccode);
		String result = getResult(context,maps,"");
		return encode(result);
	}
	
	/**
	 * Copies five goods and order fields from zcPayInfo, so a null zcPayInfo throws
	 * NullPointerException before anything is signed. No currency field is sent, unlike
	 * encodeWapPayParams.
	 */
	public static String encodeAlipayParams(Context context, String session,String authkey,ZCGamePayInfo zcPayInfo) {// 获取支付宝支付url 参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		maps.put("session", session);
		maps.put("appGoodsId", zcPayInfo.getAppGoodsId());
		maps.put("appGoodsName", zcPayInfo.getAppGoodsName());
		maps.put("appGoodsPrice", zcPayInfo.getAppGoodsPrice());
		maps.put("appOrderId", zcPayInfo.getAppOrderId());
		maps.put("appCallback", zcPayInfo.getAppCallback());
		
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeChinaPayParams(Context context, String session,String authkey,String cardInfo,ZCGamePayInfo zcPayInfo) {//获取神州付支付的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		maps.put("session", session);
		maps.put("appGoodsId", zcPayInfo.getAppGoodsId());
		maps.put("appGoodsName", zcPayInfo.getAppGoodsName());
		maps.put("appGoodsPrice", zcPayInfo.getAppGoodsPrice());
		maps.put("appOrderId", zcPayInfo.getAppOrderId());
		maps.put("appCallback", zcPayInfo.getAppCallback());
		maps.put("cardInfo", cardInfo);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	/**
	 * start is passed through unchanged as a string; no numeric check happens here.
	 */
	public static String encodePayOrderParams(Context context, String session,String authkey,String start) {// 获取订单列表参数
		appendSys(context);
		Map<String,String> maps = new HashMap<>();
		maps.put("sys", sys);
		maps.put("session", session);
		maps.put("start", start);//订单序列号
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	/**
	 * source is fixed at "0". channel and appUid come from SDKApi instead of from the caller.
	 */
	public static String encodeWorkOrderParams(Context context,String session,String authkey) {//获取工单的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		maps.put("channel",SDKApi.getmChannel());
		maps.put("session", session);
		maps.put("source", "0");
		maps.put("appUid", SDKApi.getUid());
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeRoleInfoParams(Context context,String session,String authkey,String roleId,String roleName,
			String roleLevel,String roleVip,String zoneId,String zoneName) {//获取角色信息
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("session",session);
		maps.put("roleId",roleId);
		maps.put("roleName",roleName);
		maps.put("roleLevel",roleLevel);
		maps.put("roleVip",roleVip);
		maps.put("zoneId",zoneId);
		maps.put("zoneName",zoneName);
		maps.put("sys", sys);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	
	/**
	 * Same goods fields as encodeAlipayParams plus appGoodsCurrency, all given as separate
	 * strings.
	 */
	public static String encodeWapPayParams(Context context,String session, String authkey, String appGoodsId, 
			String appGoodsName,String appGoodsPrice,String appGoodsCurrency, String appOrderId,String appCallback) {//wap支付的url
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		maps.put("session",session);
		maps.put("appGoodsId",appGoodsId);
		maps.put("appGoodsName",appGoodsName);
		maps.put("appGoodsPrice",appGoodsPrice);
		maps.put("appGoodsCurrency",appGoodsCurrency);
		maps.put("appOrderId",appOrderId);
		maps.put("appCallback",appCallback);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeMailRegistParams(Context context,String mail,String pw,String seccode) {//邮箱注册接口
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mail",mail);//邮箱
		maps.put("pw",pw);//密码
		maps.put("seccode", seccode);//验证码
		maps.put("devInfo", SDKApi.getDeviceInfo());
		maps.put("sys", sys);
		String result = getResult(context,maps,"");
		return encode(result);
	}
	
	public static String encodeMailIsRegistParams(Context context,String mail) {//判断邮箱是否注册接口
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mail",mail);//需要判断的邮箱账号
		maps.put("sys",sys);
		String result = getResult(context,maps,"");
		LogUtils.d("判断邮箱是否注册参数:"+result);
		return encode(result);
	}
	
	public static String encodeUpdateMailAccountParams(Context context, String session, String mail, String pw,
			String seccode, String authkey) {//升级为邮箱账号接口
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("session",session);//ZC sdk session
		maps.put("mail",mail);//更换的新邮箱账号
		maps.put("pw",pw);//更换的新邮箱密码
		maps.put("seccode", seccode);//验证码
		maps.put("sys", sys);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeBindMailParams(Context context, String session, String mail,String seccode, String authkey) {//绑定邮箱接口
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("session",session);//ZC sdk session
		maps.put("mail",mail);//更换的新邮箱账号
		maps.put("seccode", seccode);//验证码
		maps.put("sys", sys);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeMailIsBindParams(Context context,String mail,String session ,String authkey){//判断邮箱是否绑定接口
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("session", session);
		maps.put("mail", mail);
		maps.put("sys",sys);//系统字段
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	public static String encodeFindPasswordByMailParams(Context context,String username,String mail,String seccode,String pw){//根据邮箱账号找回密码接口
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("username", username);//用户名
		maps.put("mail", mail);
		maps.put("seccode", seccode);
		maps.put("pw", pw);
		maps.put("sys", sys);
		String result = getResult(context,maps,"");
		return encode(result);
	}
	public static String encodeGetMailByUsernameParams(Context context,String username){//根据用户名获取完整的邮箱
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("username", username);//用户名
		maps.put("sys", sys);
		String result = getResult(context,maps,"");
		LogUtils.d("根据邮箱账号找回密码参数:"+result);
		return encode(result);
	}
	
	public static String encodeSendMailCodeParams(Context context,String email) {//发送邮箱验证码
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mail",email);//邮箱
		maps.put("sys",sys);
		String result = getResult(context,maps,"");
		LogUtils.d("发送邮箱验证码参数:"+result);
		return encode(result);
	}
	public static String encodeCheckMailCodeParams(Context context, String email, String seccode) {//校验邮箱验证码
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("mail",email);//邮箱
		maps.put("seccode", seccode);//验证码
		maps.put("sys", sys);
		String result = getResult(context,maps,"");
		return encode(result);	
	}
	
	/**
	 * Sends the Facebook app id under fbAppId, while encodeBindFacebook uses the key appid for the
	 * same kind of value.
	 */
	public static String encodeFacebookLoginParams(Context context,String openId,String fbAppId){//Facebook登录的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("openId", openId);
		maps.put("devInfo", SDKApi.getDeviceInfo());
		maps.put("fbAppId", fbAppId);
		maps.put("sys", sys);
		String result = getResult(context,maps,"");
		return encode(result);	
	}
	
	public static String encodeGooglePlayParams(Context context, String session,
			String authkey, String appGoodsId, String appGoodsName,
			String appGoodsPrice, String appOrderId, String appCallback,
			String appGoodsCurrency, String chooseKey) {
		// chooseKey is put into the map like any other field, so it is part of the signature too.
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		maps.put("session", session);
		maps.put("appGoodsId", appGoodsId);
		maps.put("appGoodsName", appGoodsName);
		maps.put("appGoodsPrice", appGoodsPrice);
		maps.put("appOrderId", appOrderId);
		maps.put("appCallback", appCallback);
		maps.put("appGoodsCurrency", appGoodsCurrency);
		maps.put("chooseKey", chooseKey);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeGooglePlayCallbackParams(Context context, String session,
			String authkey, String purchaseData, String dataSignature, String orderId, String retry,String chooseKey) {
		// Only the values put into the map below reach the signature and the query string.
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("sys", sys);
		maps.put("session", session);
		maps.put("purchaseData", purchaseData);
		maps.put("dataSignature", dataSignature);
		maps.put("orderId", orderId);
		maps.put("chooseKey", chooseKey);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	/**
	 * 绑定Google账号
	 */
	public static String encodeBindGoogle(Context context, String session, String authkey,String idToken,String serverClientId) {
			// Serves the same purpose as the other session-bound methods but sends a URL-encoded
			// Google ID token.
			appendSys(context);
			Map<String,String> maps = new HashMap<String, String>();
			maps.put("session",session);
			try {
				// Only this value is URL-encoded, and that happens before signing, so the
				// signature covers the encoded form. Java requires UTF-8 on every platform, so the
				// catch branch is not expected to run; if it did, token would be absent from both
				// the signature and the query.
				maps.put("token", URLEncoder.encode(idToken, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			maps.put("clientId",serverClientId);
			maps.put("sys", sys);
			String result = getResult(context,maps,authkey);
			return encode(result);
	}
	
	/**
	 * 解绑Google账号/红点/开始新游戏参数/获取绑定手机号信息/发送解绑手机号验证码
	 */
	public static String encodeUnbindGoogle(Context context, String session, String authkey) {
		// Sends only session and sys, which is why the same method builds the parameters for all
		// of the requests named in its Javadoc.
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("session",session);
		maps.put("sys", sys);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	/**
	 * 绑定Facebook账号
	 */
	public static String encodeBindFacebook(Context context, String session,String authkey,String facebookAppId,String accessToken,String userId,String nickName) {
		// Key order for signing here is accessToken, appid, nickName, session, sys, userId, since
		// keys compare as case-sensitive strings.
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("session",session);
		maps.put("accessToken",accessToken);
		maps.put("appid",facebookAppId);
		maps.put("userId",userId);
		maps.put("nickName",nickName);
		maps.put("sys", sys);
		
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	public static String encodeUnbindMobileParams(Context context,String session,String seccode,String authkey){//解绑手机号参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("seccode", seccode);//手机号验证码
		maps.put("session", session);
		maps.put("sys", sys);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	/**
	 * mchId is part of the map, so it is covered by the signature like the goods fields.
	 */
	public static String encodeWechatPayParams(Context context,String appGoodsId,String appGoodsName, 
			String appGoodsPrice, String appOrderId,String appCallback,String session, String authkey, String mchId) {//发起支付的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("session",session);
		maps.put("appGoodsId",appGoodsId);
		maps.put("appGoodsName",appGoodsName);
		maps.put("appGoodsPrice",appGoodsPrice);
		maps.put("appOrderId",appOrderId);
		maps.put("appCallback",appCallback);
		maps.put("mchId",mchId);
		maps.put("sys", sys);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	/**
	 * Overload of the ZCGamePayInfo version that takes the goods and order fields as separate
	 * strings. Its parameter order differs, with session and authkey placed last.
	 */
	public static String encodeAlipayParams(Context context,String appGoodsId,String appGoodsName, 
			String appGoodsPrice, String appOrderId,String appCallback,String session, String authkey) {//发起支付的参数
		appendSys(context);
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("session",session);
		maps.put("appGoodsId",appGoodsId);
		maps.put("appGoodsName",appGoodsName);
		maps.put("appGoodsPrice",appGoodsPrice);
		maps.put("appOrderId",appOrderId);
		maps.put("appCallback",appCallback);
		maps.put("sys", sys);
		String result = getResult(context,maps,authkey);
		return encode(result);
	}
	
	private static  String getResult(Context context,Map<String,String> maps,String authkey )  {//按key排序拼接值计算签名，再拼接成请求参数
			// Takes the keys out as an array so they can be sorted. The HashMap itself has no
			// defined order.
			Object[] keys = maps.keySet().toArray();
		    // Object[] holding Strings sorts by String.compareTo, which is case-sensitive, so
		    // uppercase letters sort before lowercase ones.
		    Arrays.sort(keys);
		    String str = "";
		    for (Object key : keys) {
			    // Values are joined with no separator and no keys. For {pw:"p", sys:"S",
			    // username:"u"} the sorted keys give "pSu". A null value is added as the text
			    // "null".
			    str += maps.get(key);
		    }
		    // sig comes first. The same time that appendSys put into sys is mixed into the hash.
		    String s="sig="+appendSig(context,str,authkey);
		    // Pairs follow HashMap iteration order, which can differ from the sorted order used
		    // for the signature. Values are appended as they are, without URL encoding; the Google
		    // token is the one value encoded beforehand by its caller.
		    for (Map.Entry<String, String> entry : maps.entrySet()) {
		    	Object key = entry.getKey();
		        Object val = entry.getValue();
		        s +="&"+key+"="+val;
		    }
		  
		   return s;
	}
	
	
	//Base64编码，每输出15组字符后插入一个空格
	public static String encode(String text){  
		   // getBytes() uses the platform default charset. The string must be decoded with the
		   // same charset to round-trip non-ASCII text.
		   byte[] data = text.getBytes();  
		  int start = 0;
		  int len = data.length;
		    // Sized at 1.5 times the input length as a starting capacity. The real output is about
		    // 4/3 of that length plus spaces, and StringBuffer grows if needed.
		    StringBuffer buf = new StringBuffer(data.length * 3 / 2);  
		     
		    // The loop handles complete three-byte groups only. For inputs shorter than three
		    // bytes end is negative and the loop is skipped; an empty text returns "" because
		    // neither tail branch matches.
		    int end = len - 3;  
		    int i = start;  
		    int n = 0;  
		     
		    while (i <= end) {  
		      // Packs three bytes into one 24-bit int. The & 0x0ff undoes sign extension of
		      // negative bytes.
		      int d = ((((int) data[i]) & 0x0ff) << 16)  
		              | ((((int) data[i + 1]) & 0x0ff) << 8)  
		              | (((int) data[i + 2]) & 0x0ff);  
		     
		      // Splits the 24 bits into four 6-bit indexes. The bytes of "Man" give 19, 22, 5 and
		      // 46, which is "TWFu".
		      buf.append(legalChars[(d >> 18) & 63]);  
		      buf.append(legalChars[(d >> 12) & 63]);  
		      buf.append(legalChars[(d >> 6) & 63]);  
		      buf.append(legalChars[d & 63]);  
		     
		      i += 3;  
		     
		      // n counts groups before the increment, so the space follows the 15th group, that is
		      // every 60 output characters. An input of exactly 45 bytes ends with a trailing
		      // space, and tail groups are never followed by one.
		      if (n++ >= 14) {  
		        n = 0;  
		        buf.append(" ");  
		      }  
		    }  
		     
		    // Two leftover bytes give three characters and one '='. For "Ma" the sextets are 19,
		    // 22 and 4, giving "TWE=".
		    if (i == start + len - 2) {  
		      int d = ((((int) data[i]) & 0x0ff) << 16)  
		              | ((((int) data[i + 1]) & 255) << 8);  
		     
		      buf.append(legalChars[(d >> 18) & 63]);  
		      buf.append(legalChars[(d >> 12) & 63]);  
		      buf.append(legalChars[(d >> 6) & 63]);  
		      buf.append("=");  
		    } else if (i == start + len - 1) {  
		      int d = (((int) data[i]) & 0x0ff) << 16;  
		     
		      buf.append(legalChars[(d >> 18) & 63]);  
		      buf.append(legalChars[(d >> 12) & 63]);  
		      buf.append("==");  
		    }  
		  
		    return buf.toString();  
		
	}   
	
	  
		/**
		 * The 64 standard Base64 characters. A 6-bit value from 0 to 63 is an index into this
		 * array, and decode(char) maps each character back to the same index.
		 */
		private static final char[] legalChars = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijkl" + "mnopqrstuvwxyz0123456789+/").toCharArray();  

		  
		
		/**
		 * Rebuilds sys on every call so each request carries the current time, uid, network type,
		 * app id and SDK version.
		 */
		private static void appendSys(Context context){
			// Whole seconds. appendSig reads this same value, so both must come from one appendSys
			// call.
			time = System.currentTimeMillis()/1000;
			String uid = "|"+SDKApi.getUid();
			String netType = "|"+OtherUtils.getNetType(context);
			String appId = "|"+ SDKApi.getAppId();
			String ver = "|"+ Config.getInstance().getSDKVersion(context);
			// Fields are joined with '|', and the literal 2s sit in fixed positions. With time
			// 123, uid u1, net n, appId a and version v the result is "123|u1|2|n|2|a|v".
			sys = time+uid+"|2"+netType+"|2"+appId+ver;
		}
		
		/**
		 * Hashes three times: the sorted values, the time, the SHA-1 of the config key and the
		 * authkey are hashed; the time is appended to that hash and the result hashed again.
		 */
		private static String appendSig(Context context,String str ,String authkey){
			// With an empty authkey the inner input ends at the hashed config key.
			String tempStr1 = str+time+Sha1.encode(Config.getInstance().getKey(context))+authkey;
			String tempStr2 = Sha1.encode(tempStr1)+time;
			String endStr = Sha1.encode(tempStr2);
			return endStr;
		}
		
		/**
		 * 获取当前方法的名称
		 */
		public static String getCurrentMethodName() {
		    // Index 0 is this method, because the Throwable is created here, so index 1 is the
		    // method that called getCurrentMethodName.
		    int level = 1;//通过level提供调用者栈索引
		    StackTraceElement[] stacks = new Throwable().getStackTrace();
		    String methodName = stacks[level].getMethodName();
		    // Adds a colon so the name can serve directly as a log prefix.
		    return methodName+":";
		}
		
		
		
		
	    /**
	     * Decodes a byte array from Base64 format.
	     * @param s  a string containing the Base64 encoded data.
	     * @return A byte array containing the decoded data bytes.
	     */
		 static byte[] decode(String s) {
			// Collects the decoded bytes in memory. An IOException from the stream version becomes
			// a RuntimeException with no message.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				decode(s, bos);
			} catch (IOException e) {
				throw new RuntimeException();
			}
			byte[] decodedBytes = bos.toByteArray();
			try {
				// Closing a ByteArrayOutputStream has no effect on the bytes already copied out by
				// toByteArray, so a failure here is only printed.
				bos.close();
			} catch (IOException ex) {
				System.err.println("Error while decoding BASE64: " + ex.toString());
			}
			return decodedBytes;
		}
	    /**
	     * Decodes a Base64 character into it's value
	     * @param   c  The character to decode.
	     * @return  The decoded value of the character in the range from 0 to 63.
	     */

		private static int decode(char c) {
			// Maps A to Z to 0 to 25, a to z to 26 to 51, and 0 to 9 to 52 to 61, so 'a' gives
			// 97-97+26 = 26.
			if (c >= 'A' && c <= 'Z') return ((int)c) - 65;
			else if (c >= 'a' && c <= 'z') return ((int)c) - 97 + 26;
			else if (c >= '0' && c <= '9') return ((int)c) - 48 + 26 + 26;
			else
				switch (c) {
				case '+': return 62;
				case '/': return 63;
				// '=' counts as zero bits so a padded group can still be assembled. The caller
				// stops writing before the padded positions.
				case '=': return 0;
				// Any other character, including a space inside a group, throws RuntimeException.
				default: throw new RuntimeException("unexpected code: " + c);
			}
		}
	    /**
	     * Decodes Base64 data, writing it to the given output stream,
	     * whitespace characters will be ignored.
	     *
	     * @param	s       A string containing the Base64 data (incl. whitespaces)
	     * @param	os      The stream the decoded bytes are written to.
	     */
		private static void decode(String s, OutputStream os) throws IOException {
			// Position in s. It always advances by four, so groups must be complete.
			int i = 0;

			int len = s.length();

			while (true) {
				while (i < len && s.charAt(i) <= ' ') i++;

				// Ends cleanly only when the input runs out at a group boundary. If one to three
				// characters remain, charAt throws StringIndexOutOfBoundsException.
				if (i == len) break;

				// Reassembles the 24 bits from four 6-bit values. "TWE=" gives 19, 22, 4 and 0,
				// and the bytes written are 77 and 97.
				int tri = (decode(s.charAt(i)) << 18)
				          + (decode(s.charAt(i+1)) << 12)
				          + (decode(s.charAt(i+2)) << 6)
				          + (decode(s.charAt(i+3)));

				os.write((tri >> 16) & 255);
				// '=' in the third place means the group held one byte, so only the first is
				// written.
				if (s.charAt(i+2) == '=') break;
				os.write((tri >> 8) & 255);
				// '=' in the fourth place means two bytes. Either padding case ends decoding, so
				// anything after a padded group is ignored.
				if (s.charAt(i+3) == '=') break;
				os.write(tri & 255);

				i += 4;
			}
		}

		
		
}
