/*
 * Checked exception for expectj failures, carrying a message and, where there is one, the
 * underlying cause.
 */
package expectj;

public class ExpectJException extends Exception {

    public ExpectJException(String message) {
        super(message);
    }

    public ExpectJException(String message, Throwable cause) {
        super(message, cause);
    }
}
