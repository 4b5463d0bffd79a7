/*
 * Parses JSON reply strings from the SDK's server into either a LoginResponseResult, a
 * GameRecommendParams or a plain List<Object>. Every method follows the same path: build the
 * result, read the top-level "code" and "msg", and read fields from the "data" object only when
 * code is 0. Any JSONException is printed and turns the whole result into null, so callers must
 * null-check before use. The methods share no state and can be called in any order.
 */
package com.quamevo.zcsdk.utils;

import com.quamevo.zcsdk.bean.GameRecommendParams;
import com.quamevo.zcsdk.bean.LoginResponseResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* json解析工具类
* @ClassName: JsonUtils
*/
public class JsonUtils {

	/**
	 * 解析用户登录或注册成功后返回的数据
	 * @param result JSON String
	 * @return
	 */
	public static LoginResponseResult parseLoginResult(String result){
		// The result is created before parsing so that code and msg are kept even when code is not
		// 0; the catch block replaces it with null on any JSONException.
		LoginResponseResult loginResult=new LoginResponseResult();
		try {
			JSONObject jsonObj=new JSONObject(result);
			
			// getInt throws when "code" is missing or not numeric, which sends control to the
			// catch block and yields null rather than a partly filled object.
			int code=jsonObj.getInt("code");
			loginResult.setCode(code);
			String msg=jsonObj.getString("msg");
			loginResult.setMsg(msg);
			// For a non-zero code only code and msg are set, and the other fields keep whatever
			// LoginResponseResult gives them on construction.
			if(code==0){
				JSONObject jsonObjSon=jsonObj.getJSONObject("data");
				// optString returns "" for an absent key, so a success reply lacking any of these
				// keys still parses; the Google and Facebook bind flags are read from the keys
				// "isGoogle" and "isFacebook".
				loginResult.setAuthkey(jsonObjSon.optString("authkey"));
				loginResult.setSession(jsonObjSon.optString("session"));
				loginResult.setuId(jsonObjSon.optString("uId"));
				loginResult.setIsBind(jsonObjSon.optString("isBind"));

				loginResult.setIsBindMail(jsonObjSon.optString("isBindMail"));
				loginResult.setIsBindGoogle(jsonObjSon.optString("isGoogle"));
				loginResult.setIsBindFacebook(jsonObjSon.optString("isFacebook"));
			}
		} catch (JSONException e) {
			loginResult=null;
			e.printStackTrace();
		}
		return loginResult;
	}
	/**
	 * 解析其中的信息，不用考虑具体数据
	 * @param result Json String
	 * @return
	 */
	public static LoginResponseResult parseResult(String result){
		LoginResponseResult loginResult=new LoginResponseResult();
		try {
			JSONObject jsonObj=new JSONObject(result);
			
			int code=jsonObj.getInt("code");
			loginResult.setCode(code);
			String msg=jsonObj.getString("msg");
			loginResult.setMsg(msg);
			if(code==0){
				JSONObject jsonObjSon=jsonObj.getJSONObject("data");
				// Unlike parseLoginResult, getString makes authkey, session and uId mandatory: a
				// success reply missing any one of them makes this method return null.
				loginResult.setAuthkey(jsonObjSon.getString("authkey"));
				loginResult.setSession(jsonObjSon.getString("session"));
				loginResult.setuId(jsonObjSon.getString("uId"));
			}
		} catch (JSONException e) {
			loginResult=null;
			e.printStackTrace();
		}
		return loginResult;
	}
	
	
	/**
	 * 通用解析，只取code和msg
	 *
	 * @param result JSON String
	 * @return
	 */
	public static List<Object> parseCode(String result) {
		// The list-returning parsers share one layout: index 0 is the Integer code, index 1 the
		// msg String, and data fields follow only when code is 0. Here nothing follows, so the
		// list always has exactly two entries when it is not null.
		List<Object> list = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			list.add(jsonObj.getInt("code"));
			list.add(jsonObj.getString("msg"));
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<Object> parseMobileNumber(String result) {
		List<Object> list = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			int code =jsonObj.getInt("code");
			list.add(code);
			list.add(jsonObj.getString("msg"));
			// A success reply holds three entries, with mobileNumber at index 2; since getString
			// makes that key mandatory, a reply without it returns null.
			if(code == 0)
			{
				JSONObject jsonObjSon = jsonObj.getJSONObject("data");
				list.add(jsonObjSon.getString("mobileNumber"));
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * 解析邮箱地址
	 *
	 * @param result JSON String
	 * @return
	 */
	public static List<Object> parseEmail(String result) {
		List<Object> list = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			int code =jsonObj.getInt("code");
			list.add(code);
			list.add(jsonObj.getString("msg"));
			if(code==0) {
				JSONObject jsonObjSon = jsonObj.getJSONObject("data");
				list.add(jsonObjSon.getString("mail"));
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * 用户协议url,密码重置url
	 *
	 * @param result JSON String
	 * @return
	 */
	public static List<Object> parseUserServiceProtocol(String result) {
		List<Object> list = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			int code =jsonObj.getInt("code");
			list.add(code);
			list.add(jsonObj.getString("msg"));
			if(code==0) {
				JSONObject jsonObjSon = jsonObj.getJSONObject("data");
				list.add(jsonObjSon.getString("url"));
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 找回帐号
	 *
	 * @param result JSON String
	 * @return
	 */
	public static List<Object> parseFindUser(String result) {
		List<Object> list = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			int code =jsonObj.getInt("code");
			list.add(code);
			list.add(jsonObj.getString("msg"));
			if(code==0) {
				JSONObject jsonObjSon = jsonObj.getJSONObject("data");
				// On success "url" lands at index 2 and "note" at index 3; both are mandatory.
				list.add(jsonObjSon.getString("url"));
				list.add(jsonObjSon.getString("note"));
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * 是否绑定手机
	 *
	 * @param result JSON String
	 * @return
	 */
	public static List<Object> parseIsBind(String result) {
		List<Object> list = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			int code =jsonObj.getInt("code");
			list.add(code);
			list.add(jsonObj.getString("msg"));
			if(code==0) {
				JSONObject jsonObjSon = jsonObj.getJSONObject("data");
				list.add(jsonObjSon.getString("isBind"));
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * 是否已经注册
	 *
	 * @param result JSON String
	 * @return
	 */
	public static List<Object> parseIsRegist(String result) {
		List<Object> list = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			int code =jsonObj.getInt("code");
			list.add(code);
			list.add(jsonObj.getString("msg"));
			if(code==0) {
				JSONObject jsonObjSon = jsonObj.getJSONObject("data");
				list.add(jsonObjSon.getString("isAdd"));
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	
	/*
	 * 支付宝
	 */
	public static List<Object> parseAlipay(String result) {
		List<Object> list = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			int code =jsonObj.getInt("code");
			list.add(code);
			list.add(jsonObj.getString("msg"));
			if(code==0) {
				JSONObject jsonObjSon = jsonObj.getJSONObject("data");
				list.add(jsonObjSon.getString("requestParam"));
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	
public static List<Object> parseWapPay(String result) {
		
		List<Object> list = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			// optInt turns a missing or non-numeric code into 0, so such a reply takes the success
			// branch, where getJSONObject("data") then decides: absent data throws and the method
			// returns null.
			int code  = jsonObj.optInt("code");
			list.add(code);
			list.add(jsonObj.optString("msg"));
			if(code==0) {
				JSONObject jsonObjSon = jsonObj.getJSONObject("data");
				// optString gives "" for missing URLs, so a success list always has four entries:
				// code, msg, requestWapUrl, myOrderUrl.
				list.add(jsonObjSon.optString("requestWapUrl"));
				list.add(jsonObjSon.optString("myOrderUrl"));
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}

/**
 * @description:App　游戏推荐(Android SDK) 版本
 * @param result
 * @return GameRecommendParams
 */
public static GameRecommendParams parseGameRecommend( String result ) {
	// As in parseLoginResult, code and msg are set before the branch, and a JSONException anywhere
	// returns null instead of this object.
	GameRecommendParams gameRecommendParams = new GameRecommendParams();
	try {
		JSONObject jsonObject = new JSONObject( result );
		int code = jsonObject.getInt( "code" );
		gameRecommendParams.setCode( code );
		String msg = jsonObject.getString( "msg" );
		gameRecommendParams.setMsg( msg );
		if ( code == 0 ) {
			JSONObject jsonObjSon = jsonObject.getJSONObject( "data" );
			String isShow = jsonObjSon.optString( "isShow" );
			gameRecommendParams.setIsShow( isShow );
			// This "msg" is the one inside "data" and becomes the button text; the top-level "msg"
			// was stored separately above.
			String buttonText = jsonObjSon.optString( "msg" );
			gameRecommendParams.setButtonText( buttonText );
			String jumpUrl = jsonObjSon.optString( "jumpUrl" );
			gameRecommendParams.setJumpUrl( jumpUrl );
			String imagesUrl = jsonObjSon.optString( "imagesUrl" );
			gameRecommendParams.setImageUrl( imagesUrl );
			// optJSONArray returns null when "workOrderJs" is absent or not an array; setJsSet is
			// then skipped and the set stays as GameRecommendParams initializes it.
			JSONArray workOrderJsArray = jsonObjSon.optJSONArray( "workOrderJs" );
			if ( workOrderJsArray != null ) {
				// A HashSet drops duplicates and keeps no order, so ["a.js","a.js","b.js"] yields
				// a set of two entries.
				Set<String> jsSet = new HashSet<String>();
				for ( int i = 0 ; i < workOrderJsArray.length() ; i++ ) {
					// If getString fails for an element, the exception reaches the catch block and
					// the whole method returns null, not a partial set.
					jsSet.add( workOrderJsArray.getString( i ) );
				}
				gameRecommendParams.setJsSet( jsSet );
			}
		}
	} catch ( JSONException e ) {
		gameRecommendParams = null;
		e.printStackTrace();
	}
	return gameRecommendParams;
}

/**
 * @description:退出游戏时请求的广告图片信息
 * @param result
 * @return List<Object> [0]code [1]msg [2]isShow [3]msg [4]imageUrl [5]jumpUrl
 */
public static List<Object> parseExitSDK( String result ) {
	List<Object> list = new ArrayList<Object>();
	try {
		JSONObject jsonObj = new JSONObject( result );
		int code = jsonObj.getInt( "code" );
		list.add( code );
		list.add( jsonObj.getString( "msg" ) );
		if ( code == 0 ) {
			JSONObject jsonObjSon = jsonObj.getJSONObject( "data" );
			// The indices follow the javadoc: the "msg" inside data goes to index 3, next to the
			// top-level msg at index 1. The image key here is "imageUrl", while parseGameRecommend
			// reads "imagesUrl".
			list.add( jsonObjSon.optString( "isShow" ) );
			list.add( jsonObjSon.optString( "msg" ) );
			list.add( jsonObjSon.optString( "imageUrl" ) );
			list.add( jsonObjSon.optString( "jumpUrl" ) );
		}
	} catch ( JSONException e ) {
		list = null;
		e.printStackTrace();
	}
	return list;
}

/**
 * @description: google play 支付的获取订单号
 * @param result
 * @return List<Object> [0]code [1]msg [2]orderId [3]publicKey
 */
public static List<Object> parseGooglePlayParams( String result ) {
	List<Object> list = new ArrayList<Object>();
	try {
		JSONObject jsonObj = new JSONObject( result );
		int code = jsonObj.getInt( "code" );
		list.add( code );
		list.add( jsonObj.getString( "msg" ) );
		if ( code == 0 ) {
			JSONObject jsonObjSon = jsonObj.getJSONObject( "data" );
			// Both fields use optString, so a success list always has four entries, with ""
			// standing for a missing orderId or publicKey.
			list.add( jsonObjSon.optString( "orderId" ) );
			list.add( jsonObjSon.optString( "publicKey" ) );
		}
	} catch ( JSONException e ) {
		list = null;
		e.printStackTrace();
	}
	return list;
}

/**
 * @description: GooglePay 回调.
 * @param result
 * @return List<Object> [0]code [1]msg [2]orderId
 */
public static List<Object> parseGooglePlayCallbackParams( String result ) {
	List<Object> list = new ArrayList<Object>();
	try {
		JSONObject jsonObj = new JSONObject( result );
		// As in parseWapPay, a missing code counts as 0, and only the mandatory "data" object
		// separates that case from a real success.
		int code = jsonObj.optInt( "code" );
		list.add( code );
		list.add( jsonObj.optString( "msg" ) );
		if ( code == 0 ) {
			JSONObject jsonObjSon = jsonObj.getJSONObject( "data" );
			list.add( jsonObjSon.optString( "orderId" ) );
		}
	} catch ( JSONException e ) {
		list = null;
		e.printStackTrace();
	}
	return list;
}

/**
 * 查询是否有未回复的问题对应的App上的标记值
 * @param result
 * @return List<Object> [0]code [1]msg [2]kefu
 */
public static List<Object> parseReddot( String result ) {
	List<Object> list = new ArrayList<Object>();
	try {
		JSONObject jsonObject = new JSONObject( result );
		int code = jsonObject.optInt( "code" );
		list.add( code );
		list.add( jsonObject.optString( "msg" ) );
		if ( code == 0 ) {
			JSONObject jsonObjSon = jsonObject.getJSONObject( "data" );
			// opt returns the raw value, so index 2 holds whatever JSON type the server sent for
			// "kefu" (number, string, boolean and so on), or null when the key is absent.
			list.add( jsonObjSon.opt( "kefu" ) );
		}
	} catch ( JSONException e ) {
		list = null;
		e.printStackTrace();
	}
	return list;
}

/**
 * 获取绑定的手机号
 *
 */
public static List<Object> parseGetBindMobile( String result ) {
	List<Object> list = new ArrayList<>();
	try {
		JSONObject jsonObj = new JSONObject( result );
		int code = jsonObj.optInt( "code" );
		list.add( code );
		list.add( jsonObj.optString( "msg" ) );
		if ( code == 0 ) {
			JSONObject jsonObjSon = jsonObj.getJSONObject( "data" );
			// A success list has five entries: mobileNumber, flag and note at indices 2 to 4, each
			// "" when missing.
			list.add( jsonObjSon.optString( "mobileNumber" ) );
			list.add( jsonObjSon.optString( "flag" ) );
			list.add( jsonObjSon.optString( "note" ) );
		}
	} catch ( JSONException e ) {
		list = null;
		e.printStackTrace();
	}
	return list;
}

/*
解析研发平台请求微信支付，从而返回的微信支付字段

 */
public static List<Object> parseLaunchWechatPay( String result ){
	List<Object> list = new ArrayList<>();
	try {
		JSONObject jsonObj = new JSONObject( result );
		int code = jsonObj.optInt( "code" );
		list.add( code );
		list.add( jsonObj.optString( "msg" ) );
		if ( code == 0 ) {
			JSONObject jsonObjSon = jsonObj.getJSONObject( "data" );
			// tokenId goes to index 2, or "" when absent.
			list.add( jsonObjSon.optString( "tokenId" ) );
		}
	} catch ( JSONException e ) {
		list = null;
		e.printStackTrace();
	}
	return list;
}

/*
	解析研发平台请求支付宝支付，会返回支付宝的支付字段。
 */
public static List<Object> parseLaunchAliPay( String result ){
	List<Object> list = new ArrayList<>();
	try {
		JSONObject jsonObj = new JSONObject( result );
		int code = jsonObj.optInt( "code" );
		list.add( code );
		list.add( jsonObj.optString( "msg" ) );
		if ( code == 0 ) {
			JSONObject jsonObjSon = jsonObj.getJSONObject( "data" );
			// Same layout as parseAlipay, but code comes from optInt, so a missing code is read as
			// 0 rather than causing a null result.
			list.add( jsonObjSon.optString( "requestParam" ) );
		}
	} catch ( JSONException e ) {
		list = null;
		e.printStackTrace();
	}
	return list;
}

}
