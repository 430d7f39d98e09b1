/*
 * A mutable bean that pairs a purchase ID with a failure count. The no-argument constructor leaves
 * the ID null and the count at zero. Nothing here changes the count except setFailureCount.
 */
package com.cydavan.modules.purchase;

/**
 * 消費処理を連続してエラーを起こすtransactionをpurchaseIdで区別するためのクラス
 */
public class ConsumptionFailureDetail {

  private String purchaseId;
  private int failureCount;

  public ConsumptionFailureDetail() {
  }

  public ConsumptionFailureDetail(String purchaseId, int failureCount) {
    this.purchaseId = purchaseId;
    this.failureCount = failureCount;
  }

  public String getPurchaseId() {
    return purchaseId;
  }

  public void setPurchaseId(String purchaseId) {
    this.purchaseId = purchaseId;
  }

  public int getFailureCount() {
    return failureCount;
  }

  public void setFailureCount(int failureCount) {
    this.failureCount = failureCount;
  }

}
