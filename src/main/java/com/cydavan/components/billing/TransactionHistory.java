/*
 * Keeps purchases awaiting confirmation in a map keyed by request key. The whole map is written to
 * a private app file whenever an entry is added or confirmed. readFromDisk replaces the in-memory
 * map with the stored one, and failures on either side are logged and leave memory unchanged.
 * Because each save writes the full map, adding before readFromDisk would overwrite stored entries
 * with only the in-memory ones.
 */
package com.cydavan.components.billing;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class TransactionHistory implements Serializable  {
    private static final long serialVersionUID = -1L;
    private static final String FILENAME =
	            "transaction.ser";
    private static final String TAG = "DDI-Txn";
	/**
	 * Keyed by PendingRequest.getKey(); adding the same key again replaces the earlier request.
	 */
	private HashMap<String, PendingRequest> pendingPurchases =
		        new HashMap<String, PendingRequest>();

    public void addPendingRequest(PendingRequest request, Context ctx) {
        pendingPurchases.put(request.getKey(), request);
        Log.d(TAG, "Added pending request");
        saveToDisk(ctx);
    }

    /**
     * Returns null when no request has that ID.
     */
    public PendingRequest getParticularRequest(String purchaseId) {
        PendingRequest pendingRequest = pendingPurchases.get(purchaseId);
        return pendingRequest;
    }

    public Boolean hasPendingRequest() {
        return !pendingPurchases.isEmpty();
    }

    /**
     * HashMap order is unspecified, so this returns any one pending request, or null when the map
     * is empty.
     */
    public PendingRequest getPendingRequest() {
        PendingRequest pendingRequest= null;
        if (!pendingPurchases.isEmpty()) {
            PendingRequest[] currPendingRequests =
                    pendingPurchases.values().toArray(
                            new PendingRequest[0]);
            pendingRequest = currPendingRequests[0];
        }
        return pendingRequest;
    }

    /**
     * An unknown ID changes nothing and skips the disk write.
     */
    public void confirmPurchases(String purchaseId, Context ctx) {
        PendingRequest removedObj = pendingPurchases.get(purchaseId);

        if (removedObj != null) {
            pendingPurchases.remove(purchaseId);
            Log.d(TAG, "confirm Outstanding Purchases");
            saveToDisk(ctx);
        }
    }

    /**
     * Default serialization, used only when a TransactionHistory object itself is serialized;
     * saveToDisk writes the map alone.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * MODE_PRIVATE replaces the file's contents on each save.
     */
    public void saveToDisk(Context ctx) {
        try {
            FileOutputStream fos =
                    ctx.openFileOutput(FILENAME,
                            Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(pendingPurchases);
            // closing flushes the buffered object data to the file
            oos.close();
        } catch (Exception e) {
            Log.d("DDI", "Txn Serialization failed", e);
        }
    }

    public void readFromDisk(Context ctx) {
        try {
            FileInputStream fis =
                    ctx.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            ois.close();
            // If the file holds anything other than a HashMap, the current map is kept.
            if (obj instanceof HashMap<?, ?>) {
                pendingPurchases =
                        (HashMap<String, PendingRequest>) obj;
            }
            Log.d(TAG, pendingPurchases.toString());
        } catch (Exception e) {
            Log.d("DDI", "Txn DeSerialization failed", e);
        }
    }

	/**
	 * True only when that ID is still pending, that is, added and not yet confirmed.
	 */
	public boolean hasParticularRequest(String purchaseId) {
		return pendingPurchases.containsKey(purchaseId);
	}

	@Override
	public String toString() {
		return "TransactionHistory{" + "pendingPurchases=" + pendingPurchases
		        + '}';
	}
}
