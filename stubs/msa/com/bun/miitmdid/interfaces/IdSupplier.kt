/*
 * Stand-in for IdSupplier of the MSA OAID SDK, which no registry here serves: only the members
 * that BelraRelModule reads.
 */
package com.bun.miitmdid.interfaces

interface IdSupplier {
    val isSupported: Boolean
    val isLimited: Boolean
    val oaid: String?
}
