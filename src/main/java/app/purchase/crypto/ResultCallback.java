package app.purchase.crypto;

/**
 * The outcome of one IAP request: onSuccess with its result, or onFailure with the exception.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
