/* Stand-in for the MSA OAID SDK (a device service that can't be had here): the listener it answers. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
