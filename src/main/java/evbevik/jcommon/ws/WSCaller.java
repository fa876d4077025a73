/*
 * Calls a remote SOAP operation named "call" that takes a method name and a flattened parameter
 * string, trying each base URL of a semicolon-separated list in turn until one gives a usable
 * reply. The public methods flatten a parameter map with ConvertUtils.propertiesToStr and the
 * default separators. They then hand off to private overloads that loop over the endpoints through
 * invokeCall and turn the first valid reply into a string, a filled bean, a map or a TableData.
 * isInvalidStr decides which replies count as failures, and the static namespace is shared by
 * every call on every instance.
 */
package evbevik.jcommon.ws;

import evbevik.jcommon.utils.JStrUtils;
import evbevik.jcommon.ws.data.ConvertUtils;
import evbevik.jcommon.ws.data.TableData;
import evbevik.jcommon.ws.data.TableDataParser;

import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class WSCaller {

    /**
     * Returned by invokeCall for any exception; isInvalidStr rejects it, so the loop moves on to
     * the next endpoint.
     */
    public static final String NETERROR_STRING_VALUE = "_NETERROR_STRING_VALUE";
    public static final String ANYTYPE_STRING_VALUE = "anyType{}";
    public static final String INTERNAL_ERROR = "internal-error";
    public static final String UNKOWN_RESULT_STRING_VALUE = "_UNKOWN_RESULT_STRING_VALUE";
    public static final int NETERROR_INT_VALUE = -65535;

    public static final String STR_SUCCESSED = "SUCCESSED";
    public static final String STR_NOT_FOUND_OBJECT = "NOT_FOUND_OBJECT";
    public static final String ACCESS_CONTROL_ERROR = "access-control-error";

    /**
     * Static, so it applies to every instance at once; it is both the request element's namespace
     * and the prefix of the SOAP action ("<namespace>/call").
     */
    private static String NAMESPACE = "http://webservice.ad.evbevik";

    public static String getNAMESPACE() {
        return NAMESPACE;
    }

    /**
     * Takes effect for every later call, including those made through instances that already
     * exist.
     */
    public static void setNAMESPACE(String nAMESPACE) {
        NAMESPACE = nAMESPACE;
    }

    /**
     * A reply counts as a failure when it is blank or equals one of the sentinel and error
     * strings; STR_SUCCESSED and STR_NOT_FOUND_OBJECT are not in the list, so they count as valid
     * replies.
     */
    public static final boolean isInvalidStr(String str) {
        return JStrUtils.isBlank(str) || NETERROR_STRING_VALUE.equals(str) || ANYTYPE_STRING_VALUE.equals(str) || INTERNAL_ERROR.equals(str) || UNKOWN_RESULT_STRING_VALUE.equals(str)
                || ACCESS_CONTROL_ERROR.equals(str);
    }

    /**
     * Holds one or more base URLs joined by ';', each followed directly by serviceName; for
     * example "hostA/ws/;hostB/ws/" with "UserService" tries "hostA/ws/UserService" first, then
     * "hostB/ws/UserService".
     */
    private String wsBasePath;
    private String serviceName;

    public WSCaller(String wsBasePath, String serviceName) {
        super();
        this.wsBasePath = wsBasePath;
        this.serviceName = serviceName;
    }

    /**
     * Returns the first valid reply; if every endpoint fails, it returns the last invalid reply
     * (for example NETERROR_STRING_VALUE), so callers should test the result with isInvalidStr.
     */
    public String callForStr(String methodName, Map<String, Object> params) {
        String paramStr = ConvertUtils.propertiesToStr(params, TableDataParser.default_sep);
        return callForStr(methodName, paramStr, TableDataParser.default_sep, TableDataParser.default_sep2);
    }

    /**
     * Returns true only when some endpoint replied validly and its name/value pairs were copied
     * into bean.
     */
    public boolean callForBean(String methodName, Map<String, Object> params, Object bean) {
        String paramStr = ConvertUtils.propertiesToStr(params, TableDataParser.default_sep);
        return callForBean(methodName, paramStr, TableDataParser.default_sep, TableDataParser.default_sep2, bean);
    }

    /**
     * Returns null when no endpoint gave a valid reply.
     */
    public Map<String, Object> callForMap(String methodName, Map<String, Object> params) {
        String paramStr = ConvertUtils.propertiesToStr(params, TableDataParser.default_sep);
        return callForMap(methodName, paramStr, TableDataParser.default_sep, TableDataParser.default_sep2);
    }

    /**
     * Returns null when no endpoint gave a valid reply; otherwise the reply must be in the
     * three-section TableDataParser format.
     */
    public TableData callForTableData(String methodName, Map<String, Object> params) {
        String paramStr = ConvertUtils.propertiesToStr(params, TableDataParser.default_sep);
        return callForTableData(methodName, paramStr, TableDataParser.default_sep, TableDataParser.default_sep2);
    }

    private String callForStr(String methodName, String paramStr, String sep, String sep2) {
        String result = "";

        // A path with no ';' yields a single endpoint; the list order is the failover order.
        String wsUrlBases[] = wsBasePath.split(";");
        for (String wsUrlBase : wsUrlBases) {
            result = invokeCall(wsUrlBase + serviceName, methodName, paramStr, sep, sep2);
            if (isInvalidStr(result) == false) {
                break;
            }
        }

        return result;
    }

    private boolean callForBean(String methodName, String paramStr, String sep, String sep2, Object bean) {
        boolean result = false;

        String wsUrlBases[] = wsBasePath.split(";");
        for (String wsUrlBase : wsUrlBases) {
            String data = invokeCall(wsUrlBase + serviceName, methodName, paramStr, sep, sep2);
            if (isInvalidStr(data) == false) {
                // Decodes the reply with the same separator used for the parameters; the empty
                // prefix makes every name a candidate, but only writable base-type properties are
                // set.
                Map<String, Object> properties = ConvertUtils.strToProperties(data, sep);
                ConvertUtils.setBeanProperties(bean, properties, "");
                result = true;
                break;
            }
        }
        return result;
    }

    private Map<String, Object> callForMap(String methodName, String paramStr, String sep, String sep2) {
        Map<String, Object> result = null;

        String wsUrlBases[] = wsBasePath.split(";");
        for (String wsUrlBase : wsUrlBases) {
            String data = invokeCall(wsUrlBase + serviceName, methodName, paramStr, sep, sep2);
            if (isInvalidStr(data) == false) {
                result = ConvertUtils.strToProperties(data, sep);
                break;
            }
        }
        return result;
    }

    private TableData callForTableData(String methodName, String paramStr, String sep, String sep2) {
        TableData result = null;

        String wsUrlBases[] = wsBasePath.split(";");
        for (String wsUrlBase : wsUrlBases) {
            String data = invokeCall(wsUrlBase + serviceName, methodName, paramStr, sep, sep2);
            if (isInvalidStr(data) == false) {
                result = TableDataParser.parseTableData(data, sep, sep2);
                break;
            }
        }
        return result;
    }

    /**
     * Sends the four strings as properties of one request object and returns the text of the first
     * property of the response body, null if that property is null.
     */
    private static String invokeCall(String wsUrl, String methodName, String paramStr, String sep, String sep2) {
        String result = NETERROR_STRING_VALUE;

        try {
            SoapObject request = new SoapObject(NAMESPACE, "call");
            request.addProperty("methodName", methodName);
            request.addProperty("paramStr", paramStr);
            request.addProperty("sep", sep);
            request.addProperty("sep2", sep2);
            AndroidHttpTransport transport = new AndroidHttpTransport(wsUrl);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = request;
            // Switches ksoap2 to its .NET-style encoding of the request.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            String SOAP_ACTION = NAMESPACE + "/call";
            transport.call(SOAP_ACTION, envelope);
            Object ws_result = ((SoapObject) envelope.bodyIn).getProperty(0);
            result = ws_result == null ? null : ws_result.toString();
        }
        catch (Exception ex) {
            result = NETERROR_STRING_VALUE;
        }
        return result;
    }
}
