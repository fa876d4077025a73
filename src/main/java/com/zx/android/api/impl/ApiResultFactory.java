/*
 * Converts API outcomes into APIInternelResult values, each holding a numeric code, a message and
 * optional data: 0 for success, -2 for cancellation, and negative codes for known server error
 * codes. fromApiCall and fromApiCallStrict read the error code and message from an ApiClient after
 * a call and pass them to mapMessage. The lenient path turns any unrecognised code into a network
 * error (-5). The strict path returns null for an unrecognised code, so callers can tell a
 * recognised server error from none.
 */
package com.zx.android.api.impl;

import evbevik.io.StringUtils;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.impl.client.ApiClient;

import java.io.Serializable;

public class ApiResultFactory
{
  /**
   * Shared instance with code -2; it is sent as the final result when the user cancels.
   */
  public static final APIInternelResult CANCELLED = new APIInternelResult(-2, null, null);
  
  private static APIInternelResult fromMessage(String errorCode, String errorMessage)
  {
    return mapMessage(errorCode, errorMessage, false);
  }
  
  /**
   * Example: code "MSG-0007" with message "bad input" gives code -3 and the message "bad
   * input(MSG-0007)". With strict set, a code that matches none of the lists gives null instead of
   * -5.
   */
  private static APIInternelResult mapMessage(String errorCode, String errorMessage, boolean strict)
  {
    String message = errorMessage;
    // The code is appended only when the message is empty or doesn't already contain "MSG-", so
    // server messages that carry their own code are kept as they are.
    if (StringUtils.isEmpty(errorMessage) || !errorMessage.contains("MSG-")) {
      message = errorMessage + "(" + errorCode + ")";
    }
    if ("MSG-0021".equalsIgnoreCase(errorCode)) {
      return new APIInternelResult(-1, message, null);
    }
    if ("MSG-0029".equalsIgnoreCase(errorCode)) {
      return new APIInternelResult(-8, message, null);
    }
    if ("MSG-0007".equalsIgnoreCase(errorCode)) {
      return new APIInternelResult(-3, message, null);
    }
    if (("MSG-0028".equalsIgnoreCase(errorCode)) || ("MSG-0025".equalsIgnoreCase(errorCode)) || ("MSG-0008".equalsIgnoreCase(errorCode))) {
      return new APIInternelResult(-6, message, null);
    }
    if (("MSG-0023".equalsIgnoreCase(errorCode)) || ("MSG-0024".equalsIgnoreCase(errorCode)) || ("MSG-0026".equalsIgnoreCase(errorCode)) || ("MSG-0027".equalsIgnoreCase(errorCode))) {
      return new APIInternelResult(-7, message, null);
    }
    if (("MSG-9999".equalsIgnoreCase(errorCode)) || ("MSG-999999".equalsIgnoreCase(errorCode)) || ("MSG-0002".equalsIgnoreCase(errorCode)) || ("MSG-0001".equalsIgnoreCase(errorCode))) {
      return new APIInternelResult(-5, message, null);
    }
    // These two codes are compared case-sensitively, unlike the other codes.
    if (("MSG-0030".equals(errorCode)) || ("MSG-0031".equals(errorCode))) {
      return new APIInternelResult(-11, message, null);
    }
    if ("MSG-9999999".equalsIgnoreCase(errorCode)) {
      return new APIInternelResult(-10, message, null);
    }
    if (strict) {
      return null;
    }
    return networkError(message);
  }
  
  public static APIInternelResult networkError(String message)
  {
    return new APIInternelResult(-5, message, null);
  }
  
  public static APIInternelResult phoneAlreadyBound()
  {
    return new APIInternelResult(-1, "手机号已绑定过了", null);
  }
  
  public static APIInternelResult success(Serializable data)
  {
    return new APIInternelResult(0, "successed", data);
  }
  
  static APIInternelResult fromApiCall(ApiClient client)
  {
    return fromMessage(client.getErrorCode(), client.getErrorMessage());
  }
  
  static APIInternelResult fromApiCallStrict(ApiClient client)
  {
    return fromMessageStrict(client.getErrorCode(), client.getErrorMessage());
  }
  
  private static APIInternelResult fromMessageStrict(String errorCode, String errorMessage)
  {
    return mapMessage(errorCode, errorMessage, true);
  }
  
  public static APIInternelResult failure(String message)
  {
    return new APIInternelResult(-8, message, null);
  }
}
