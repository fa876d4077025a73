/*
 * Implemented by definitions that can report their version as a string.
 */
package evbevik.jcommon.form.def;

/**
 * 支持版本接口
 *
 */
public interface IVersionSupport {
	public String getVersion();
}
