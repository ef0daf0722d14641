/*
 * Serializable holder of error details whose code starts at 0, with an empty checked exception
 * type nested alongside.
 */
package za.co.zalvito.callforhelpkt.messaging.models;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    private ErrorDetails details = new ErrorDetails();

    public static class ErrorDetails implements Serializable {
        private Long errorCode = 0L;
    }

    public static class ErrorException extends Exception {

    }

}
