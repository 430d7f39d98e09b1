package com.cydavan.components.billing;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A purchase waiting for confirmation, kept by key in the TransactionHistory file.
 */
public abstract class PendingRequest implements Serializable {
    private static final long serialVersionUID = -1L;

    public abstract Boolean isVerified();

    public abstract void writeObject(ObjectOutputStream out) throws IOException;

    public abstract void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException;

    public abstract String getKey();
}
