/*
 * Mutable record of one store purchase: sku, order and user ids, purchase token, time, state,
 * acknowledged and auto-renewing flags, a productUnit value and an upSyncPending flag. It has a
 * no-argument constructor and an all-fields one, with a getter and setter for every field. The
 * empty constructor and bean-style accessors suit Firebase's object mapping, which is where the
 * @Exclude import comes from.
 */
package ru.evdano.sort.wat.model;

import com.google.firebase.database.Exclude;

public final class UserPurchase {

    /**
     * skuId, orderId and purchaseToken default to the empty string, while userId defaults to null.
     */
    private String skuId = "";
    private String orderId = "";
    private String userId;
    private String purchaseToken = "";
    private long purchaseTime;
    private int purchaseState;
    private boolean isAcknowledged;
    private boolean autoRenewing;
    private long productUnit;

    @Exclude
    private boolean upSyncPending;

    /**
     * Leaves every field at its default value. Firebase's data mapping needs a public no-argument
     * constructor to build instances when reading.
     */
    public UserPurchase() {
    }

    public UserPurchase(String skuId, String orderId, String userId, String purchaseToken, long purchaseTime, int purchaseState, boolean isAcknowledged, boolean autoRenewing, long productUnit, boolean upSyncPending) {
        this.skuId = skuId;
        this.orderId = orderId;
        this.userId = userId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.isAcknowledged = isAcknowledged;
        this.autoRenewing = autoRenewing;
        this.productUnit = productUnit;
        this.upSyncPending = upSyncPending;
    }

    public boolean getAutoRenewing() {
        return autoRenewing;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getProductUnit() {
        return productUnit;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSkuId() {
        return skuId;
    }

    public boolean getUpSyncPending() {
        return upSyncPending;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Uses the is prefix, unlike getAutoRenewing, so bean-style mapping reads it as the property
     * acknowledged.
     */
    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        isAcknowledged = acknowledged;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductUnit(long productUnit) {
        this.productUnit = productUnit;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setUpSyncPending(boolean upSyncPending) {
        this.upSyncPending = upSyncPending;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
