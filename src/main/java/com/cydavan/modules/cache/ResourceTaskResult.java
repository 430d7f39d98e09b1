/*
 * Pairs a ResourceTask's key with its downloaded detail for whoever reads the Future; the
 * no-argument constructor leaves both null.
 */
package com.cydavan.modules.cache;

public class ResourceTaskResult {

    private String key;

    private ResourceModel.ResourceDetail data;

    public ResourceTaskResult() {
        this.key = null;
        this.data = null;
    }

    public ResourceTaskResult(String key, ResourceModel.ResourceDetail data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public ResourceModel.ResourceDetail getData() {
        return data;
    }
}
