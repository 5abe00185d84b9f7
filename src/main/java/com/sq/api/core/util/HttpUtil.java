/*
 * Factory shortcuts that start an HTTP call by handing a URL and the client held by the
 * HttpCoreManager singleton to a new HttpCallBuilder; every call returns a fresh builder.
 */
package com.sq.api.core.util;

import com.sq.api.core.HttpCallBuilder;
import com.sq.api.core.HttpCoreManager;

public class HttpUtil
{
	public static HttpCallBuilder get(String url)
	{
		return new HttpCallBuilder(HttpCoreManager.getInstance().getHttpClient(), url);
	}

	public static HttpCallBuilder head(String url)
	{
		return new HttpCallBuilder(HttpCoreManager.getInstance().getHttpClient(), url);
	}

	public static HttpCallBuilder post(String url)
	{
		return new HttpCallBuilder(HttpCoreManager.getInstance().getHttpClient(), url);
	}

}
