// Stand-in for the billing service, which cannot be had here. It takes no payment and answers
// unpaid; only a test's own call to setPaid makes it answer paid.
package billing;

import android.os.Handler;
import android.os.Looper;

public final class PayService {
    private static boolean paid;

    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void pay(PayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onPayResult(paid));
    }
}
