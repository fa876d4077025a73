/*
 * Turns typed member, ID-card and face requests into calls on an APIOperator. Each method builds a
 * JSON body, then calls operator.call with a command name and, for most commands, a user id, and
 * maps the outcome. Methods that return JSON give the response, or a reshaped part of it, and give
 * null when the call throws. The Boolean methods give TRUE, an exist flag, or null on failure. The
 * class holds no state besides the operator, so the calls need no particular order.
 */
package com.zx.android.api.impl.api;

import evbevik.framework.utils.JSONUtils;
import evbevik.jcommon.utils.JStrUtils;

import com.zx.android.api.data.internel.DeviceInfo;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIImpl {

	/**
	 * Performs every request; it is supplied once, at construction.
	 */
	private APIOperator operator;

	public APIImpl(APIOperator operator) {
		this.operator = operator;
	}

	public JSONObject idcard_verification(String user_id) {
		JSONObject jo;

		JSONObject body = new JSONObject();

		try {
			jo = operator.call("IDCARD_VERIFICATION", user_id, body);
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	/**
	 * Returns TRUE when the call yields a non-null response and null otherwise, so it never
	 * returns FALSE.
	 */
	public Boolean member_mobileno_upd(String uid, String mobileNo) {
		Boolean r = null;
		JSONObject body = new JSONObject();
		JSONUtils.put(body, "mobileNo", mobileNo);

		try {
			JSONObject jo = operator.call("MEMBER_MOBILENO_UPD", uid, body);
			if (jo != null) {
				r = Boolean.TRUE;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return r;
	}

	public JSONObject member_detail(String user_id) {
		JSONObject jo;

		JSONObject body = new JSONObject();

		try {
			jo = operator.call("MEMBER_DETAIL", user_id, body);
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	public JSONObject member_detail_byidcard(String idcard) {
		JSONObject jo;

		JSONObject body = new JSONObject();
		JSONUtils.put(body, "idcard", idcard);

		try {
			// The lookup by ID card sends an empty user id and carries the card number in the
			// body.
			jo = operator.call("MEMBER_DETAIL_BY_IDCARD", "", body);
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	public JSONObject member_detail_bymobileno(String mobileNo) {
		JSONObject jo;

		JSONObject body = new JSONObject();
		JSONUtils.put(body, "mobileNo", mobileNo);

		try {
			jo = operator.call("MEMBER_DETAIL_BY_MOBILENO", "", body);
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	public Boolean unbind_uid(String user_id) {
		Boolean r = null;

		JSONObject body = new JSONObject();

		try {
			JSONObject jo = operator.call("UNBIND_UID", user_id, body);
			if (jo != null) {
				r = Boolean.TRUE;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return r;
	}

	public JSONObject bind_uid_by_mobileno(String user_id, String mobileNo) {
		JSONObject jo;

		JSONObject body = new JSONObject();
		JSONUtils.put(body, "mobileNo", mobileNo);

		try {
			jo = operator.call("BIND_UID_BY_MOBILENO", user_id, body);
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	public JSONObject face_verification_by_mobileno(String user_id, String mobileNo, String img) {
		JSONObject jo = null;

		JSONObject body = new JSONObject();

		JSONUtils.put(body, "mobileNo", mobileNo);

		JSONUtils.put(body, "img", img);

		try {
			// The returned object is the response's "result" member, extended with "_imgId" copied
			// from the response's "imgId" and with "ext_verification" copied from its
			// "verification".
			JSONObject response = operator.call("FACE_VERIFICATION_BY_MOBILENO", user_id, body);

			jo = JSONUtils.getJSONObject(response, "result");

			JSONUtils.put(jo, "_imgId", JSONUtils.getString(response, "imgId"));

			JSONUtils.put(jo, "ext_verification", JSONUtils.getJSONObject(response, "verification"));

			return jo;
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	/**
	 * Returns TRUE only when the response's "exist" value is the string "true", FALSE for any
	 * other value, and null when the call throws.
	 */
	public Boolean mobileno_exist(String mobileNo) {
		Boolean r = null;

		JSONObject body = new JSONObject();
		JSONUtils.put(body, "mobileNo", mobileNo);

		try {
			// Uses the form of call that takes no user id.
			JSONObject jo = operator.call("MOBILENO_EXIST", body);
			r = "true".equals(JSONUtils.getString(jo, "exist"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return r;
	}

	public Boolean idcard_exist(String idcard) {
		Boolean r = null;

		JSONObject body = new JSONObject();
		JSONUtils.put(body, "idcard", idcard);

		try {
			JSONObject jo = operator.call("IDCARD_EXIST", body);
			r = "true".equals(JSONUtils.getString(jo, "exist"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return r;
	}

	public Boolean uid_exist(String user_id) {
		Boolean r = null;

		JSONObject body = new JSONObject();

		try {
			JSONObject jo = operator.call("UID_EXIST", user_id, body);
			r = "true".equals(JSONUtils.getString(jo, "exist"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return r;
	}

	public JSONObject login_by_face(String img, String user_id, DeviceInfo deviceInfo) {
		JSONObject jo = null;

		JSONObject body = new JSONObject();

		JSONUtils.put(body, "img", img);

		// toJSONObject runs before the try block, so a null deviceInfo throws NullPointerException
		// to the caller instead of yielding null.
		JSONUtils.put(body, "device", deviceInfo.toJSONObject());

		try {
			jo = operator.call("LOGIN_BY_FACE", user_id, body);
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	public JSONObject member_register(String user_id,
									  String memberName,
									  String mobileNo,
									  String idcard,
									  String sex,
									  String imgIds[],
									  String idcardFaceImg,
									  DeviceInfo deviceInfo,
									  boolean modified) {
		JSONObject jo = null;

		JSONObject body = new JSONObject();


		JSONUtils.put(body, "memberName", memberName);
		JSONUtils.put(body, "mobileNo", mobileNo);
		JSONUtils.put(body, "idcard", idcard);
		JSONUtils.put(body, "sex", sex);

		JSONUtils.put(body, "device", deviceInfo.toJSONObject());
		JSONArray imgIdsJA = new JSONArray();
		// The ids keep their array order, and a null imgIds array throws before any request is
		// sent.
		for (String id : imgIds) {
			imgIdsJA.put(id);
		}
		JSONUtils.put(body, "imgIds", imgIdsJA);

		JSONUtils.put(body, "idcardFaceImg", idcardFaceImg);

		JSONUtils.put(body, "modified", modified);

		try {
			jo = operator.call("MEMBER_REGISTER", user_id, body);
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	public JSONObject idcard_detection(String img) {
		JSONObject jo = null;

		JSONObject body = new JSONObject();

		JSONUtils.put(body, "img", img);

		try {
			jo = operator.call("IDCARD_DETECTION", body);
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	public JSONObject idcard_ocr(boolean front, String img) {
		JSONObject jo = null;

		JSONObject body = new JSONObject();

		// The type is "IF" when front is true and "IB" otherwise.
		JSONUtils.put(body, "type", front ? "IF" : "IB");
		JSONUtils.put(body, "img", img);

		try {
			JSONObject response = operator.call("IDCARD_OCR", body);

			 // Uses org.json's strict getters, which throw JSONException when "result" or "imgId"
			 // is missing; the catch below turns that into null.
			 jo = response.getJSONObject("result");

			 jo.put("_imgId", response.getString("imgId"));

			return jo;
		} catch (Exception ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

	public JSONObject face_detection(String img) {
		// Delegates with an empty type and an empty verification id.
		return face_detection("", img, "");
	}

	public JSONObject face_detection(String type, String img, String verificationImgId) {
		JSONObject jo = null;

		JSONObject body = new JSONObject();

		JSONUtils.put(body, "type", type);
		JSONUtils.put(body, "img", img);

		// verificationImgId is sent only when it is not blank; otherwise the key is left out of
		// the body.
		if(!JStrUtils.isBlank(verificationImgId)) {
			JSONUtils.put(body, "verificationImgId", verificationImgId);
		}

		try {
			JSONObject response = operator.call("FACE_DETECTION", body);

			jo = JSONUtils.getJSONObject(response, "result");

			JSONUtils.put(jo, "_imgId", JSONUtils.getString(response, "imgId"));

			JSONUtils.put(jo, "ext_verification", JSONUtils.getJSONObject(response, "verification"));

			return jo;
		} catch (IOException ex) {
			ex.printStackTrace();
			jo = null;
		}

		return jo;
	}

}
