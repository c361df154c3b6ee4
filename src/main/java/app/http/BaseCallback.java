/*
 * Gives Callback no-op start and error hooks, so subclasses need only success and finish.
 */
package app.http;

import com.lzy.okgo.model.Response;

public abstract class BaseCallback implements Callback {
    public void onStart() {
    }

    public void onError(Response errorResponse) {
    }
}
