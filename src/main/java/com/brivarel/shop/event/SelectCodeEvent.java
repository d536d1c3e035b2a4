/*
 * Carries the picked AddressData.AddressInfo in a public field set once in the constructor.
 */
package com.brivarel.shop.event;

import com.brivarel.shop.view.address.model.AddressData;

/**
 * The country picked in AreaCodeListActivity.
 */
public class SelectCodeEvent {
    public AddressData.AddressInfo addressInfo;

    public SelectCodeEvent(AddressData.AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }
}
