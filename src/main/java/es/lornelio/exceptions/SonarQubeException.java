package es.lornelio.exceptions;

/**
 * Raised when a call to the SonarQube server fails or answers with an error.
 */
public class SonarQubeException extends Exception {

    public SonarQubeException(String message) {
        super(message);
    }

    /**
     * Managers keep the client's failure as the cause. The project manager checks it for an HTTP
     * 404.
     */
    public SonarQubeException(String message, Throwable cause) {
        super(message, cause);
    }
}
