/*
 * Serves one local file over HTTP: a request for the root URI gets the file at filePath streamed
 * as application/octet-stream, and any other request, or a root request whose file cannot be
 * opened, falls through to the one-argument Response carrying "BAD REQUEST".
 */
package evbevik.jcommon.httpd;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class StreamServerDemo extends NanoHTTPD {

    private String filePath;

    public StreamServerDemo(int sPort, String filePath) {
        super(sPort);
        this.filePath = filePath;
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parms,
            Map<String, String> files) {
        if ("/".equals(uri)) {
            try {
                return new Response(Response.Status.OK, "application/octet-stream", new FileInputStream(filePath));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return new Response("BAD REQUEST");
    }

}
