/*
 * Builds request strings for a cloud service used by a fingerprint lock app. Some are full GET
 * URLs whose json query parameter carries a JSON object; others are bare JSON bodies. Most
 * builders assemble JSON by hand and pass each string value through quote so it is escaped and
 * wrapped in double quotes, while map-based builders hand a HashMap to SocGsonUtil.getJsonStr.
 * Signed requests go through getMD5Sign32, which reads the stored 128-character login sign from
 * SocSharedPreUtil. Until that sign has been stored, every signed builder gets null from the
 * signer.
 */
package scale.bt.android.com.fingerprint_lock.okHttp;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.util.SocGsonUtil;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.util.WechatMD5;

public class SocOkHttpUtil {

	/**
	 * Signs a JSON object string. Its top-level keys are sorted and joined as key=value pairs,
	 * then &key= and the 32-character key are appended. The text is hashed with
	 * WechatMD5.MD5Encode in UTF-8, and the hash is added as a sign field to the returned JSON
	 * text. Returns null when the login sign is absent or not exactly 128 characters, when jsonstr
	 * is empty, when parsing or hashing throws, or when the hash is null.
	 */
	public static String getMD5Sign32(Context context, String jsonstr) {
		String msign = null;

		String sign128 = SocSharedPreUtil.getLoginSign(context);
		// Requiring exactly 128 characters also keeps the slices below, which end at index 86, in
		// range.
		if (sign128 == null || sign128.length() != 128)
			return null;

		// 32-char signing key taken from fixed slices of the stored login sign
		msign = sign128.substring(10, 12) + sign128.substring(5, 13)
				+ sign128.substring(64, 86);

		if (SocUtil.isStringEmpty(jsonstr))
			return null;

		List<String> list = new ArrayList<String>();
		String serverSign = null;
		String jsonkey = null;

		try {
			// A malformed jsonstr throws JSONException here; it is caught below and the method
			// returns null.
			JSONObject jsonObject = new JSONObject(jsonstr);

			Iterator<String> keysIt = jsonObject.keys();
			while (keysIt.hasNext()) {
				jsonkey = keysIt.next();
				list.add(jsonkey);
			}

			// sorted key=value pairs joined with '&', followed by the key
			StringBuilder paramBuffer = new StringBuilder();
			int i = 0;
			// Sorting gives a fixed order however the JSON was written. For
			// {"token":"t","orderNo":"9"} the signed text is orderNo=9&token=t&key= followed by
			// the 32-character key. String sorting is case-sensitive, so uppercase keys sort
			// before lowercase ones.
			Collections.sort(list);
			for (String key : list) {
				// Values come from JSONObject.get, so strings appear without quotes, and a nested
				// object such as scaleName appears as its own JSON text.
				if (i == 0)
					paramBuffer.append(key + "=" + jsonObject.get(key));
				else
					paramBuffer.append("&" + key + "=" + jsonObject.get(key));

				i++;
			}

			paramBuffer.append("&key=" + msign);

			serverSign = WechatMD5.MD5Encode(paramBuffer.toString(), "UTF-8");

			if (serverSign != null) {
				// The sign is added after hashing, so it is not part of the signed text. An input
				// that already has a sign key has that key signed and then overwritten.
				jsonObject.put("sign", serverSign);
				return jsonObject.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Uses the same signing scheme as the JSON variant, but over a map's keys. Values are turned
	 * to text by string concatenation, so a null value is signed as the word null. The sign entry
	 * is put into the caller's map, so an unmodifiable map throws here; the map is then serialized
	 * with SocGsonUtil.getJsonStr. Returns null for a missing or wrong-length login sign, or for a
	 * null or empty map.
	 */
	public static String getMD5Sign32(Context context, Map<String, Object> map) {
		String msign = null;

		String sign128 = SocSharedPreUtil.getLoginSign(context);
		if (sign128 == null || sign128.length() != 128)
			return null;

		msign = sign128.substring(10, 12) + sign128.substring(5, 13)
				+ sign128.substring(64, 86);
		if (map == null || map.size() <= 0)
			return null;

		List<String> mapKeyList = new ArrayList<String>(map.keySet());
		Collections.sort(mapKeyList);

		StringBuilder paramBuffer = new StringBuilder();
		String serverSign = null;

		int i = 0;
		for (String key : mapKeyList) {
			if (i == 0)
				paramBuffer.append(key + "=" + map.get(key));
			else
				paramBuffer.append("&" + key + "=" + map.get(key));

			i++;
		}

		paramBuffer.append("&key=" + msign);

		serverSign = WechatMD5.MD5Encode(paramBuffer.toString(), "UTF-8");

		if (serverSign != null) {
			map.put("sign", serverSign);
			return SocGsonUtil.getJsonStr(map);
		}

		return null;
	}

	/**
	 * String.valueOf turns null into the text null, and JSONObject.quote escapes quotes,
	 * backslashes and control characters and wraps the result in double quotes, so each hand-built
	 * string field below stays valid JSON.
	 */
	private static String quote(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Builds an unsigned login body keyed by phone number; loginEmail builds the same body keyed
	 * by email.
	 */
	public static String login(String loginName, String password) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phoneNo", loginName);
		map.put("deviceId", "123");
		map.put("loginPassword", password);

		return SocGsonUtil.getJsonStr(map);
	}

	public static String loginEmail(String loginName, String password) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("email", loginName);
		map.put("deviceId", "123");
		map.put("loginPassword", password);


		return SocGsonUtil.getJsonStr(map);
	}

	public static String getRegisterVerification(String phoneNo) {
		return "https://cloud.example/lock-unit/api/v2/sendRegisterCode?json=" +"{\"phoneNo\":" + quote(phoneNo) + "}";
	}

	public static String getEmailRegisterVerification(String email) {
		// The email variant percent-encodes its JSON with Uri.encode before appending it to the
		// query.
		return "https://cloud.example/lock-unit/api/v2/sendRegisterCodeByEmail?json=" + Uri.encode("{\"email\":" + quote(email) + "}");
	}

	public static String register(String phoneNo, String password,
			String verification) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phoneNo", phoneNo);
		map.put("loginPassword", password);
		map.put("checkCode", verification);
		return SocGsonUtil.getJsonStr(map);

	}
	/**
	 * Unlike register, the email body also sends gender 0 and an empty nickname.
	 */
	public static String registerEmail(String email, String password,
								  String verification) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("email", email);
		map.put("loginPassword", password);
		map.put("checkCode", verification);
		map.put("gender", 0);
		map.put("nickname", "");

		return SocGsonUtil.getJsonStr(map);

	}

