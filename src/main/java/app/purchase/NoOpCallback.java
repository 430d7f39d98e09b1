package app.purchase;

import com.cydavan.modules.utils.RequestQueue;

/**
 * For requests whose reply changes nothing: cancelAll and the quiet fail report. Used for both
 * the success and the error slot.
 */
public final class NoOpCallback implements RequestQueue.ResponseListener {
    public final int id;

    public NoOpCallback(int id) {
        this.id = id;
    }

    @Override
    public final void onResponse(int code, String body) {
        // The reply is ignored; nothing reaches the page.
    }
}
