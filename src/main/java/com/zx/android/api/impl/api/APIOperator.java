/*
 * Sends API requests as JSON over HTTPS POST to one fixed endpoint and keeps the most recent error
 * for each instance. Each public operation builds a new APIImpl around this operator and returns
 * its result. The package-private call overloads wrap a request body in an envelope that carries
 * the request type and the app credentials, post it, and unwrap the response body when the code is
 * "0". On any other code, or on a network or parse failure, the error code and message fields are
 * filled and the caller gets null or an exception, so those fields should be read right after a
 * failed call. The static initializer replaces the process-wide default HTTPS socket factory and
 * hostname verifier with ones that delegate to the platform.
 */
package com.zx.android.api.impl.api;

import android.annotation.SuppressLint;

import evbevik.framework.utils.JSONUtils;
import evbevik.jcommon.utils.JIOUtils;
import evbevik.jcommon.utils.JStrUtils;

import com.zx.android.api.data.internel.DeviceInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("TrulyRandom")
public class APIOperator {

	/**
	 * Fallback messages keyed by server error code, consulted by call only when the response has
	 * no msg. MSG-999999 never comes from this table's server codes; it is set locally when the
	 * network request or JSON parsing fails.
	 */
	private static Map<String, String> error_messages = new HashMap<String, String>();

	static {
		error_messages.put("MSG-0001", "缺少参数");
		error_messages.put("MSG-0002", "参数错误");
		error_messages.put("MSG-0003", "需要登录");
		error_messages.put("MSG-0004", "权限不足");
		error_messages.put("MSG-0005", "登录失败");
		error_messages.put("MSG-0006", "不存在的请求类型");
		error_messages.put("MSG-0007", "iccard(身份证号)已经存在");
		error_messages.put("MSG-0008", "未找到会员");
		error_messages.put("MSG-0009", "会员已经是您的朋友，不需要添加");
		error_messages.put("MSG-0010", "消息不存在");
		error_messages.put("MSG-0011", "获取短信验证码失败");
		error_messages.put("MSG-0012", "json格式错误");
		error_messages.put("MSG-0013", "人脸图片尚未检测");
		error_messages.put("MSG-0014", "未找到登记的人脸图片");
		error_messages.put("MSG-0015", "调用人脸接口失败");
		error_messages.put("MSG-0016", "更新失败：未找到记录");
		error_messages.put("MSG-0017", "不正确的短信验证码");
		error_messages.put("MSG-0018", "错误的KEY");
		error_messages.put("MSG-0019", "错误的TOKEN");
		error_messages.put("MSG-0020", "非法访问");
		error_messages.put("MSG-0021", "电话号码已存在");
		error_messages.put("MSG-0022", "人脸匹配失败");
		error_messages.put("MSG-0023", "appSecret为空或错误");
		error_messages.put("MSG-0024", "APP被禁用");
		error_messages.put("MSG-0025", "渠道未绑定");
		error_messages.put("MSG-0026", "余额不足");
		error_messages.put("MSG-0027", "appId为空或错误");
		error_messages.put("MSG-0028", "uid为空或错误");
		error_messages.put("MSG-9999", "其它错误");
		error_messages.put("MSG-999999", "网络访问错误");// 自定义错误码
	}

	public static final String server = "https://v1-sdk.service.example:9527";
	/**
	 * Every request goes to this one endpoint, and the operation is chosen by the envelope's type
	 * field rather than by the path.
	 */
	public static final String URL = server + "/zxsdk/call";

	static {
		// The defaults set here apply to every HttpsURLConnection in the process, not just to this
		// class. If building the trust manager throws, the exception is printed and the platform
		// defaults stay in place.
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new MyTrustManager() },
					new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			// The verifier is constructed, and so captures the current default, before this setter
			// runs, which keeps it from delegating to itself.
			HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent as appId and appSecret in every request envelope.
	 */
	private String appid;
	private String appsecret;

