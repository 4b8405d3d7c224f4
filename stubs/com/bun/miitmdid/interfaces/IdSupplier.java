// Stand-in for the MSA OAID SDK (not served): what the device's id service supplies.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
