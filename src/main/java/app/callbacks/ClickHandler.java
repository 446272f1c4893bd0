package app.callbacks;

/**
 * Data binding's generated click callback target (generated.callback.OnClickListener.Listener): a
 * binding implements it and learns which of its views, by source id, was clicked. The bindings name
 * the callback in several ways; each overrides one of these, and the others hand on to it.
 */
public interface ClickHandler {
    default void handleCallback(int sourceId) {
        _internalCallbackOnClick(sourceId);
    }

    default void _internalCallbackOnClick(int sourceId) {
        onClick(sourceId);
    }

    default void onClick(int sourceId) {
        handleClick(sourceId);
    }

    default void handleClick(int sourceId) {
    }
}
