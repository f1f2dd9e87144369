// Stand-in for the Millennial Media SDK's MMException (com.millennialmedia): a checked SDK error.
package com.millennialmedia;

public class MMException extends Exception {

    public MMException(String message) {
        super(message);
    }
}
