/*
 * Performs one blocking HTTP GET and reports the outcome only through the delegate, never by
 * return value or exception: the UTF-8 body on status 200, otherwise a text message. setDelegate
 * must come before get, since every path calls the delegate.
 */
package com.ixleria.plugins.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CustomerHttpClient
{
	public interface CustomerHTTPDelegate
	{
		void withReceiver(String data);

		void withError(String data);
	}

	private CustomerHTTPDelegate delegate;

	public void setDelegate(CustomerHTTPDelegate delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * 阻塞的 GET 请求，参数按 UTF-8 编码拼在 url 后面，结果交给 delegate
	 */
	public void get(String url, NameValuePair... params)
	{
		StringBuilder sb = new StringBuilder(url);
		try
		{
			for (int i = 0; i < params.length; i++)
			{
				sb.append(i == 0 ? "?" : "&").append(URLEncoder.encode(params[i].getName(), "UTF-8"))
						.append("=").append(URLEncoder.encode(params[i].getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			try
			{
				int code = conn.getResponseCode();
				// Any non-200 status is reported with the url as passed in, without the query
				// string, and the body is not read.
				if (code != HttpURLConnection.HTTP_OK)
				{
					delegate.withError("HTTP " + code + " from " + url);
					return;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) != -1;)
				{
					out.write(buf, 0, n);
				}
				delegate.withReceiver(out.toString("UTF-8"));
			} finally
			{
				conn.disconnect();
			}
		} catch (IOException e)
		{
			delegate.withError(e + "");
		}
	}
}
