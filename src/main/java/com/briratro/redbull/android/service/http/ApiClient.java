/*
 * Sends HTTP GET and POST requests and reads each response body as UTF-8 text into an ApiResponse
 * that also carries the status code. The authorised variants add query parameters from the shared
 * DataManager session (a key, a SHA-1 signature over a secret value and a UTC timestamp, the
 * timestamp, and the app version). After reading the response they set the ApiResponse auth flags
 * from the FM-AUTH header and the session paused flag from the FM-RO header. Each call builds its
 * own HttpClient and shuts it down afterwards. Any exception makes the call return null instead of
 * a response.
 */
package com.briratro.redbull.android.service.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import android.content.Context;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.timesync.crypto.Sha1Hasher;
import com.briratro.redbull.android.util.DateTimeUtils;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class ApiClient
{
  /**
   * Shared DataManager instance; supplies the daily summary key/value and app version for signed
   * URLs, and receives the paused flag from each authorised response.
   */
  private DataManager session = null;
  /**
   * Produces the hex SHA-1 used as the cs parameter.
   */
  private Sha1Hasher signer = null;
  private Context context = null;
  private AppLogger logger = null;
  /**
   * Holds connection parameters rather than a client; post, fetchAuthorised and postAuthorised
   * pass it to each new DefaultHttpClient, while the static fetch cannot use it.
   */
  HttpParams httpClient = null;
  
  /**
   * Sets 5000 ms limits both for connecting and for waiting on socket data.
   */
  public ApiClient(Context context)
  {
    this.session = DataManager.getInstance(context);
    this.logger = AppLogger.getInstance(context);
    this.signer = new Sha1Hasher(context);
    
    this.context = context;
    this.httpClient = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(this.httpClient, 5000);
    HttpConnectionParams.setSoTimeout(this.httpClient, 5000);
  }
  
  /**
   * Same setup as the other constructor but with 65000 ms limits; the byte value is never read and
   * only selects this overload.
   */
  public ApiClient(Context context, byte longerTimeout)
  {
    this.session = DataManager.getInstance(context);
    this.logger = AppLogger.getInstance(context);
    this.signer = new Sha1Hasher(context);

    
    this.context = context;
    this.httpClient = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(this.httpClient, 65000);
    HttpConnectionParams.setSoTimeout(this.httpClient, 65000);
  }
  
  /**
   * Static, so it has no session, logger or timeout parameters from this class; failures are
   * swallowed without logging and reported only as a null return.
   */
  public static ApiResponse fetch(String apiCall)
  {
    ApiResponse returnResponse = null;
    InputStream httpIn = null;
    Reader r = null;
    boolean success = false;
    
    // Reads in chunks of up to 8192 chars; a 10000-char body arrives as 8192 then 1808, and only
    // count chars are appended each time.
    char[] buffer = new char[8192];
    // A fresh client per call, which is why the finally block must shut its connection manager
    // down.
    HttpClient httpClient = new DefaultHttpClient();

    StringBuilder apiResponse = new StringBuilder();
    try
    {
      // Create the request
      HttpGet httpGet = new HttpGet(apiCall);
      
      // Execute the request via the http client
      HttpResponse response = httpClient.execute(httpGet);
      
      returnResponse = new ApiResponse();
      // Any status code, including 4xx or 5xx, is kept here; null is returned only when an
      // exception was thrown, so callers must check statusCode themselves.
      returnResponse.statusCode = response.getStatusLine().getStatusCode();
      httpIn = response.getEntity().getContent();
      
      // The body is always decoded as UTF-8, whatever charset the response declares.
      r = new InputStreamReader(httpIn, "UTF-8");
      
      int count = -1;
      while ((count = r.read(buffer)) != -1) 
        apiResponse.append(buffer, 0, count);
      
      returnResponse.body = apiResponse.toString();
      
      success = true;
    } catch (Exception ex)
    {
      success = false;
    }
    finally
    {
      // The stream is closed before its reader; close errors are ignored because the body has
      // already been captured or the call has already failed.
      try
      {
        if (httpIn != null)
          httpIn.close();
        
        if (r != null)
          r.close();
      }
      catch (IOException ex)
      {
      }
      
      // Releases the connections of this one-off client; without it each call would leave its
      // connections open.
      httpClient.getConnectionManager().shutdown();
    }
    
    // Discards a partly filled response, so a failure after the status line was read still yields
    // null.
    if (!(success))
      returnResponse = null;
    
    return returnResponse;
  }
  
  /**
   * Posts postData as a UTF-8 text/xml body with no auth parameters, using the timeouts chosen in
   * the constructor.
   */
  public final ApiResponse post(String apiCall, String postData)
  {
    ApiResponse returnResponse = null;
    InputStream httpIn = null;
    Reader r = null;
    boolean success = false;
    
    char[] buffer = new char[8192];
    HttpClient httpClient = new DefaultHttpClient(this.httpClient);
    
    StringBuilder apiResponse = new StringBuilder();
    try
    {
      HttpPost request = new HttpPost(apiCall);
      
      StringEntity requestEntity = new StringEntity(postData, "UTF-8");
      requestEntity.setContentType("text/xml");
      request.setEntity(requestEntity);
      // The content type is set both on the entity and as an explicit request header.
      request.addHeader("Content-Type", "text/xml");
      
      HttpResponse response = httpClient.execute(request);
      
      returnResponse = new ApiResponse();
      returnResponse.statusCode = response.getStatusLine().getStatusCode();
      httpIn = response.getEntity().getContent();
      
      r = new InputStreamReader(httpIn, "UTF-8");
      
      int count = -1;
      while ((count = r.read(buffer)) != -1) 
        apiResponse.append(buffer, 0, count);
      
      returnResponse.body = apiResponse.toString();
      
      success = true;
    } catch (Exception ex)
    {
      AppLogger.debugWithThrowable("Exception caught", ex);
      success = false;
    }
    finally
    {
      try
      {
        if (httpIn != null)
          httpIn.close();
        
        if (r != null)
          r.close();
      }
      catch (IOException ex)
      {
      }
      
      httpClient.getConnectionManager().shutdown();
    }
    
    if (!(success))
      returnResponse = null;
    
    return returnResponse;
  }

  /**
   * Signs the URL first, then reads the body and applies the auth headers; an exception at any of
   * these steps, including signing, produces null and a debug log entry.
   */
  public final ApiResponse fetchAuthorised(String apiCall)
  {
    ApiResponse returnResponse = null;
    InputStream httpIn = null;
    Reader r = null;
    boolean success = false;
    
    char[] buffer = new char[8192];
    HttpClient httpClient = new DefaultHttpClient(this.httpClient);

    StringBuilder apiResponse = new StringBuilder();
    try
    {
      // Reassigns the parameter so that the request goes to the signed URL.
      apiCall = buildAuthUrl(apiCall);
      
      // Create the request
      HttpGet httpGet = new HttpGet(apiCall);
      
      // Execute the request via the http client
      HttpResponse response = httpClient.execute(httpGet);
      
      returnResponse = new ApiResponse();
      returnResponse.statusCode = response.getStatusLine().getStatusCode();
      httpIn = response.getEntity().getContent();
      
      r = new InputStreamReader(httpIn, "UTF-8");
      
      int count = -1;
      while ((count = r.read(buffer)) != -1) 
        apiResponse.append(buffer, 0, count);
      
      returnResponse.body = apiResponse.toString();
      
      // Runs only after the body is fully read; besides setting the two flags it overwrites the
      // session paused flag.
      applyAuthHeaders(response, returnResponse);
      
      success = true;
    } catch (Exception ex)
    {
      AppLogger.debugWithThrowable("Exception caught", ex);
      success = false;
    }
    finally
    {
      try
      {
        if (httpIn != null)
          httpIn.close();
        
        if (r != null)
          r.close();
      }
      catch (IOException ex)
      {
      }
      
      httpClient.getConnectionManager().shutdown();
    }
    
    if (!(success))
      returnResponse = null;
    
    return returnResponse;
  }
  
  /**
   * Combines the signed URL of fetchAuthorised with the text/xml POST body of post.
   */
  public final ApiResponse postAuthorised(String apiCall, String xml)
  {
    ApiResponse returnResponse = null;
    InputStream httpIn = null;
    Reader r = null;
    boolean success = false;
    
    char[] buffer = new char[8192];
    HttpClient httpClient = new DefaultHttpClient(this.httpClient);
    
    StringBuilder apiResponse = new StringBuilder();
    try
    {
      apiCall = buildAuthUrl(apiCall);
      
      // Create the request
      HttpPost request = new HttpPost(apiCall);
      
      // Create the entity for the request and configure the header
      StringEntity requestEntity = new StringEntity(xml, "UTF-8");
      requestEntity.setContentType("text/xml");
      request.setEntity(requestEntity);
      request.addHeader("Content-Type", "text/xml");
      
      // Execute the request via the http client
      HttpResponse response = httpClient.execute(request);
      
      returnResponse = new ApiResponse();
      returnResponse.statusCode = response.getStatusLine().getStatusCode();
      httpIn = response.getEntity().getContent();
      
      r = new InputStreamReader(httpIn, "UTF-8");
      
      int count = -1;
      while ((count = r.read(buffer)) != -1) 
        apiResponse.append(buffer, 0, count);
      
      returnResponse.body = apiResponse.toString();
      
      applyAuthHeaders(response, returnResponse);
      
      success = true;
    } catch (Exception ex)
    {
      AppLogger.debugWithThrowable("Exception caught", ex);
      success = false;
    }
    finally
    {
      try
      {
        if (httpIn != null)
          httpIn.close();
        
        if (r != null)
          r.close();
      }
      catch (IOException ex)
      {
      }
      
      httpClient.getConnectionManager().shutdown();
    }
    
    if (!(success))
      returnResponse = null;
    
    return returnResponse;
 }
  
  /**
   * FM-AUTH mapping: OK gives authorised; UPGRADE gives authorised plus upgradeRequired; FAIL or
   * any other value gives neither. The comparison is case-sensitive, so "ok" counts as unexpected.
   */
  private void applyAuthHeaders(HttpResponse httpResponse, ApiResponse apiResponse)
  {
    // Check the remote auth response headers
    Header authResponseHeader = httpResponse.getFirstHeader("FM-AUTH");
    if (authResponseHeader != null && authResponseHeader.getValue() != null)
    {
      if (authResponseHeader.getValue().equals("OK"))
      {
        apiResponse.authorised = true;
        apiResponse.upgradeRequired = false;
      }
      else if (authResponseHeader.getValue().equals("UPGRADE"))
      {
        logger.error("Authorisation response header = " + authResponseHeader.getValue());
        apiResponse.authorised = true;
        apiResponse.upgradeRequired = true;
      }
      else if (authResponseHeader.getValue().equals("FAIL"))
      {
        logger.error("Authorisation response header = " + authResponseHeader.getValue());
        apiResponse.authorised = false;
        apiResponse.upgradeRequired = false;
      }
      else
      {
        logger.error("Received an unexpected value for authorisation response header - " + authResponseHeader.getValue());
        apiResponse.authorised = false;
        apiResponse.upgradeRequired = false;
      }
    }
    else
    {
      // A missing header is treated as authorised with no upgrade, the same as OK, though it is
      // still logged as an error.
      logger.error("Authorisation response header is null - as Header OK ");
      apiResponse.authorised = true;
      apiResponse.upgradeRequired = false;
    }

    // Set the session flag from the presence of the FM-RO header.
    Header roHeader = httpResponse.getFirstHeader("FM-RO");
    // Paused is true whenever FM-RO is present, whatever its value, and false otherwise, so every
    // authorised response resets the flag.
    session.setPaused(roHeader == null ? false : true);
  }
  
  /**
   * Appends the bt, cs, ts and vn parameters, using & when the URL already has a query; "jobs"
   * becomes "jobs?bt=K&cs=S&ts=T&vn=V" and "jobs?a=1" becomes "jobs?a=1&bt=K&cs=S&ts=T&vn=V". With
   * no daily summary, bt is left empty.
   */
  private String buildAuthUrl(String apiCall)
  {
    // The same 14-digit UTC timestamp feeds both ts and the signature, so the receiver can
    // recompute cs from ts.
    long now = DateTimeUtils.getUserTimeMillis(context);
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    String timestamp = format.format(now);

    // Include the authorization params as query string parameters
    if (apiCall.contains("?"))
      apiCall = String.format("%s&bt=%s&cs=%s&ts=%s&vn=%s", apiCall, session.getDailySummary() != null ? session.getDailySummary().getKey() : "", computeSignature(timestamp), timestamp, (session.getAppVersion()));
    else
      apiCall = String.format("%s?bt=%s&cs=%s&ts=%s&vn=%s", apiCall, session.getDailySummary() != null ? session.getDailySummary().getKey() : "", computeSignature(timestamp), timestamp, (session.getAppVersion()));

    return apiCall;
  }

  /**
   * Hashes the daily summary value followed directly by the timestamp, with no separator; with no
   * summary, only the timestamp is hashed.
   */
  private String computeSignature(String timestamp)
  {
    return signer.sha1Hex(new StringBuilder().append(session.getDailySummary() != null ? session.getDailySummary().getValue() : "").append(timestamp).toString());
  }

}
