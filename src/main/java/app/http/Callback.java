/*
 * Contract for request results: onSuccess receives the response body text, and onFinish marks that
 * the request has ended.
 */
package app.http;

public interface Callback {
    void onSuccess(String response);

    void onFinish();
}
