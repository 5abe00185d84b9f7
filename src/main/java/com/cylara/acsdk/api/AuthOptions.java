/*
 * Holds streaming login options and turns them into a Base64 (NO_WRAP) encoded JSON string and
 * back. pack merges any extra params with the typed fields and emits only the fields that are set.
 * parse reads them back; the string form decodes Base64 first.
 */
package com.cylara.acsdk.api;

import android.text.TextUtils;
import android.util.Base64;

import com.cylara.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthOptions
{
	public String auth;
	public String clientId;
	public String app_params;
	public boolean app_keepalive;
	/**
	 * Negative means unset, and pack leaves it out. reset and parse default it to -1, but a newly
	 * constructed object holds 0, which pack does emit.
	 */
	public int cachedToken;
	public boolean localIME;
	public JSONObject params;

	public String build() throws JSONException
	{
		return Base64.encodeToString(pack().toString().getBytes(), Base64.NO_WRAP);
	}

	public JSONObject pack() throws JSONException
	{
		JSONObject pack = new JSONObject();

		// params is copied first so that the typed fields below overwrite any key of the same name
		// it carries.
		if (params != null)
		{
			Tools.copyJson(params, pack);
		}

		if (!TextUtils.isEmpty(auth))
		{
			pack.put("auth", auth);
		}

		if (!TextUtils.isEmpty(clientId))
		{
			pack.put("clientId", clientId);
		}

		if (!TextUtils.isEmpty(app_params))
		{
			pack.put("app_params", app_params);
		}

		if (app_keepalive)
		{
			pack.put("app_keepalive", app_keepalive);
		}

		if (cachedToken >= 0)
		{
			pack.put("cachedToken", cachedToken);
		}

		if (localIME)
		{
			pack.put("localIME", localIME);
		}

		return pack;
	}

	public AuthOptions parse(JSONObject json)
	{
		// Keeps the whole object as params, so a later pack re-emits every key from it, not only
		// the known ones.
		params = json;
		auth = json.optString("auth");
		clientId = json.optString("clientId");
		app_params = json.optString("app_params");
		app_keepalive = json.optBoolean("app_keepalive");
		cachedToken = json.optInt("cachedToken", -1);
		localIME = json.optBoolean("localIME");
		return this;
	}

	public AuthOptions reset()
	{
		auth = "";
		clientId = "";
		app_params = "";
		app_keepalive = false;
		cachedToken = -1;
		localIME = false;
		params = null;
		return this;
	}

	public AuthOptions setParams(JSONObject json)
	{
		params = json;
		return this;
	}

	public AuthOptions parse(String b64) throws JSONException
	{
		// Base64.DEFAULT also accepts the NO_WRAP output of build, and the decoded bytes are read
		// with the platform charset.
		JSONObject json = new JSONObject(new String(Base64.decode(b64, Base64.DEFAULT)));
		return reset().parse(json);
	}
}
