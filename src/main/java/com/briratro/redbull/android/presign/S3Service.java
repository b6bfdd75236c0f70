package com.briratro.redbull.android.presign;

import android.content.Context;

import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.config.ConfigReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Stores and fetches objects at presigned object-store URLs (HTTP PUT and GET). The store is
 * named by the configuration, with the jets3t property names: "s3service.s3-endpoint" (host of
 * the store, default S3Constants.endpoint), "s3service.https-only" (false lets the presigned URL
 * be used over plain http) and "httpclient.proxy-host"/"httpclient.proxy-port".
 */
public final class S3Service
{
	private DefaultHttpClient httpClient = null;
	private boolean httpsOnly = true;

	public S3Service(Context context)
	{
		ConfigReader config = AssetConfig.getInstance(context);

		// the object store host comes from the configuration; the URLs are signed for it
		String endpoint = config.getString("s3service.s3-endpoint");
		if (endpoint != null && endpoint.length() > 0)
		{
			S3Constants.endpoint = endpoint;
		}
		this.httpsOnly = !"false".equalsIgnoreCase(config.getString("s3service.https-only"));

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 65000);
		HttpConnectionParams.setSoTimeout(params, 65000);
		String proxyHost = config.getString("httpclient.proxy-host");
		if (proxyHost != null && proxyHost.length() > 0)
		{
			String proxyPort = config.getString("httpclient.proxy-port");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort != null ? Integer.parseInt(proxyPort.trim()) : 80));
		}
		this.httpClient = new DefaultHttpClient(params);
	}

	private String toRequestUrl(String signedUrl) throws S3ServiceException
	{
		if (!this.httpsOnly && signedUrl != null && signedUrl.startsWith("https://"))
		{
			return "http://" + signedUrl.substring("https://".length());
		}
		return signedUrl;
	}

	private HttpResponse execute(HttpRequestBase request) throws S3ServiceException
	{
		HttpResponse response;
		try
		{
			response = this.httpClient.execute(request);
		}
		catch (Exception e)
		{
			throw new S3ServiceException("Request failed: " + request.getMethod() + " " + request.getURI().getPath(), e);
		}
		int status = response.getStatusLine().getStatusCode();
		if (status != 200)
		{
			String detail = "";
			try
			{
				if (response.getEntity() != null)
					detail = EntityUtils.toString(response.getEntity());
			}
			catch (Exception e)
			{
			}
			throw new S3ServiceException("Request failed: " + request.getMethod() + " " + request.getURI().getPath() + " -- ResponseCode: " + status + " " + detail);
		}
		return response;
	}

	/**
	 * Uploads the object's file to the presigned PUT URL, with the headers that were signed.
	 */
	public final void put(String signedUrl, S3Object object) throws S3ServiceException
	{
		HttpPut request = new HttpPut(toRequestUrl(signedUrl));
		String contentType = null;
		for (Iterator i = object.getMetadata().entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry header = (Map.Entry) i.next();
			if ("Content-Type".equalsIgnoreCase(header.getKey().toString()))
				contentType = header.getValue().toString();
			else
				request.addHeader(header.getKey().toString(), header.getValue().toString());
		}
		request.setEntity(new FileEntity(object.getFile(), contentType));
		HttpResponse response = execute(request);
		try
		{
			EntityUtils.consume(response.getEntity());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Fetches the object at the presigned GET URL; its content streams from the reply.
	 */
	public final S3Object get(String signedUrl) throws S3ServiceException
	{
		HttpGet request = new HttpGet(toRequestUrl(signedUrl));
		HttpResponse response = execute(request);
		try
		{
			HttpEntity entity = response.getEntity();
			return new S3Object(entity.getContent(), entity.getContentType() != null ? entity.getContentType().getValue() : null);
		}
		catch (Exception e)
		{
			throw new S3ServiceException("Reading the object failed", e);
		}
	}

	/**
	 * Releases the connections.
	 */
	public final void close()
	{
		this.httpClient.getConnectionManager().shutdown();
	}
}
