/*
 * Unchecked exception for failures while merging definitions, with a message and an optional
 * cause.
 */
package evbevik.jcommon.form.def;

public class MergeDefException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public MergeDefException(String message) {
		super(message);
	}

	public MergeDefException(String message, Throwable cause) {
		super(message, cause);
	}

}
