/*
 * Copies a TAS_DRA_ITEM_INFO's fields into a plain Serializable holder that createWifiData hands
 * to Gson. The source object and its item object are kept in transient fields, so both are left
 * out of Java serialization and Gson output. The constructor taking an info object fills
 * everything through setValues and marks it initialized, while the no-argument constructor leaves
 * it uninitialized.
 */
package com.brilevel.android.scan;

import androidx.annotation.NonNull;

import com.trusteer.tas.TAS_DRA_ITEM_INFO;
import com.trusteer.tas.TAS_OBJECT;

import java.io.Serializable;
import java.util.Date;


public class TasDraItemInfo implements Serializable {

    private String itemName;

    private int itemValue;

    private int itemValueTag;

    private Date lastCalculated;

    private String additionalData;

    private transient TAS_DRA_ITEM_INFO draItemInfo;

    /**
     * Becomes true only inside setValues.
     */
    private boolean initialized;

    private transient TAS_OBJECT itemObject;

    public TasDraItemInfo() {
        super();
        initialized = false;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public TAS_DRA_ITEM_INFO getDraItemInfo() {
        return draItemInfo;
    }

    public String getItemName() {
        return itemName;
    }

    public TAS_OBJECT getItemObject() {
        return itemObject;
    }

    public int getItemValue() {
        return itemValue;
    }

    public int getItemValueTag() {
        return itemValueTag;
    }

    public Date getLastCalculated() {
        return lastCalculated;
    }

    /**
     * %tB prints the full month name, not a number; a null lastCalculated makes every field print
     * "null".
     */
    public String getLastCalculatedAsStr() {
        return String.format("%1$tY-%1$tB-%1$td %1$tH:%1$tM:%1$tS.%1$tL", this.lastCalculated);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Overwrites every field from info, so info must not be null.
     */
    public void setValues(TAS_DRA_ITEM_INFO info) {

        this.itemName = info.getItemName();
        this.itemValue = info.getItemValue();
        this.itemValueTag = info.getItemValueTag();
        this.lastCalculated = info.getLastCalculated();
        this.additionalData = info.getAdditionalData();
        this.draItemInfo = info;
        this.itemObject = info.getItemObject();
        this.initialized = true;
    }

    @NonNull
    @Override
    public String toString() {
        return "Name: '" + itemName +
                "', Value: " + itemValue +
                ", ValueTag:" + itemValueTag +
                ", Last Calculated:" + getLastCalculatedAsStr() +
                ", Additional Data:" + additionalData;
    }

    public TasDraItemInfo(TAS_DRA_ITEM_INFO info) {
        setValues(info);
    }


}
