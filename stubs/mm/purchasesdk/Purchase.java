// Stand-in for the mobile billing SDK, a billing service not rebuilt here:
// it takes no payment, so every order answers unpaid.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

public class Purchase {
    private static final String TAG = "Purchase";

    public static final int INIT_OK = 0;
    public static final int INIT_NO_APP_INFO = 1;
    public static final int NOT_PAID = 2;

    private static Purchase instance;

    private String appId;

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        Log.d(TAG, "setAppInfo " + appId);
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(appId == null ? INIT_NO_APP_INFO : INIT_OK);
    }

    public void order(Context context, String sku, OnPurchaseListener listener) {
        Log.d(TAG, "order " + sku);
        listener.onBillingFinish(NOT_PAID, null);
    }
}
