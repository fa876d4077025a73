package evbevik.jcommon.httpd;

/**
 * Links each handled mime type to its index filenames and the plugin that serves it.
 */
public interface WebServerPluginInfo {

    // Gets the mime types that this plugin handles.
    String[] getMimeTypes();

    // Gets an array of default filenames that may be used to satisfy an
    // index request.
    String[] getIndexFilesForMimeType(String mimeType);

    // @return The plugin responsible for serving files of a mime type.
    WebServerPlugin getWebServerPlugin(String mimeType);

}
