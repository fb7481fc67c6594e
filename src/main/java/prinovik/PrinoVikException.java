package prinovik;

public class PrinoVikException extends Exception {

    public PrinoVikException(String message) {
        super(message);
    }

    public PrinoVikException(String message, Throwable cause) {
        super(message, cause);
    }
}
