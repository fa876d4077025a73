/*
 * A stand-in for the member service, which cannot be had here: plain Java on the JDK's own HTTPS
 * server, with org.json (android-all's, on the test class path) for JSON, no framework. It listens
 * on 127.0.0.1:9527 and answers POST /zxsdk/call, taking the JSON envelope
 * {type, body, appId, appSecret, sdkversion, os, uid} and answering
 * {"code": "0", "body": {...}} or {"code": "MSG-....", "msg": "..."}. Every answer is computed from
 * the request and the in-memory state (apps, members, the images it was sent); nothing is stored
 * on disk. The state starts afresh from the settings file (stubs/member-service.json) at each start.
 *
 * TLS: the key pair comes from the PKCS12 keystore named by the system property stub.keystore
 * (password: stub.keystore.password, default "changeit"); the build makes it with keytool in
 * target/stub-service/ (see pom.xml), beside the truststore that clients use.
 *
 * Every request: a request that is not a JSON object, or whose body is not an object, answers
 * MSG-0012; then an unknown or missing appId MSG-0027, a wrong appSecret MSG-0023; an unknown type
 * MSG-0006. Missing fields answer MSG-0001, malformed ones MSG-0002.
 *
 * Recognition, which no served package can do here, follows plain rules:
 * - Face (FaceRule, shared with the camera and face-finder stand-ins): an image holds a face when
 *   FaceRule.find finds one; the face's box and smile score are FaceRule's. Two faces are the same
 *   person when FaceRule.likeness (0 to 100) is at least the settings' faceSameThreshold; that
 *   likeness is the "confidence" sent.
 * - Card: card text cannot be read, so the settings list the cards, each with its background
 *   colour. A card pixel is one that is not skin (FaceRule.isSkin) and not dark (R + G + B >= 300).
 *   An image shows a card when at least a tenth of its pixels are card pixels; it is the listed
 *   card whose colour is nearest (sum of the channels' differences) to the card pixels' mean
 *   colour, if that distance is at most the settings' cardColorDistance. The side is the front
 *   when the image holds a face, else the back. A front gives name, sex (男/女), number and
 *   validity {name: true, number: true}; a back gives the timelimit.
 * - FACE_DETECTION's "result", IDCARD_DETECTION's "fd" and "ocr" and IDCARD_OCR's "result" are
 *   always sent: an empty object when there is no face (no card).
 *
 * Members: a member is bound to the envelope's uid at MEMBER_REGISTER; UNBIND_UID marks it
 * unbound, and unbound members are invisible to every look-up, to uidExist/mobileNoExist and to the
 * ID number and mobile number uniqueness checks. A member's face is the face in the first image id
 * it registered with; a starting member from the settings may give a "faceTone" "#RRGGBB" instead
 * (a skin colour: its face is that of an image filled with it).
 */
