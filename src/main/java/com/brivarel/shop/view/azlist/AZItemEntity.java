/*
 * Immutable holder pairing a list value with its sort letters and an AddressInfo entry;
 * AZBaseAdapter reads the sort letters through getSortLetters. All three fields are set once in
 * the constructor, and nothing here checks them for null.
 */
package com.brivarel.shop.view.azlist;

import com.brivarel.shop.view.address.model.AddressData;

/**
 * One row of an A-Z list: the value shown, the letter it is sorted under, and its country.
 */
public class AZItemEntity<T> {
    private final T value;
    private final String sortLetters;
    private final AddressData.AddressInfo addressInfo;

    public AZItemEntity(T value, String sortLetters, AddressData.AddressInfo addressInfo) {
        this.value = value;
        this.sortLetters = sortLetters;
        this.addressInfo = addressInfo;
    }

    public T getValue() {
        return value;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public AddressData.AddressInfo getAddressInfo() {
        return addressInfo;
    }
}
