/*
 * Mutable holder of two flags and a retry count; defaultOn starts true.
 */
package app.state;

public final class FlagState {
    public boolean defaultOn = true;

    public boolean active;

    public int retryCount;
}
