package com.briratro.redbull.android.service.http;

/**
 * The reply to one web-service call made through ApiClient: the HTTP status code, the body text,
 * and what the FM-AUTH response header said about the caller's authorisation.
 */
public final class ApiResponse
{
  int statusCode = 0;
  String body = null;
  boolean authorised = false;
  boolean upgradeRequired = false;

  public ApiResponse()
  {
  }

  public final int getStatusCode()
  {
    return statusCode;
  }

  public final String getBody()
  {
    return body;
  }

  public final boolean isAuthorised()
  {
    return authorised;
  }

  public final boolean isUpgradeRequired()
  {
    return upgradeRequired;
  }
}
