/*
 * Unchecked exception thrown while turning a table definition into SQL, with a message and an
 * optional cause.
 */
package evbevik.jcommon.form.db.deploy;

public class DeployerException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public DeployerException(String message) {
		super(message);
	}

	public DeployerException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
