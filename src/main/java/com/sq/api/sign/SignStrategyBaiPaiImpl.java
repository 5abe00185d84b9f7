/*
 * Signs a JSON-object request body by adding timestamp fields, hashing its values and attaching
 * auth headers. handleSign parses the body, and buildPubParams puts one current-millis value under
 * both "appTime" and "t". genSignValue turns the body into a value list, and buildSignValue sorts
 * it and computes HMAC-SHA256 over timestamp, license id, app key and the joined values. The
 * updated body and the headers from buildHeaderJson then replace the originals. Bodies that are
 * not JSON objects, and requests with no body, are left unsigned.
 */
package com.sq.api.sign;

import android.text.TextUtils;
import android.util.Log;

import com.sq.api.ApiConfig;
import com.sq.api.core.Body;
import com.sq.api.core.ByteBody;
import com.sq.api.core.HttpRequest;
import com.sq.api.util.HmacSHA256Util;
import com.sq.api.util.JSONObjectUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignStrategyBaiPaiImpl implements ISignStrategy {
	private static final String TAG = "SignStrategyBaipaiImpl";

	/**
	 * Both fields hold the same value, and "appTime" is later read back both as the sign timestamp
	 * and as APP_TIME, so body, signature and header agree.
	 */
	private void buildPubParams(JSONObject jsonObject) {
		if (jsonObject != null) {
			String now = System.currentTimeMillis() + "";
			try {
				jsonObject.put("appTime", now);
				jsonObject.put("t", now);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String genSignValue(JSONObject jsonObject, ApiConfig apiConfig){
		Map<String, Object> objectMap = JSONObjectUtil.toMap(jsonObject);
		List<String> valueList = ConsumerApiParamUtil.getValueList(objectMap);
		String appTime = jsonObject.optString("appTime");
		String result = buildSignValue(valueList, appTime, apiConfig);
		return result;
	}

	/**
	 * APP_ID and APP_LICENSE_ID carry the same license id. USER_TOKEN is added only when
	 * non-empty, and REFRESH_TOKEN is always sent empty.
	 */
	public HashMap<String, String> buildHeaderJson(String appTime,
			String sign, ApiConfig apiConfig) {
		HashMap<String, String> headData = new HashMap<String, String>();
		headData.put("APP_ID", apiConfig.getAppLicenseId());
		headData.put("APP_LICENSE_ID", apiConfig.getAppLicenseId());
		headData.put("APP_TIME", appTime);
		String userToken = apiConfig.getUserToken();
		if (!TextUtils.isEmpty(userToken)) {
			headData.put("USER_TOKEN", userToken);
		}
		headData.put("CHECK_VERSION", "1");
		headData.put("SIGN", sign);
		headData.put("REFRESH_TOKEN", "");
		headData.put("OS", "android");
		return headData;
	}

	public String buildSignValue(List<String> requestParamsFormatArgs,
			String timestamp, ApiConfig apiConfig) {
		StringBuilder sb = new StringBuilder();
		String appLicense = apiConfig.getAppLicenseId();
		String appKey = apiConfig.getAppKey();
		sb.append(timestamp);
		sb.append(appLicense);
		sb.append(appKey);
		int argsParamsSize = requestParamsFormatArgs.size();
		// Values are sorted in natural String order, so the signature does not depend on map
		// iteration order.
		if (argsParamsSize > 1) {
			Collections.sort(requestParamsFormatArgs, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareTo(rhs);
				}
			});
		}

		// The list must hold at least one entry, because get(0) is called without a check. The
		// first entry is appended even if empty, and later empty entries are skipped.
		String oneParams = requestParamsFormatArgs.get(0);
		sb.append(oneParams);
		for (int i = 1; i < requestParamsFormatArgs.size(); i++) {
			String arg = requestParamsFormatArgs.get(i);
			if(TextUtils.isEmpty(arg)) {
				continue;
			}
			sb.append("&");
			sb.append(arg);
		}

		// The text always ends with "&". For example, timestamp "1000", license "L", key "K" and
		// values ["b","a"] give "1000LKa&b&".
		sb.append("&");
		String text = sb.toString();
		String signature = HmacSHA256Util.hmacSHA256(appKey, text);
		return signature;
	}

	@Override
	public void handleSign(HttpRequest basicApi, ApiConfig apiConfig,
			ApiSourceData apiSourceData) {
		Body itemBody = basicApi.getBody();
		if(itemBody == null){
			return;
		}
		String bodyObjStr;
		JSONObject bodyObj = null;
		bodyObjStr = itemBody.byteString();
		if (TextUtils.isEmpty(bodyObjStr)) {
			bodyObjStr = "{}";
		}
		try {
			JSONObject jsonObject = new JSONObject(bodyObjStr);
			bodyObj = jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A body that is not a JSON object, such as an array, makes the request go out unsigned
		// and unchanged.
		if(bodyObj == null){
			return;
		}

		buildPubParams(bodyObj);
		String res = genSignValue(bodyObj, apiConfig);
		String appTime=bodyObj.optString("appTime");
		HashMap<String, String> headData = buildHeaderJson(appTime, res, apiConfig);
		// The body is rewritten because buildPubParams added appTime and t, which the server must
		// see to check the signature.
		ByteBody byteBody = new ByteBody(bodyObj.toString().getBytes(StandardCharsets.UTF_8));
		basicApi.setBody(byteBody);
		basicApi.putHeaders(headData);
		Log.i(TAG, "======> buildParamsBody " + bodyObj);
	}


}
