/*
 * Plugin contract: decide whether a URI under a root directory can be served, configure from
 * options, and build its response.
 */
package evbevik.jcommon.httpd;

import java.io.File;
import java.util.Map;

public interface WebServerPlugin {

    boolean canServeUri(String uri, File rootDir);

    void initialize(Map<String, String> commandLineOptions);

    NanoHTTPD.Response serveFile(String uri, Map<String, String> headers, File rootDir, String mimeType);

}
