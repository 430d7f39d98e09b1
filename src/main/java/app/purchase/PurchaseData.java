package app.purchase;

import java.util.HashMap;

/**
 * One store transaction or receipt, as the purchase flow passes it between the store, the
 * purchase server and the page.
 */
public class PurchaseData extends HashMap<String, Object> {
}
