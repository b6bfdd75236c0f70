package com.briratro.redbull.android.service.http;

import a.a.b.b.a.e;
import a.a.b.b.g;
import a.a.b.d_2;
import a.a.b.i.c;
import a.a.b.i.d;
import a.a.b.r;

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
  private DataManager session = null;
  private Sha1Hasher signer = null;
  private Context context = null;
  private AppLogger logger = null;
  d httpClient = null;
  
  public ApiClient(Context context)
  {
    this.session = DataManager.getInstance(context);
    this.logger = AppLogger.getInstance(context);
    this.signer = new Sha1Hasher(context);
    
    this.httpClient = new a.a.b.i.b();
    c.a(this.httpClient, 5000);
  }
  
  public ApiClient(Context context, byte longerTimeout)
  {
    this.session = DataManager.getInstance(context);
    this.logger = AppLogger.getInstance(context);
    this.signer = new Sha1Hasher(context);

    
    this.httpClient = new a.a.b.i.b();
    c.a(this.httpClient, 65000);
  }
  
  public static ApiResponse fetch(String apiCall)
  {
    ApiResponse returnResponse = null;
    InputStream httpIn = null;
    Reader r = null;
    boolean success = false;
    
    char[] buffer = new char[8192];
    g httpClient = new a.a.b.f.b.h();

    StringBuilder apiResponse = new StringBuilder();
    try
    {
      // Create the request
      a.a.b.b.a.c httpGet = new a.a.b.b.a.c(apiCall);
      
      // Execute the request via the http client
      r response = httpClient.a(httpGet);
      
      returnResponse = new ApiResponse();
      returnResponse.statusCode = response.a().b();
      httpIn = response.b().f();
      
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
      
      httpClient.a().b();
    }
    
    if (!(success))
      returnResponse = null;
    
    return returnResponse;
  }
  
  public final ApiResponse post(String apiCall, String postData)
  {
    ApiResponse returnResponse = null;
    InputStream httpIn = null;
    Reader r = null;
    boolean success = false;
    
    char[] buffer = new char[8192];
    g httpClient = new a.a.b.f.b.h(this.httpClient);
    
    StringBuilder apiResponse = new StringBuilder();
    try
    {
      e request = new e(apiCall);
      
      a.a.b.e.g requestEntity = new a.a.b.e.g(postData, "UTF-8", (byte) 0);
      requestEntity.a("text/xml");
      request.a(requestEntity);
      request.a("Content-Type", "text/xml");
      
      r response = httpClient.a(request);
      
      returnResponse = new ApiResponse();
      returnResponse.statusCode = response.a().b();
      httpIn = response.b().f();
      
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
      
      httpClient.a().b();
    }
    
    if (!(success))
      returnResponse = null;
    
    return returnResponse;
  }

  public final ApiResponse fetchAuthorised(String apiCall)
  {
    ApiResponse returnResponse = null;
    InputStream httpIn = null;
    Reader r = null;
    boolean success = false;
    
    char[] buffer = new char[8192];
    g httpClient = new a.a.b.f.b.h(this.httpClient);

    StringBuilder apiResponse = new StringBuilder();
    try
    {
      apiCall = buildAuthUrl(apiCall);
      
      // Create the request
      a.a.b.b.a.c httpGet = new a.a.b.b.a.c(apiCall);
      
      // Execute the request via the http client
      r response = httpClient.a(httpGet);
      
      returnResponse = new ApiResponse();
      returnResponse.statusCode = response.a().b();
      httpIn = response.b().f();
      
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
      
      httpClient.a().b();
    }
    
    if (!(success))
      returnResponse = null;
    
    return returnResponse;
  }
  
  public final ApiResponse postAuthorised(String apiCall, String xml)
  {
    ApiResponse returnResponse = null;
    InputStream httpIn = null;
    Reader r = null;
    boolean success = false;
    
    char[] buffer = new char[8192];
    g httpClient = new a.a.b.f.b.h(this.httpClient);
    
    StringBuilder apiResponse = new StringBuilder();
    try
    {
      apiCall = buildAuthUrl(apiCall);
      
      // Create the request
      e request = new e(apiCall);
      
      // Create the entity for the request and configure the header
      a.a.b.e.g requestEntity = new a.a.b.e.g(xml, "UTF-8", (byte) 0);
      requestEntity.a("text/xml");
      request.a(requestEntity);
      request.a("Content-Type", "text/xml");
      
      // Execute the request via the http client
      r response = httpClient.a(request);
      
      returnResponse = new ApiResponse();
      returnResponse.statusCode = response.a().b();
      httpIn = response.b().f();
      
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
      
      httpClient.a().b();
    }
    
    if (!(success))
      returnResponse = null;
    
    return returnResponse;
 }
  
  private void applyAuthHeaders(r httpResponse, ApiResponse apiResponse)
  {
    // Check the remote auth response headers
    d_2 authResponseHeader = httpResponse.c("FM-AUTH");
    if (authResponseHeader != null && authResponseHeader.d() != null)
    {
      if (authResponseHeader.d().equals("OK"))
      {
        apiResponse.authorised = true;
        apiResponse.upgradeRequired = false;
      }
      else if (authResponseHeader.d().equals("UPGRADE"))
      {
        logger.error("Authorisation response header = " + authResponseHeader.d());
        apiResponse.authorised = true;
        apiResponse.upgradeRequired = true;
      }
      else if (authResponseHeader.d().equals("FAIL"))
      {
        logger.error("Authorisation response header = " + authResponseHeader.d());
        apiResponse.authorised = false;
        apiResponse.upgradeRequired = false;
      }
      else
      {
        logger.error("Received an unexpected value for authorisation response header - " + authResponseHeader.d());
        apiResponse.authorised = false;
        apiResponse.upgradeRequired = false;
      }
    }
    else
    {
      logger.error("Authorisation response header is null - as Header OK ");
      apiResponse.authorised = true;
      apiResponse.upgradeRequired = false;
    }

    // Set the session flag from the presence of the FM-RO header.
    d_2 roHeader = httpResponse.c("FM-RO");
    session.setPaused(roHeader == null ? false : true);
  }
  
  private String buildAuthUrl(String apiCall)
  {
    long now = DateTimeUtils.getUserTimeMillis(context);
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    String timestamp = format.format(now);

    // Include the authorization params as query string parameters
    if (apiCall.contains("?"))
      apiCall = String.format("%s&bt=%s&cs=%s&ts=%s&vn=%s", apiCall, session.getDailySummary() != null ? session.getDailySummary().getToken() : "", computeSignature(timestamp), timestamp, (session.getAppVersion()));
    else
      apiCall = String.format("%s?bt=%s&cs=%s&ts=%s&vn=%s", apiCall, session.getDailySummary() != null ? session.getDailySummary().getToken() : "", computeSignature(timestamp), timestamp, (session.getAppVersion()));

    return apiCall;
  }

  private String computeSignature(String timestamp)
  {
    return signer.sha1Hex(new StringBuilder().append(session.getDailySummary() != null ? session.getDailySummary().getSigningKey() : "").append(timestamp).toString());
  }

}
