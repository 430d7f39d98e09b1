/*
 * Completion contract with one method for success and one for failure.
 */
package com.cydavan.modules.datamodules;

public interface Promise {
    public void resolve(Object value);

    public void reject(Object value);
}