	public static String getResetPswdVerification(String phoneNo) {
		return "https://cloud.example/lock-unit/api/v2/preResetLoginPassword?json=" + "{\"phoneNo\":" + quote(phoneNo) + "}";
	}

	public static String getResetPswdVerificationemail(String email) {
		return "https://cloud.example/lock-unit/api/v2/preResetLoginPasswordByEmail?json=" + Uri.encode("{\"email\":" + quote(email) + "}");
	}
	public static String doResetPassword(String phoneNo, String newPaswd,
			String verification) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phoneNo", phoneNo);
		map.put("loginPassword", newPaswd);
		// The verification value is sent under password_ticket, not checkCode as in registration.
		map.put("password_ticket", verification);
		return SocGsonUtil.getJsonStr(map);

	}

	public static String doResetPasswordemail(String email, String newPaswd,
									  String verification) {


		Map<String, Object> map = new HashMap<String, Object>();
		map.put("email", email);
		map.put("loginPassword", newPaswd);
		map.put("password_ticket", verification);
		return SocGsonUtil.getJsonStr(map);

	}

	public static String getlistCarouselImage() {
		StringBuilder mstr = new StringBuilder();
		mstr.append("https://cloud.example/lock-unit/api/v2/");
		mstr.append("listCarousel");
		mstr.append("?json={\"param\":1}");
		return mstr.toString();
	}

	public static String setbindMac(Context context, String mac,String token) {
		return "https://cloud.example/lock-unit/api/v2/lockService/bindLock?json=" + "{\"lockMac\":" + quote(mac)+ ",\"token\":" + quote(token)+"}";
	}

	/**
	 * Builds the fingerprint upload URL with one JSON element per entry of datalist, each tagged
	 * with the same userId. A null datalist throws NullPointerException, and an empty one yields
	 * an empty fingerPrintList array.
	 */
	public static String setfingerPrintList(String token, String userId,List<OrmliteFingerprint> datalist) {
		SocLogUtils.d("okhttp", "uploadFingerPintList");
		StringBuilder mstr = new StringBuilder();
		mstr.append("https://cloud.example/lock-unit/api/v2/");
		mstr.append("lockService/uploadFingerPintList");
		mstr.append("?json=");
		mstr.append("{\"token\":"+quote(token)
				+ ",\"fingerPrintList\":[");
		for(int i=0;i<datalist.size();i++) {
			StringBuilder list = new StringBuilder();
			list.append("{\"userId\":"+quote(userId));
			list.append(",\"lockId\":"+quote(datalist.get(i).getLockId()));
			list.append(",\"printId\":");
			list.append(quote(datalist.get(i).getFingerprintId()));
			list.append(",\"addTime\":");
			// bindTime is appended unquoted, so it is sent as a JSON number.
			list.append(datalist.get(i).getBindTime());
			list.append(",\"printName\":"+quote(datalist.get(i).getFingerprintId()));
			list.append("}");
			// A comma follows every element but the last, keeping the array valid; three entries
			// give {...},{...},{...}.
			if(i<datalist.size()-1){
				list.append(",");
			}
			mstr.append(list);
		}
		mstr.append("]}");

		return mstr.toString();
	}

	/**
	 * Builds the upload URL for a single unlock record, wrapped in a one-element unlockRecordList
	 * array.
	 */
	public static String getunlockRecordList(String token, int userId,int lockId,String printId,long addTime) {
		StringBuilder mstr = new StringBuilder();
		mstr.append("https://cloud.example/lock-unit/api/v2/");
		mstr.append("lockService/uploadUnlockRecordList");
		mstr.append("?json=");
		mstr.append("{\"token\":"+quote(token)
				+ ",\"unlockRecordList\":[");
		StringBuilder list = new StringBuilder();
		// The int userId and lockId are wrapped in literal quotes rather than passed to quote,
		// since integer text needs no escaping; the server receives them as JSON strings.
		list.append("{\"userId\":\""+userId+"\"");
		list.append(",\"lockId\":\""+lockId+"\"");
		list.append(",\"printId\":"+quote(printId));
		list.append(",\"recordTime\":");
		list.append(addTime);
		mstr.append(list);
		// Closes, in order, the record object, the array and the outer object.
		mstr.append("}]}");

		return mstr.toString();
	}
	public static String getbindMac(Context context,String token) {
		return "https://cloud.example/lock-unit/api/v2/lockService/listLock?json=" + "{\"token\":" + quote(token)+"}";
	}

	/**
	 * lockId and page go out as JSON strings, not numbers, as in the other paged queries below.
	 */
	public static String getLockPrintByPage(String token,int lockId,int page) {
		return "https://cloud.example/lock-unit/api/v2/lockService/getLockPrintByPage?json=" + "{\"token\":" + quote(token)+",\"lockId\":\"" + lockId+"\",\"page\":\"" + page+"\"}";
	}

	public static String getUnlockRecordByPage(String token,int lockId,int page,int size) {
		return "https://cloud.example/lock-unit/api/v2/lockService/getUnlockRecordByPage?json=" + "{\"token\":" + quote(token)+",\"lockId\":\"" + lockId+"\",\"size\":\"" + size+"\",\"page\":\"" + page+"\"}";
	}

	public static String getAllUnlockRecordByPage(String token,int page,int size) {
		return "https://cloud.example/lock-unit/api/v2/lockService/getAllUnlockRecordByPage?json=" + "{\"token\":" + quote(token)+",\"size\":\"" + size+"\",\"page\":\"" + page+"\"}";
	}

	/**
	 * Returns a bare JSON body rather than a URL, as do updateLock and getOtaInfo.
	 */
	public static String updateFingerPrint(String token,String printId,int lockId,String printName) {
		return "{\"token\":" + quote(token)+",\"printId\":" + quote(printId)+",\"printName\":" + quote(printName)+",\"lockId\":\"" + lockId+"\"}";
	}

	public static String updateLock(String token,String lockMac,String lockName) {

		return "{\"token\":" + quote(token)+",\"lockMac\":" + quote(lockMac)+",\"lockName\":" + quote(lockName)+"}";
	}

	public static String getOtaInfo(String token,String type,String version) {
		return "{\"token\":" + quote(token)+",\"deviceType\":" + quote(type)+",\"deviceVersion\":" + quote(version)+"}";
	}

	public static String getUserInfo(Context context,String token) {
		return "https://cloud.example/lock-unit/api/v2/shopService/getUserInfo?json=" + "{\"token\":" + quote(token)+"}";
	}

	public static String getEmployeeInfo(Context context,String token) {
		// The signed JSON, with its added sign field, is what goes into the query. If signing
		// fails, string concatenation appends the text null instead.
		return "https://cloud.example/lock-unit/api/v2/shopService/getEmployeeInfo?json=" + getMD5Sign32(context, "{\"token\":"+quote(token)+"}");

	}

	public static String getScalesDevInfo(Context context,String token) {
		return "https://cloud.example/lock-unit/api/v2/scaleService/listScales?json=" + getMD5Sign32(context, "{\"token\":"+quote(token)+"}");
	}

	public static String getDeteleDevice(String token,String lockMac) {
		return "https://cloud.example/lock-unit/api/v2/lockService/deleteLock?json=" + "{\"token\":" + quote(token)+",\"lockMac\":" + quote(lockMac)+"}";
	}

	public static String deletePrint(String token,int lockId,String printId) {
		return "https://cloud.example/lock-unit/api/v2/lockService/deteteFingerPrint?json=" + "{\"token\":" + quote(token)+",\"lockId\":\"" + lockId+"\",\"printId\":" + quote(printId)+"}";
	}

	public static String deleteallPrint(String token,int lockId) {
		return "https://cloud.example/lock-unit/api/v2/lockService/deteteAllFingerPrintByLockId?json=" + "{\"token\":" + quote(token)+",\"lockId\":\"" + lockId+"\"}";
	}

	public static String getScaleSecretKey(Context context,String id,String token) {
		return "https://cloud.example/lock-unit/api/v2/shopService/getSecretKeyById?json=" + getMD5Sign32(context, "{\"secretId\":"+quote(id)+",\"token\":"+quote(token)+"}");
	}

	public static String getAllEmployeeInfo(Context context,String token) {
		return "https://cloud.example/lock-unit/api/v2/shopService/getAllEmployee?json=" + getMD5Sign32(context, "{\"token\":"+quote(token)+"}");
	}

	public static String doRefreshToken(Context context,String token) {
		return "https://cloud.example/lock-unit/api/v2/lockService/refreshToken?json=" + getMD5Sign32(context, "{\"token\":"+quote(token)+"}");
	}

	public static String uploadImage(Context context,String token, String base64img) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("base64Image", base64img);

		return SocGsonUtil.getJsonStr(map);
	}

	/**
	 * Builds a signed scale-update body in which scaleName is a nested object holding def_name and
	 * nike_name rather than a string. The signer therefore hashes that object's JSON text as the
	 * scaleName value.
	 */
	public static String updateScaleInfo(Context context, String token,
										 String scalemac,String defName,String name, int id, String facturer) {
		// An empty display name falls back to the default name, so nike_name then equals def_name.
		if (SocUtil.isStringEmpty(name)) {
			name = defName;
		}

		String newName =
				"{\"def_name\":" + quote(defName) + ",\"nike_name\":"
						+ quote(name) + "}";

		StringBuilder wxjsonBuilder = new StringBuilder();

		wxjsonBuilder.append("{\"token\":" + quote(token));
		wxjsonBuilder.append(",\"scaleMac\":");
		wxjsonBuilder.append(quote(scalemac));

		// manufacturer is left out entirely when facturer is null.
		if (facturer != null) {
			wxjsonBuilder.append(",\"manufacturer\":");
			wxjsonBuilder.append(quote(facturer));
		}

		wxjsonBuilder.append(",\"sellerId\":");
		// sellerId is appended as a raw JSON number.
		wxjsonBuilder.append(id);

		// This tests name after the fallback above, so it reflects defName when the given name was
		// empty.
		if(name !=null) {
			wxjsonBuilder.append(",\"scaleName\":");
			wxjsonBuilder.append(newName);
		}

		// lastHeartbeat is always sent as an empty string, and this closes the object before
		// signing.
		wxjsonBuilder.append(",\"lastHeartbeat\":\"\"}");

		// Returns the signed JSON body, or null in any of the signer's failure cases.
		return getMD5Sign32(context, wxjsonBuilder.toString());
	}
	/**
	 * Only non-empty fields are added, so a partial profile update leaves the others out of the
	 * body; token is always present.
	 */
	public static String updateOwnerUserInfo(Context context,String token, String name, String phone,
											 String where, String message, String avatar) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		if(!SocUtil. isStringEmpty(name))
		 {
			 map.put("nickname", name);
		 }
		if(!SocUtil. isStringEmpty(phone))
		{
			map.put("phoneNo", phone);
		}
		if(!SocUtil. isStringEmpty(where))
		{
			map.put("address", where);
		}
		if(!SocUtil. isStringEmpty(message))
		{
			map.put("description", message);
		}
		if(!SocUtil. isStringEmpty(avatar))
		{
			map.put("avatar", avatar);
		}

		return SocGsonUtil.getJsonStr(map);
	}

	public static String getOnlinePayStatus(Context context,String token,String orderNo) {
		return "https://cloud.example/lock-unit/api/v2/orderService/checkOrderPayStatus?json=" + getMD5Sign32(context, "{\"token\":"+quote(token)+",\"orderNo\":"+quote(orderNo)+"}");
	}

	public static String registerScale(Context context, String token,
									   String scalemac, String name, String facturer, String secretId) {

		// Registration sets def_name and nike_name to the same value.
		String newName =
				"{\"def_name\":" + quote(name) + ",\"nike_name\":"
						+ quote(name) + "}";

		StringBuilder wxjsonBuilder = new StringBuilder();

		wxjsonBuilder.append("{\"token\":" + quote(token));
		wxjsonBuilder.append(",\"scaleMac\":");
		wxjsonBuilder.append(quote(scalemac));

		if (facturer != null) {
			wxjsonBuilder.append(",\"manufacturer\":");
			wxjsonBuilder.append(quote(facturer));
		}

		wxjsonBuilder.append(",\"scaleName\":");
		wxjsonBuilder.append(newName);
		wxjsonBuilder.append(",\"secretId\":");
		wxjsonBuilder.append(quote(secretId));
		wxjsonBuilder.append("}");

		return getMD5Sign32(context, wxjsonBuilder.toString());
	}

	public static String unRegisterScale(Context context,String token,String scalemac) {
		return "https://cloud.example/lock-unit/api/v2/scaleService/unbindAScale?json=" + getMD5Sign32(context, "{\"token\":"+quote(token)+",\"scaleMac\":"+quote(scalemac)+"}");
	}
	public static String verifyOldLoginPassword(Context context,String oldpassword,String token) {
		return "https://cloud.example/lock-unit/api/v2/shopService/preChangeLoginPassword?json=" + getMD5Sign32(context, "{\"loginPassword\":"+quote(oldpassword)+",\"token\":"+quote(token)+"}");
	}

	public static String changeLoginPassword(Context context,String newpassword,String token,String ticket) {
		return "https://cloud.example/lock-unit/api/v2/shopService/resetSellerLoginPassword?json=" + getMD5Sign32(context, "{\"loginPassword\":"+quote(newpassword)+",\"token\":"+quote(token)+",\"password_ticket\":"+quote(ticket)+"}");
	}

	/**
	 * Builds a signed employee update in which each string field is included only when non-empty.
	 */
	public static String updateEmployeeInfo(Context context, String token, String name, String password, String newPassword, String nickname, String avatar,
			int gender, int employeeId) {
		StringBuilder wxjsonBuilder = new StringBuilder();

		wxjsonBuilder.append("{\"token\":");
		wxjsonBuilder.append(quote(token));

		if (!SocUtil.isStringEmpty(name)) {
			wxjsonBuilder.append(",\"username\":");
			wxjsonBuilder.append(quote(name));
		}
		if (!SocUtil.isStringEmpty(password)) {
			wxjsonBuilder.append(",\"password\":");
			wxjsonBuilder.append(quote(password));
		}

		if (!SocUtil.isStringEmpty(newPassword)) {
			wxjsonBuilder.append(",\"newEmployeePassword\":");
			wxjsonBuilder.append(quote(newPassword));
		}
		
		if (!SocUtil.isStringEmpty(nickname)) {
			wxjsonBuilder.append(",\"nickname\":");
			wxjsonBuilder.append(quote(nickname));
		}

		if (!SocUtil.isStringEmpty(avatar)) {
			wxjsonBuilder.append(",\"avatar\":");
			wxjsonBuilder.append(quote(avatar));
		}

		// gender and employeeId are sent only when positive, so passing 0 leaves them out; an
		// employeeId of 7 adds "paramEmployeeId":7.
		if (gender > 0) {
			wxjsonBuilder.append(",\"gender\":");
			wxjsonBuilder.append(gender);
		}
		if (employeeId > 0) {
			wxjsonBuilder.append(",\"paramEmployeeId\":");
			wxjsonBuilder.append(employeeId);
		}

		wxjsonBuilder.append("}");
		
		return getMD5Sign32(context, wxjsonBuilder.toString());
	}
}
