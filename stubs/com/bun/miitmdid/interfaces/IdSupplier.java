/* Stand-in for the MSA OAID SDK (a device service that can't be had here): the supplier of the ids. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
