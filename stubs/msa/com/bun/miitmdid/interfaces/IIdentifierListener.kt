/*
 * Stand-in for IIdentifierListener of the MSA OAID SDK, which no registry here serves: the SDK
 * hands its identifiers to this callback.
 */
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}
