/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

import java.util.Date;

/**
 * Holds one risk item; copyFrom copies all seven fields, and is the only way its value tag and
 * error get set; the handle's setter is package-private.
 */
public class TAS_DRA_ITEM_INFO {
    private String itemName;
    private int itemValue;
    private int itemValueTag;
    private Date lastCalculated;
    private String additionalData;
    private TAS_OBJECT itemObject;
    private int itemError;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemValue() {
        return itemValue;
    }

    public void setItemValue(int itemValue) {
        this.itemValue = itemValue;
    }

    public int getItemValueTag() {
        return itemValueTag;
    }

    public Date getLastCalculated() {
        return lastCalculated;
    }

    public void setLastCalculated(Date lastCalculated) {
        this.lastCalculated = lastCalculated;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public TAS_OBJECT getItemObject() {
        return itemObject;
    }

    void setItemObject(TAS_OBJECT itemObject) {
        this.itemObject = itemObject;
    }

    public int getItemError() {
        return itemError;
    }

    void copyFrom(TAS_DRA_ITEM_INFO other) {
        itemName = other.itemName;
        itemValue = other.itemValue;
        itemValueTag = other.itemValueTag;
        lastCalculated = other.lastCalculated;
        additionalData = other.additionalData;
        itemObject = other.itemObject;
        itemError = other.itemError;
    }
}
