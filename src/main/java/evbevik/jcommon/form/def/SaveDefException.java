/*
 * Unchecked exception that DefLoader.saveDefObject wraps around any failure while building or
 * writing an XML file.
 */
package evbevik.jcommon.form.def;

/**
 * 保存定义时的异常。 <br>
 * 在保存定义时出现的所有异常
 * 
 */
public class SaveDefException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SaveDefException(String message) {
		super(message);
	}

	public SaveDefException(String message, Throwable cause) {
		super(message, cause);
	}

}
