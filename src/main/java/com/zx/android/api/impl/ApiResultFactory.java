package com.zx.android.api.impl;

import evbevik.io.StringUtils;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.impl.client.ApiClient;

import java.io.Serializable;

/**
 * Turns server error codes into APIInternelResult codes: 0 success, -2 cancelled, -5 general or
 * network error, and other negatives per code group.
 */
public class ApiResultFactory
{
  public static final APIInternelResult CANCELLED = new APIInternelResult(-2, null, null);
  
  private static APIInternelResult fromMessage(String paramString1, String paramString2)
  {
    return mapMessage(paramString1, paramString2, false);
  }
  
  /**
   * A message without "MSG-" gets the code appended, e.g. "timeout" with "MSG-0007" becomes
   * "timeout(MSG-0007)". A null message becomes "null(MSG-0007)".
   */
  private static APIInternelResult mapMessage(String paramString1, String paramString2, boolean paramBoolean)
  {
    String str = paramString2;
    if (StringUtils.isEmpty(paramString2) || !paramString2.contains("MSG-")) {
      str = paramString2 + "(" + paramString1 + ")";
    }
    if ("MSG-0021".equalsIgnoreCase(paramString1)) {
      return new APIInternelResult(-1, str, null);
    }
    if ("MSG-0029".equalsIgnoreCase(paramString1)) {
      return new APIInternelResult(-8, str, null);
    }
    if ("MSG-0007".equalsIgnoreCase(paramString1)) {
      return new APIInternelResult(-3, str, null);
    }
    if (("MSG-0028".equalsIgnoreCase(paramString1)) || ("MSG-0025".equalsIgnoreCase(paramString1)) || ("MSG-0008".equalsIgnoreCase(paramString1))) {
      return new APIInternelResult(-6, str, null);
    }
    if (("MSG-0023".equalsIgnoreCase(paramString1)) || ("MSG-0024".equalsIgnoreCase(paramString1)) || ("MSG-0026".equalsIgnoreCase(paramString1)) || ("MSG-0027".equalsIgnoreCase(paramString1))) {
      return new APIInternelResult(-7, str, null);
    }
    if (("MSG-9999".equalsIgnoreCase(paramString1)) || ("MSG-999999".equalsIgnoreCase(paramString1)) || ("MSG-0002".equalsIgnoreCase(paramString1)) || ("MSG-0001".equalsIgnoreCase(paramString1))) {
      return new APIInternelResult(-5, str, null);
    }
    // These two codes are matched case-sensitively, unlike all the others.
    if (("MSG-0030".equals(paramString1)) || ("MSG-0031".equals(paramString1))) {
      return new APIInternelResult(-11, str, null);
    }
    if ("MSG-9999999".equalsIgnoreCase(paramString1)) {
      return new APIInternelResult(-10, str, null);
    }
    // Strict mode returns null for an unrecognized code, so callers can tell "no known error"
    // apart. Non-strict mode falls back to -5.
    if (paramBoolean) {
      return null;
    }
    return networkError(str);
  }
  
  public static APIInternelResult networkError(String paramString)
  {
    return new APIInternelResult(-5, paramString, null);
  }
  
  public static APIInternelResult phoneAlreadyBound()
  {
    return new APIInternelResult(-1, "手机号已绑定过了", null);
  }
  
  public static APIInternelResult success(Serializable paramSerializable)
  {
    return new APIInternelResult(0, "successed", paramSerializable);
  }
  
  static APIInternelResult fromApiCall(ApiClient paramApiClient)
  {
    return fromMessage(paramApiClient.getErrorCode(), paramApiClient.getErrorMessage());
  }
  
  static APIInternelResult fromApiCallStrict(ApiClient paramApiClient)
  {
    return fromMessageStrict(paramApiClient.getErrorCode(), paramApiClient.getErrorMessage());
  }
  
  private static APIInternelResult fromMessageStrict(String paramString1, String paramString2)
  {
    return mapMessage(paramString1, paramString2, true);
  }
  
  /**
   * Uses -8, the same code as MSG-0029.
   */
  public static APIInternelResult failure(String paramString)
  {
    return new APIInternelResult(-8, paramString, null);
  }
}