	/**
	 * Both are cleared to empty at the start of each request and set only on failure, so they mean
	 * something only right after a call that returned null or threw.
	 */
	private String lastestErrorCode;
	private String lastestErrorMessage;

	public APIOperator(String appid, String appsecret) {
		this.appid = appid;
		this.appsecret = appsecret;
	}

	public String getLastestErrorCode() {
		return lastestErrorCode;
	}

	public void setLastestErrorCode(String lastestErrorCode) {
		this.lastestErrorCode = lastestErrorCode;
	}

	public String getLastestErrorMessage() {
		return lastestErrorMessage;
	}

	public void setLastestErrorMessage(String lastestErrorMessage) {
		this.lastestErrorMessage = lastestErrorMessage;
	}

	/**
	 * Each public operation creates a fresh APIImpl bound to this operator and returns its result
	 * unchanged.
	 */
	public Boolean uid_exist(String uid) {
		return new APIImpl(this).uid_exist(uid);
	}

	public Boolean idcard_exist(String idcard) {
		return new APIImpl(this).idcard_exist(idcard);
	}

	public JSONObject idcard_verification(String uid) {
		return new APIImpl(this).idcard_verification(uid);
	}

	public JSONObject member_detail_byidcard(String idcard) {
		return new APIImpl(this).member_detail_byidcard(idcard);
	}

	/**
	 * 通过手机号，取用户明细
	 */
	public JSONObject member_detail_bymobileno(String mobileno) {
		return new APIImpl(this).member_detail_bymobileno(mobileno);
	}

	/**
	 * 通过uid，取用户明细
	 */
	public JSONObject member_detail(String uid) {
		return new APIImpl(this).member_detail(uid);
	}

	public Boolean mobileno_exist(String mobileNo) {
		return new APIImpl(this).mobileno_exist(mobileNo);
	}

	public Boolean member_mobileno_upd(String uid, String newMobileNo) {
		return new APIImpl(this).member_mobileno_upd(uid, newMobileNo);
	}

	public JSONObject face_verification_by_mobileno(String uid, String mobileNo, String imgData) {
		return new APIImpl(this).face_verification_by_mobileno(uid, mobileNo, imgData);
	}

	public Boolean unbind_uid(String uid) {
		return new APIImpl(this).unbind_uid(uid);
	}

	public JSONObject bind_uid_by_mobileno(String uid, String mobileNo) {
		return new APIImpl(this).bind_uid_by_mobileno(uid, mobileNo);
	}

	public JSONObject login_by_face(String imgData, String uid, DeviceInfo deviceInfo) {
		return new APIImpl(this).login_by_face(imgData, uid, deviceInfo);
	}

	public JSONObject member_register(String userId, String memberName, String mobileNo, String idcard, String sexCode, String[] imageIds, String idcardFaceImg, DeviceInfo deviceInfo, boolean modified) {
		return new APIImpl(this).member_register(userId, memberName, mobileNo, idcard, sexCode, imageIds, idcardFaceImg, deviceInfo, modified);
	}

	public JSONObject idcard_detection(String img) {
		return new APIImpl(this).idcard_detection(img);
	}

	public JSONObject idcard_ocr(boolean front, String imageData) {
		return new APIImpl(this).idcard_ocr(front, imageData);
	}

	public JSONObject face_detection(String type, String imageData, String verificationImgId) {
		return new APIImpl(this).face_detection(type, imageData, verificationImgId);
	}

	public JSONObject face_detection(String imageData) {
		return new APIImpl(this).face_detection(imageData);
	}

	JSONObject call(String method, JSONObject body) throws IOException {
		// Passing an empty uid makes the three-argument overload leave the uid field out of the
		// envelope.
		return call(method, "", body);
	}

