/*
 * Builds APIInternelResult values with fixed numeric codes: 0 for success and negative codes for
 * cancel and failures. Error results come from the last error code and message that an APIOperator
 * recorded. Both package-level entry points pass these to one classifier that maps known MSG-
 * codes to result codes. The two entry points differ only in what they return for codes the
 * classifier does not recognise.
 */
package com.zx.android.api.impl;

import evbevik.jcommon.utils.JStrUtils;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.impl.api.APIOperator;

import java.io.Serializable;

public class APIInternelResultHelper {

	/**
	 * One shared instance with code -2 and neither message nor data.
	 */
	public final static APIInternelResult canceled = new APIInternelResult(-2, null, null);

	public static APIInternelResult successed(Serializable data) {
		return new APIInternelResult(0, "successed", data);
	}

	public static APIInternelResult user_already_binded(String message) {
		return new APIInternelResult(-8, message, null);
	}

	public static APIInternelResult mobileno_already_binded() {
		return new APIInternelResult(-1, "手机号已绑定过了", null);
	}

	public static APIInternelResult internel_error(String error) {
		return new APIInternelResult(-5, error, null);
	}

	/**
	 * Never returns null, because every unrecognised code falls back to -5.
	 */
	static APIInternelResult createErrorResult(APIOperator api) {
		return createErrorResult(api.getLastestErrorCode(), api.getLastestErrorMessage());
	}

	/**
	 * Returns null for codes outside every known group, so the caller can tell an unclassified API
	 * error from a mapped one.
	 */
	static APIInternelResult createAPILevelErrorResult(APIOperator api) {
		return createAPILevelErrorResult(api.getLastestErrorCode(), api.getLastestErrorMessage());
	}

	private static APIInternelResult createErrorResult(String errorCode, String errorMessage) {
		return createByError(errorCode, errorMessage, false);
	}

	private static APIInternelResult createAPILevelErrorResult(String errorCode, String errorMessage) {
		return createByError(errorCode, errorMessage, true);
	}

	/**
	 * Groups are checked in order: -1, then -3, -6, -7, and finally the system group -5, and each
	 * comparison ignores case. Example: code "MSG-0025" with message "timeout" gives -6 and the
	 * message "timeout(MSG-0025)".
	 */
	private static APIInternelResult createByError(String errorCode, String errorMessage, boolean forAPILevel) {

		// a message without an MSG- code (e.g. from an exception) gets the error code appended
		if (JStrUtils.isBlank(errorMessage) || !errorMessage.contains("MSG-")) {
			// The contains check is case-sensitive, unlike the code comparisons below.
			errorMessage = errorMessage + "(" + errorCode + ")";
		}

		APIInternelResult result;
		boolean mobileno_exist = "MSG-0021".equalsIgnoreCase(errorCode);
		if (mobileno_exist) {
			result = new APIInternelResult(-1, errorMessage, null);
		} else {

			boolean idcard_exist = "MSG-0007".equalsIgnoreCase(errorCode);
			if (idcard_exist) {
				result = new APIInternelResult(-3, errorMessage, null);
			} else {

				// codes treated as an invalid user id
				boolean invalid_userid = ("MSG-0028".equalsIgnoreCase(errorCode)) || ("MSG-0025".equalsIgnoreCase(errorCode)) || ("MSG-0008".equalsIgnoreCase(errorCode));
				if (invalid_userid) {
					result = new APIInternelResult(-6, errorMessage, null);
				} else {

					// codes treated as an invalid app
					boolean invalid_app = ("MSG-0023".equalsIgnoreCase(errorCode)) || ("MSG-0024".equalsIgnoreCase(errorCode)) || ("MSG-0026".equalsIgnoreCase(errorCode)) || ("MSG-0027".equalsIgnoreCase(errorCode));
					if (invalid_app) {
						result = new APIInternelResult(-7, errorMessage, null);
					} else {

						boolean sys_error = ("MSG-9999".equalsIgnoreCase(errorCode)) || ("MSG-999999".equalsIgnoreCase(errorCode)) || ("MSG-0002".equalsIgnoreCase(errorCode)) || ("MSG-0001".equalsIgnoreCase(errorCode));
						// With forAPILevel false, every remaining code becomes -5, so the
						// sys_error test only changes the outcome for the API-level variant.
						result = sys_error ? new APIInternelResult(-5, errorMessage, null) : (forAPILevel ? null : new APIInternelResult(-5, errorMessage, null));
					}
				}
			}
		}

		return result;
	}

}
