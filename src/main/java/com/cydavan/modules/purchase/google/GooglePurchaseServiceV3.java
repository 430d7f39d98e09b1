/*
 * Implements the purchase service on the Google Play Billing library. attachActivity builds the
 * BillingClient with this class as its purchase listener. Store actions go through runOrQueue,
 * which runs a task at once on a ready client, or starts a connection and leaves the task to
 * BillingSetupListener. Store results arrive in onPurchasesUpdated, which sorts them into success,
 * cancel and fail sets for flushPurchases. onPurchaseUpdated consumes a purchase by its token.
 * updateOrderUuid fills params.orderUuid and accountInfo, which feed the purchase flow and
 * getOrderUuid's matching of purchases to the current order.
 */
package com.cydavan.modules.purchase.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cydavan.MainActivity;
import com.cydavan.modules.AppLogger;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import app.auth.google.CallbackAdapter;
import app.purchase.PurchaseData;
import app.purchase.PurchaseService;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class GooglePurchaseServiceV3 extends PurchaseService implements PurchasesUpdatedListener {
  /**
   * Null before attachActivity and after disconnect; runOrQueue drops tasks, and the tasks
   * themselves return early, while it is null.
   */
  public BillingClient billingClient = null;
  /**
   * Filled only by updateOrderUuid; FirePurchaseTask adds its ids to the billing flow and
   * getOrderUuid compares its profile id with a purchase's.
   */
  public final HashMap<String, Object> accountInfo = new HashMap();

  @Override public final void connect() {
  }

  @Override
  public final void onPurchaseUpdated(final PurchaseData data) {
    final String token = (String)data.get("token");
    // consumeAsync needs a token, so data without one is skipped; the rest are consumed now or
    // once the client connects.
    if (token == null) {
      return;
    }
    runOrQueue(new ConsumeTask(this, token, data));
  }

  /**
   * Consumes one purchase token. ConsumeHandler reads the service back through outer.
   */
  public static final class ConsumeTask extends WeakServiceTask {
    public final GooglePurchaseServiceV3 outer;
    public final String token;
    public final PurchaseData data;

    public ConsumeTask(GooglePurchaseServiceV3 outer, String token, PurchaseData data) {
      super(outer);
      this.outer = outer;
      this.token = token;
      this.data = data;
    }

    public void run() {
        // The service is read back through serviceRef when the task runs, which may be later from
        // BillingSetupListener; a missing service or client drops the consume.
        final GooglePurchaseServiceV3 self = (GooglePurchaseServiceV3)serviceRef.get();
        if (self == null || self.billingClient == null) {
          return;
        }
        ConsumeParams params;
        ConsumeResponseListener listener;
        params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        listener = new ConsumeHandler(this, data);
        self.billingClient.consumeAsync(params, listener);
    }
  }

  @Override
  public final void onError(String reason) {
  }

  @Override
  public final Map<String, String> getPurchaseExtras(PurchaseData data) {
    // Missing ids become empty strings, so both keys are present in every extras map returned.
    Map<String, String> extras = new HashMap();

    extras.put("obfuscatedAccountId", data.get("obfuscatedAccountId") != null ?
        (String)data.get("obfuscatedAccountId") : "");
    extras.put("obfuscatedProfileId", data.get("obfuscatedProfileId") != null ?
        (String)data.get("obfuscatedProfileId") : "");
    return extras;
  }

  @Override
  public final String getOrderUuid(PurchaseData data) {
    String productId;
    String orderUuid;
    String purchaseOrderUuid;
    String obfuscatedProfileId;
    Map secureData;
    String productIdFromPurchase;

    // Returns params.orderUuid, or a developerPayload, only when the purchase matches the current
    // order; each failed check and any exception returns the sentinel default. E.g. productId
    // gem_a and orderUuid u1, with a purchase of sku gem_a, parsed signedData without
    // developerPayload and an empty profile id, returns u1. The same purchase with profile p2
    // while accountInfo holds p1 returns default.
    try {
      obfuscatedProfileId = (String) accountInfo.get("obfuscatedProfileId");
      productId = params.productId;
      orderUuid = params.orderUuid;
      if (CommonUtils.isBlank(productId)) {
        return "default";
      }
      try {
        // onPurchasesUpdated stores purchaseState as an Integer; a missing or non-integer value
        // throws here, is logged, and the later checks still run.
        int state = (int)data.get("purchaseState");
        if (state == Purchase.PurchaseState.PENDING) {
          return "default";
        }
      } catch (Exception ex) {
        AppLogger.getInstance().log(ex.getMessage() + "::" + data, "GooglePurchaseServiceV3.getOrderUuidInner");
      }
      if (CommonUtils.isBlank(orderUuid)) {
        return "default";
      }
      purchaseOrderUuid = null;
      secureData = null;
      productIdFromPurchase = null;
      if (data.containsKey("signedData")) {
        if (data.get("signedData") instanceof Map) {
          secureData = (Map)data.get("signedData");
        } else if (data.get("signedData") instanceof String) {
          return "default";
        }
        if (secureData == null) {
          return "default";
        }
      }
      if (data.containsKey("sku")) {
        productIdFromPurchase = String.valueOf(data.get("sku"));
      }
      if (CommonUtils.isBlank(productIdFromPurchase)) {
        return "default";
      }
      // A non-blank developerPayload in the signed JSON is returned ahead of the local orderUuid
      // without the product check.
      if (secureData.containsKey("developerPayload")) {
        purchaseOrderUuid = String.valueOf(secureData.get("developerPayload"));
      }
      if (!CommonUtils.isBlank(purchaseOrderUuid)) {
        return purchaseOrderUuid;
      }

      String purchaseProfileId = data.get("obfuscatedProfileId") != null ?
          (String)data.get("obfuscatedProfileId") : "";

      // With the same product, the purchase is accepted when it carries no profile id or the same
      // one as accountInfo; anything else gives default.
      if (CommonUtils.equalsSafe(productId, productIdFromPurchase)) {
        if (CommonUtils.isBlank(purchaseProfileId)) {
          return orderUuid;
        } else if (CommonUtils.equalsSafe(purchaseProfileId, obfuscatedProfileId)) {
          return orderUuid;
        }
        return "default";
      }
      return "default";
    } catch (Exception e) {
      return "default";
    }
  }

  @Override
  public final void attachActivity(MainActivity activity) {
    // Pending one-time purchases are enabled and the library is asked to reconnect by itself. The
    // first connection is started only by runOrQueue.
    billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .enableAutoServiceReconnection()
        .build();
  }

  @Override
  public final void disconnect() {
    // endConnection is called only on a ready client, but the field is cleared either way so later
    // tasks do nothing.
    if (billingClient != null && billingClient.isReady()) {
      billingClient.endConnection();
    }
    billingClient = null;
  }

  @Override
  public final void onMessage(String message) {
    // Requires billingClient to be set. The message is used as one in-app product id, and
    // ProductDetailsHandler gets the details together with that id.
    List<QueryProductDetailsParams.Product> products = new ArrayList();
    products.add(QueryProductDetailsParams.Product.newBuilder()
        .setProductId(message).setProductType(BillingClient.ProductType.INAPP).build());
    QueryProductDetailsParams queryParams =
        QueryProductDetailsParams.newBuilder().setProductList(products).build();

    ProductDetailsResponseListener listener = new ProductDetailsHandler(this, message);
    billingClient.queryProductDetailsAsync(queryParams, listener);
  }

  @Override
  public final void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                 List<Purchase> purchases) {
    String reportReason = null;
    HashSet purchaseSet = null;
    HashSet cancelSet = null;
    HashSet failSet = null;
    Map data;
    int responseCode = billingResult.getResponseCode();
    // These four codes add one cancel entry. USER_CANCELED has no text in responseMessage, so it
    // adds nothing more. The other three also get a fail entry below.
    switch (responseCode) {
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
      case BillingClient.BillingResponseCode.USER_CANCELED:
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
      case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
        data = new PurchaseData();
        data.put("state", "cancel");
        cancelSet = new HashSet();
        cancelSet.add(data);
        break;
      case BillingClient.BillingResponseCode.OK:
        purchaseSet = new HashSet();
        if (purchases != null) {
          for (Purchase goodPurchase : purchases) {
            PurchaseData purchaseData = new PurchaseData();
            purchaseData.put("purchaseId", goodPurchase.getOrderId());
            purchaseData.put("token", goodPurchase.getPurchaseToken());
            // Only the first product id of the purchase is kept as sku.
            purchaseData.put("sku", goodPurchase.getProducts().get(0));
            purchaseData.put("purchaseState", goodPurchase.getPurchaseState());
            try {
              String originalJson = goodPurchase.getOriginalJson();
              // Gson reads every JSON number as Double, so purchaseState and purchaseTime are
              // turned back into int and long; if either is missing the unboxing throws and the
              // catch runs.
              Map signedData = (Map)new GsonBuilder().disableHtmlEscaping().create().fromJson(originalJson, new GooglePurchaseServiceV3$6().getType());
              signedData.put("purchaseState", ((Double)signedData.get("purchaseState")).intValue());
              signedData.put("purchaseTime", ((Double)signedData.get("purchaseTime")).longValue());
              if (signedData.containsKey("quantity")) {
                try {
                  // quantity is converted on its own; a failure leaves the Double in place and
                  // keeps the rest of signedData.
                  double quantity = (double)signedData.get("quantity");
                  signedData.put("quantity", Integer.valueOf((int)quantity));
                } catch (Exception ignore) {}
              }
              purchaseData.put("signedData", signedData);
              purchaseData.put("obfuscatedAccountId", signedData.get("obfuscatedAccountId") != null ?
                  (String)signedData.get("obfuscatedAccountId") : "");
              purchaseData.put("obfuscatedProfileId", signedData.get("obfuscatedProfileId") != null ?
                  (String)signedData.get("obfuscatedProfileId") : "");
            } catch (Exception e) {
              // After a parse failure signedData holds the raw JSON string, which getOrderUuid
              // answers with default.
              purchaseData.put("signedData", goodPurchase.getOriginalJson());
            }
            purchaseData.put("signature", goodPurchase.getSignature());
            purchaseData.put("state", "success");
            purchaseSet.add(purchaseData);
            // Each purchase goes to reportReceipt as it is built, before flushPurchases gets the
            // whole set.
            reportReceipt(purchaseData);
          }
        } else {
          // An OK result with a null purchase list becomes a fail entry with the ERROR message.
          reportReason = responseMessage(BillingClient.BillingResponseCode.ERROR) + " purchases param is null.";
        }
        break;
      default:
        reportReason = null;
        break;
    }
    // Codes without a reason yet look one up. OK and USER_CANCELED map to null and add no fail
    // entry. Code 6 (ERROR) gives "[6] Fatal error during the API action." and a fail set.
    if (reportReason == null) {
      reportReason = responseMessage(responseCode);
    }
    if (reportReason != null) {
      reportFailReason(responseCode, reportReason);
      data = new PurchaseData();
      data.put("code", responseCode);
      data.put("reason", reportReason);
      data.put("state", "fail");
      failSet = new HashSet();
      failSet.add(data);
    }
    // Any of the three sets may be null; an OK result with purchases fills only the success set.
    flushPurchases(purchaseSet, cancelSet, failSet);
  }

  @Override
  public final void updateOrderUuid(JsonObject ji) {
    // orderUuid is required; a missing field throws here before accountInfo is touched.
    String orderUuid = ji.get("orderUuid").getAsString();
    params.orderUuid = orderUuid;
    JsonElement o;
    // Cleared first so that ids from a previous account do not survive when the new data omits
    // them. Absent values and JSON nulls are skipped.
    accountInfo.clear();
    o = ji.get("obfuscatedProfileId");
    if (o != null && !(o instanceof JsonNull)) {
      accountInfo.put("obfuscatedProfileId", o.getAsString());
    }
    o = ji.get("obfuscatedAccountId");
    if (o != null && !(o instanceof JsonNull)) {
      accountInfo.put("obfuscatedAccountId", o.getAsString());
    }
  }

  @Override
  public final void restore() {
    // Queries owned purchases now or after the connection; the answer comes back through
    // onPurchasesUpdated.
    runOrQueue(new PurchasesQuery(this));
  }

  /**
   * Queries the owned purchases. CallbackAdapter hands the answer to service.onPurchasesUpdated.
   */
  public static final class PurchasesQuery extends WeakServiceTask {
    public final GooglePurchaseServiceV3 service;

    public PurchasesQuery(GooglePurchaseServiceV3 service) {
      super(service);
      this.service = service;
    }

    public void run() {
        QueryPurchasesParams params;
        PurchasesResponseListener listener;
        final GooglePurchaseServiceV3 self = (GooglePurchaseServiceV3)serviceRef.get();
        if (self != null && self.billingClient != null) {
          // Queries the in-app purchases currently owned; results go to CallbackAdapter.
          params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
          listener = new CallbackAdapter(this);
          self.billingClient.queryPurchasesAsync(params, listener);
        }
    }
  }

  /**
   * Without a client the task is dropped. With a client that is not ready, BillingSetupListener
   * runs the task only if setup returns OK. Each call on an unready client starts its own
   * connection attempt.
   */
  public final void runOrQueue(WeakServiceTask op) {
    if (billingClient == null || !billingClient.isReady()) {
      if (billingClient == null) {
        return;
      }
      billingClient.startConnection(new BillingSetupListener(this, op));
    } else {
      op.run();
    }
  }

  /**
   * Sets params.errorCode as a side effect for each known code. Unknown codes such as OK and
   * USER_CANCELED return null and leave errorCode unchanged.
   */
  public final String responseMessage(int responseCode) {
    String message = null;
    switch (responseCode) {
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        params.errorCode = "CLIENT_GOOGLE_DEVELOPER_ERROR";
        message = "Invalid arguments provided to the API.";
        break;
      case BillingClient.BillingResponseCode.ERROR:
        params.errorCode = "CLIENT_GOOGLE_API_FATAL_ERROR";
        message = "Fatal error during the API action.";
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        params.errorCode = "CLIENT_GOOGLE_ITEM_ALREADY_OWNED";
        message = "Failure to purchase since item is already owned.";
        break;
      case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
        params.errorCode = "CLIENT_GOOGLE_ITEM_NOT_OWNED";
        message = "Failure to consume since item is not owned.";
        break;
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
        params.errorCode = "CLIENT_GOOGLE_ITEM_ERROR";
        message = "Requested product is not available for purchase.";
        break;
      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
        // BILLING_UNAVAILABLE and FEATURE_NOT_SUPPORTED share one errorCode, as do
        // SERVICE_UNAVAILABLE and NETWORK_ERROR; only the message tells them apart.
        params.errorCode = "CLIENT_GOOGLE_API_VERSION_ERROR";
        message = "Billing API version is not supported for the type requested.";
        break;
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
        params.errorCode = "CLIENT_GOOGLE_CONNECT_ERROR";
        message = "Play Store service is not connected now.";
        break;
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
        params.errorCode = "CLIENT_GOOGLE_NETWORK_ERROR";
        message = "Network connection is down.";
        break;
      case BillingClient.BillingResponseCode.NETWORK_ERROR:
        params.errorCode = "CLIENT_GOOGLE_NETWORK_ERROR";
        message = "A network error occurred during the operation.";
        break;
      case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
        params.errorCode = "CLIENT_GOOGLE_API_VERSION_ERROR";
        message = "Requested feature is not supported by Play Store on the current device";
        break;
    }
    if (message != null) {
      // The code is prefixed, so BILLING_UNAVAILABLE (3) gives "[3] Billing API version is not
      // supported for the type requested."
      message = "[" + responseCode + "] " + message;
    }
    return message;
  }
}