	/**
	 * Builds the envelope {type, body, appId, appSecret, optional uid}, posts it, and returns the
	 * response body on success. A code of "0" with no body yields an empty object rather than
	 * null, so a null return from this method only ever signals failure.
	 */
	JSONObject call(String method, String uid, JSONObject body) throws IOException {
		JSONObject jo = new JSONObject();
		JSONUtils.put(jo, "type", method);
		JSONUtils.put(jo, "body", body);
		JSONUtils.put(jo, "appId", appid);
		JSONUtils.put(jo, "appSecret", appsecret);

		// A blank uid is left out entirely rather than sent as an empty field.
		if (!JStrUtils.isBlank(uid)) {
			JSONUtils.put(jo, "uid", uid);
		}

		JSONObject result = call(jo);

		JSONObject jsonObject = null;
		if ("0".equals(JSONUtils.getString(result, "code"))) {
			jsonObject = JSONUtils.getJSONObject(result, "body");

			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
		} else {
			// The message is chosen in order: the server's msg if present, then the table entry
			// for the code, then the code itself. For example, MSG-0003 with no msg gives the
			// table text, and an unknown code X gives "错误代码:X".
			String code = JSONUtils.getString(result, "code");// 错误代码
			String message = JSONUtils.getString(result, "msg");// 错误信息
			setLastestErrorCode(code);

			setLastestErrorMessage(message);
			if (JStrUtils.isBlank(message)) {
				String message1 = error_messages.get(code);
				if (JStrUtils.isBlank(message1)) {
					message1 = "错误代码:" + code;
				}

				setLastestErrorMessage(message1);
			}
			return null;
		}

		return jsonObject;
	}

	/**
	 * Posts the envelope and parses the whole response as a single JSON object. An IOException,
	 * which HttpURLConnection also raises for error HTTP statuses when the input stream is read,
	 * is recorded as MSG-999999 and rethrown. An unparsable response is recorded the same way but
	 * returns null.
	 */
	private JSONObject call(JSONObject jo) throws IOException {
		setLastestErrorCode("");
		setLastestErrorMessage("");
		URL postUrl = new URL(URL);
		HttpsURLConnection connection = (HttpsURLConnection) postUrl.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setUseCaches(false);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

		OutputStream os = null;
		InputStream is = null;
		try {
			os = connection.getOutputStream();
			DataOutputStream out = new DataOutputStream(os);
			// The body must be written and flushed before getInputStream, which completes the
			// request and waits for the response.
			out.write(jo.toString().getBytes());

			out.flush();

			is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			StringBuffer result = new StringBuffer();
			// Lines are joined without separators; valid JSON only has line breaks between tokens,
			// so dropping them does not change the parsed value.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();

			JSONObject jsonObject = new JSONObject(result.toString());

			return jsonObject;
		} catch (IOException ex) {
			setLastestErrorCode("MSG-999999");
			setLastestErrorMessage(ex.getMessage());

			throw ex;
		} catch (JSONException ex) {
			setLastestErrorCode("MSG-999999");
			setLastestErrorMessage(ex.getMessage());
			ex.printStackTrace();
		} finally {
			// Both streams are closed whether the request succeeded, threw, or failed to parse.
			JIOUtils.safeClose(is);
			JIOUtils.safeClose(os);
		}

		return null;
	}

	// Checks certificates against the platform's default trust store
	static class MyTrustManager implements X509TrustManager {
		private final X509TrustManager defaultTrustManager;

		/**
		 * Initializing the factory with a null KeyStore makes it use the platform's default
		 * certificate store, and the first X509TrustManager found is kept. With none available the
		 * constructor throws, and the static initializer catches that.
		 */
		MyTrustManager() throws GeneralSecurityException {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			if (found == null) {
				throw new KeyStoreException("No X509TrustManager available");
			}
			defaultTrustManager = found;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// Every check is passed straight through, so a certificate is accepted exactly when
			// the platform manager accepts it.
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

	// Verifies host names with the verifier that was the default before this one
	static class MyHostnameVerifier implements HostnameVerifier {
		private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

		public boolean verify(String hostname, SSLSession session) {
			return defaultVerifier.verify(hostname, session);
		}
	}
}
