/*
 * Pairs an integer error code with a message; the no-argument constructor leaves them 0 and null.
 */
package security.credential;

public final class KeyedValue {
    public int errorCode;
    public String message;

    public KeyedValue(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public KeyedValue() {
    }
}
