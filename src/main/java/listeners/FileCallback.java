package listeners;

/**
 * The result of a key request: a value and its code, nothing usable, or an error whose reason is
 * null or "network".
 */
public interface FileCallback<A, B> {
    /**
     * The key value together with the code of its response.
     */
    void onSuccess(A value, B code);

    void onEmpty(Object reason);

    void onError(Object reason);
}
