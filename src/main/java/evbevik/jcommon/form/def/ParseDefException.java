/*
 * Unchecked exception raised when XML cannot be read into a definition or an attribute cannot be
 * applied.
 */
package evbevik.jcommon.form.def;

public class ParseDefException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public ParseDefException(String message) {
		super(message);
	}

	public ParseDefException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
