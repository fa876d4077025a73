/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package evbevik.jcommon.httpd;

public interface IUnkownSizeStream {
}