package standin.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zx.android.api.impl.IdCardNumberUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class MemberService {
    public static final int PORT = 9527;
    public static final String PATH = "/zxsdk/call";

    private final HttpsServer server;
    private final ExecutorService pool;
    private boolean log;

    // The state: read from the settings at start, then changed by the requests.
    private final Map<String, String> apps = new HashMap<>();
    private final JSONObject configMap;
    private final double faceSameThreshold;
    private final int cardColorDistance;
    private final List<Card> cards = new ArrayList<>();
    private final List<Member> members = new ArrayList<>();
    private final Map<String, Image> images = new HashMap<>();
    private int imageCount;

    private static final class Card {
        String name, sex, number, timelimit;
        int r, g, b;
    }

    private static final class Member {
        String uid, memberName, sex, idcard, mobileNo;
        boolean bound = true;
        FaceRule face;
        String reasonCode, reasonRemark;
    }

    /** What the service keeps of an image it was sent. */
    private static final class Image {
        final FaceRule face;

        Image(FaceRule face) {
            this.face = face;
        }
    }

    /** A decoded image's pixels (0xAARRGGBB, row by row). */
    private record Picture(int[] argb, int width, int height) {
        FaceRule face() {
            return FaceRule.find(argb, width, height);
        }
    }

    private static final class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** Reads the settings afresh, binds 127.0.0.1:9527 and starts answering. */
    public static MemberService start(File settings) throws Exception {
        return new MemberService(settings);
    }

    /** Stops answering and frees the port. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Runs until killed: args[0] is the settings file. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: MemberService <settings.json>   (with -Dstub.keystore=<keystore.p12>)");
            System.exit(2);
        }
        MemberService service = start(new File(args[0]));
        service.log = true;
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
        System.out.println("member service stand-in: https://127.0.0.1:" + PORT + PATH + " (settings " + args[0] + ")");
        new CountDownLatch(1).await();
    }

    private MemberService(File settings) throws Exception {
        JSONObject s = new JSONObject(Files.readString(settings.toPath(), StandardCharsets.UTF_8));
        for (JSONObject a : objects(s, "apps")) {
            apps.put(str(a, "appId"), str(a, "appSecret"));
        }
        configMap = s.optJSONObject("configMap") != null ? s.optJSONObject("configMap") : new JSONObject();
        faceSameThreshold = s.optDouble("faceSameThreshold", 80);
        cardColorDistance = s.optInt("cardColorDistance", 40);
        for (JSONObject c : objects(s, "cards")) {
            Card card = new Card();
            card.name = str(c, "name");
            card.sex = str(c, "sex");
            card.number = str(c, "number");
            card.timelimit = str(c, "timelimit");
            int rgb = Integer.parseInt(str(c, "color").substring(1), 16);
            card.r = (rgb >> 16) & 0xFF;
            card.g = (rgb >> 8) & 0xFF;
            card.b = rgb & 0xFF;
            cards.add(card);
        }
        for (JSONObject m : objects(s, "members")) {
            Member member = new Member();
            member.uid = str(m, "uid");
            member.memberName = str(m, "memberName");
            member.sex = str(m, "sex");
            member.idcard = str(m, "idcard");
            member.mobileNo = str(m, "mobileNo");
            member.bound = !Boolean.FALSE.equals(m.opt("bound"));
            if (!str(m, "faceTone").isEmpty()) {
                int[] tone = new int[16 * 16];
                java.util.Arrays.fill(tone, 0xFF000000 | Integer.parseInt(str(m, "faceTone").substring(1), 16));
                member.face = FaceRule.find(tone, 16, 16);
            }
            members.add(member);
        }

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::exchange);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "member-service");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    /** The service's TLS: the key pair of the keystore named by -Dstub.keystore. */
    public static SSLContext tls() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("stub.keystore");
        if (path == null) {
            throw new IllegalStateException("set -Dstub.keystore=<PKCS12 keystore> (the build makes target/stub-service/keystore.p12)");
        }
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        int status = 200;
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
                status = 404;
                reply = error("MSG-0020", "非法访问: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            } else {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (this) {
                    reply = answer(text);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = error("MSG-9999", "其它错误: " + e);
        }
        // org.json leaves non-ASCII as it is: escape it, so the reply is plain ASCII whatever charset
        // the client reads it with
        StringBuilder json = new StringBuilder();
        for (char c : new JSONObject(reply).toString().toCharArray()) {
            json.append(c > 0x7E ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        byte[] out = json.toString().getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    private Map<String, Object> answer(String text) {
        String type = "?";
        Map<String, Object> reply;
        try {
            Object parsed;
            try {
                JSONTokener t = new JSONTokener(text);
                parsed = t.nextValue();
                if (t.nextClean() != 0) {
                    throw t.syntaxError("trailing text");
                }
            } catch (JSONException e) {
                throw new Fail("MSG-0012", "json格式错误: " + e.getMessage());
            }
            if (!(parsed instanceof JSONObject)) {
                throw new Fail("MSG-0012", "json格式错误: not an object");
            }
            JSONObject env = (JSONObject) parsed;
            Object b = env.isNull("body") ? new JSONObject() : env.opt("body");
            if (!(b instanceof JSONObject)) {
                throw new Fail("MSG-0012", "json格式错误: body is not an object");
            }
            JSONObject body = (JSONObject) b;
            String appId = str(env, "appId");
            if (!apps.containsKey(appId)) {
                throw new Fail("MSG-0027", "appId为空或错误");
            }
            if (!apps.get(appId).equals(str(env, "appSecret"))) {
                throw new Fail("MSG-0023", "appSecret为空或错误");
            }
            type = str(env, "type");
            String uid = str(env, "uid");
            Map<String, Object> out = switch (type) {
                case "INIT" -> init(uid, body);
                case "UID_EXIST" -> exist(bound(uid) != null);
                case "MOBILENO_EXIST" -> exist(byMobile(str(body, "mobileNo")) != null);
                case "FACE_DETECTION" -> faceDetection(body);
                case "IDCARD_DETECTION" -> idcardDetection(body);
                case "IDCARD_OCR" -> idcardOcr(body);
                case "MEMBER_REGISTER" -> register(uid, body);
                case "LOGIN_BY_FACE" -> loginByFace(uid, body);
                case "MEMBER_DETAIL" -> detail(found(bound(uid)));
                case "MEMBER_DETAIL_BY_IDCARD" -> detail(found(byIdcard(str(body, "idcard"))));
                case "MEMBER_DETAIL_BY_MOBILENO" -> detail(found(byMobile(str(body, "mobileNo"))));
                case "IDCARD_VERIFICATION" -> idcardVerification(found(bound(uid)));
                case "MEMBER_MOBILENO_UPD" -> updateMobileNo(uid, body);
                case "UNBIND_UID" -> unbind(uid, body);
                case "LIB_VERIFY" -> map("verified", true, "appId", appId, "clientUid", str(env, "clientUid"));
                default -> throw new Fail("MSG-0006", "不存在的请求类型: " + type);
            };
            reply = map("code", "0", "body", out);
        } catch (Fail f) {
            reply = error(f.code, f.getMessage());
        }
        if (log) {
            System.out.println(type + " -> " + reply.get("code") + (reply.containsKey("msg") ? " " + reply.get("msg") : ""));
        }
        return reply;
    }

    // ---- the types

    private Map<String, Object> init(String uid, JSONObject body) {
        return map("uidExist", bound(uid) != null,
                "mobileNoExist", byMobile(str(body, "mobileNo")) != null,
                "configMap", configMap);
    }

    private static Map<String, Object> exist(boolean exist) {
        return map("exist", String.valueOf(exist));
    }

    private Map<String, Object> faceDetection(JSONObject body) throws Fail {
        FaceRule face = decode(body, "img").face();
        String imgId = keep(new Image(face));
        Map<String, Object> out = map("result", faceJson(face), "imgId", imgId);
        String refId = str(body, "verificationImgId");
        if (!refId.isEmpty()) {
            Image ref = images.get(refId);
            if (ref == null) {
                throw new Fail("MSG-0013", "人脸图片尚未检测: " + refId);
            }
            float likeness = face == null || ref.face == null ? 0 : FaceRule.likeness(face, ref.face);
            out.put("verification", map("same_person", likeness >= faceSameThreshold, "confidence", likeness));
        }
        return out;
    }

    private Map<String, Object> idcardDetection(JSONObject body) throws Fail {
        Picture picture = decode(body, "img");
        FaceRule face = picture.face();
        Card card = readCard(picture.argb());
        return map("fd", faceJson(face), "ocr", cardJson(card, face != null), "imgId", keep(new Image(face)));
    }

    private Map<String, Object> idcardOcr(JSONObject body) throws Fail {
        String side = str(body, "type");
        if (side.isEmpty()) {
            throw new Fail("MSG-0001", "缺少参数: type");
        }
        if (!side.equals("IF") && !side.equals("IB")) {
            throw new Fail("MSG-0002", "参数错误: type " + side);
        }
        Picture picture = decode(body, "img");
        FaceRule face = picture.face();
        Card card = readCard(picture.argb());
        return map("result", cardJson(card, face != null), "imgId", keep(new Image(face)));
    }

    private Map<String, Object> register(String uid, JSONObject body) throws Fail {
        if (uid.isEmpty()) {
            throw new Fail("MSG-0028", "uid为空或错误");
        }
        for (String key : new String[]{"memberName", "idcard", "sex"}) {
            if (str(body, key).isEmpty()) {
                throw new Fail("MSG-0001", "缺少参数: " + key);
            }
        }
        String idcard = str(body, "idcard").toUpperCase();
        String sex = str(body, "sex");
        if (!sex.equals("1") && !sex.equals("0")) {
            throw new Fail("MSG-0002", "参数错误: sex " + sex);
        }
        if (!IdCardNumberUtils.isValid(idcard)) {
            throw new Fail("MSG-0002", "参数错误: idcard " + idcard);
        }
        JSONArray ids = body.optJSONArray("imgIds");
        if (ids == null || ids.length() == 0) {
            throw new Fail("MSG-0013", "人脸图片尚未检测: no imgIds");
        }
        for (int k = 0; k < ids.length(); k++) {
            if (!images.containsKey(String.valueOf(ids.opt(k)))) {
                throw new Fail("MSG-0013", "人脸图片尚未检测: " + ids.opt(k));
            }
        }
        FaceRule face = images.get(String.valueOf(ids.opt(0))).face;
        if (face == null) {
            throw new Fail("MSG-0013", "人脸图片尚未检测: no face in " + ids.opt(0));
        }
        if (!str(body, "idcardFaceImg").isEmpty()) {
            decode(body, "idcardFaceImg"); // the card's face crop must be an image
        }
        if (bound(uid) != null) {
            throw new Fail("MSG-0028", "uid为空或错误: uid " + uid + " is already bound");
        }
        if (byIdcard(idcard) != null) {
            throw new Fail("MSG-0007", "iccard(身份证号)已经存在");
        }
        String mobileNo = str(body, "mobileNo");
        if (byMobile(mobileNo) != null) {
            throw new Fail("MSG-0021", "电话号码已存在");
        }
        Member m = new Member();
        m.uid = uid;
        m.memberName = str(body, "memberName");
        m.sex = sex;
        m.idcard = idcard;
        m.mobileNo = mobileNo;
        m.face = face;
        members.add(m);
        return detail(m);
    }

    private Map<String, Object> loginByFace(String uid, JSONObject body) throws Fail {
        FaceRule face = decode(body, "img").face();
        keep(new Image(face));
        if (face == null) {
            throw new Fail("MSG-0022", "人脸匹配失败: no face in the image");
        }
        Member best = null;
        float bestLikeness = -1;
        if (!uid.isEmpty()) {
            best = found(bound(uid));
            if (best.face == null) {
                throw new Fail("MSG-0014", "未找到登记的人脸图片");
            }
            bestLikeness = FaceRule.likeness(face, best.face);
        } else {
            for (Member m : members) {
                if (m.bound && m.face != null && FaceRule.likeness(face, m.face) > bestLikeness) {
                    best = m;
                    bestLikeness = FaceRule.likeness(face, m.face);
                }
            }
        }
        if (best == null || bestLikeness < faceSameThreshold) {
            throw new Fail("MSG-0022", "人脸匹配失败");
        }
        Map<String, Object> out = detail(best);
        out.put("confidence", bestLikeness);
        return out;
    }

    /** The detail, plus whether the ID number holds up: valid, its sex digit agrees, and a listed card with that number bears the member's name. */
    private Map<String, Object> idcardVerification(Member m) {
        boolean ok = IdCardNumberUtils.isValid(m.idcard)
                && String.valueOf((m.idcard.charAt(16) - '0') % 2).equals(m.sex);
        for (Card c : cards) {
            if (c.number.equalsIgnoreCase(m.idcard) && !c.name.equals(m.memberName)) {
                ok = false;
            }
        }
        Map<String, Object> out = detail(m);
        out.put("idcardVerified", ok);
        return out;
    }

    private Map<String, Object> updateMobileNo(String uid, JSONObject body) throws Fail {
        Member m = found(bound(uid));
        String mobileNo = str(body, "mobileNo");
        if (mobileNo.isEmpty()) {
            throw new Fail("MSG-0001", "缺少参数: mobileNo");
        }
        Member holder = byMobile(mobileNo);
        if (holder != null && holder != m) {
            throw new Fail("MSG-0021", "电话号码已存在");
        }
        m.mobileNo = mobileNo;
        return detail(m);
    }

    private Map<String, Object> unbind(String uid, JSONObject body) throws Fail {
        Member m = found(bound(uid));
        m.bound = false;
        m.reasonCode = str(body, "reasonCode");
        m.reasonRemark = str(body, "reasonRemark");
        return map("uid", m.uid, "bound", false, "reasonCode", m.reasonCode, "reasonRemark", m.reasonRemark);
    }

    // ---- the state

    private Member bound(String uid) {
        for (Member m : members) {
            if (m.bound && !uid.isEmpty() && uid.equals(m.uid)) {
                return m;
            }
        }
        return null;
    }

    private Member byIdcard(String idcard) {
        for (Member m : members) {
            if (m.bound && !idcard.isEmpty() && idcard.equalsIgnoreCase(m.idcard)) {
                return m;
            }
        }
        return null;
    }

    private Member byMobile(String mobileNo) {
        for (Member m : members) {
            if (m.bound && !mobileNo.isEmpty() && mobileNo.equals(m.mobileNo)) {
                return m;
            }
        }
        return null;
    }

    private static Member found(Member m) throws Fail {
        if (m == null) {
            throw new Fail("MSG-0008", "未找到会员");
        }
        return m;
    }

    private String keep(Image image) {
        String id = "img-" + (++imageCount);
        images.put(id, image);
        return id;
    }

    private static Map<String, Object> detail(Member m) {
        return map("uid", m.uid, "memberName", m.memberName, "sex", m.sex, "idcard", m.idcard, "mobileNo", m.mobileNo);
    }

    // ---- recognition (the rules at the top)

    /** The face's box and smile; an empty object when there is no face. */
    private static Map<String, Object> faceJson(FaceRule f) {
        if (f == null) {
            return map();
        }
        return map("rect", map("left", f.left, "top", f.top, "right", f.right, "bottom", f.bottom),
                "attributes", map("smile", f.smile));
    }

    private Card readCard(int[] argb) {
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int p : argb) {
            int pr = (p >> 16) & 0xFF, pg = (p >> 8) & 0xFF, pb = p & 0xFF;
            if (!FaceRule.isSkin(p) && pr + pg + pb >= 300) {
                r += pr;
                g += pg;
                b += pb;
                n++;
            }
        }
        if (n == 0 || n < argb.length / 10) {
            return null;
        }
        Card best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Card c : cards) {
            int d = (int) (Math.abs(r / n - c.r) + Math.abs(g / n - c.g) + Math.abs(b / n - c.b));
            if (d < bestDistance) {
                best = c;
                bestDistance = d;
            }
        }
        return bestDistance <= cardColorDistance ? best : null;
    }

    /** What is read off the card; an empty object when the image shows no listed card. */
    private static Map<String, Object> cardJson(Card c, boolean front) {
        if (c == null) {
            return map();
        }
        if (front) {
            return map("side", "front", "name", c.name, "sex", c.sex, "number", c.number,
                    "validity", map("name", true, "number", true));
        }
        return map("side", "back", "timelimit", c.timelimit);
    }

    /** Decodes the base64 image under key. */
    private static Picture decode(JSONObject body, String key) throws Fail {
        String b64 = str(body, key);
        if (b64.isEmpty()) {
            throw new Fail("MSG-0001", "缺少参数: " + key);
        }
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        } catch (IOException | IllegalArgumentException e) {
            img = null;
        }
        if (img == null) {
            throw new Fail("MSG-0002", "参数错误: " + key + " is not an image");
        }
        int w = img.getWidth(), h = img.getHeight();
        return new Picture(img.getRGB(0, 0, w, h, null, 0, w), w, h);
    }

    // ---- small helpers

    private static Map<String, Object> error(String code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static String str(JSONObject m, String key) {
        return m.isNull(key) ? "" : m.opt(key).toString();
    }

    /** The objects in the array under key; none when there is no array. */
    private static List<JSONObject> objects(JSONObject o, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int k = 0; a != null && k < a.length(); k++) {
            l.add(a.getJSONObject(k));
        }
        return l;
    }
}
