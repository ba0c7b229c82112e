// Stand-in for the Baidu location SDK (com.baidu.location): the address of a fix. A part that is
// not known is an empty string.
package com.baidu.location;

public final class Address {

    public final String city;
    public final String district;
    public final String street;
    public final String streetNumber;

    Address(String city, String district, String street, String streetNumber) {
        this.city = city == null ? "" : city;
        this.district = district == null ? "" : district;
        this.street = street == null ? "" : street;
        this.streetNumber = streetNumber == null ? "" : streetNumber;
    }
}
