/*
 * Declares account and household checks in matching pairs: a generator taking a service name, an
 * HTTP method name and a signature TTL, and a comparer taking a device id, the encrypted string, a
 * service name and a TTL.
 */
package com.amazon.whisperlink.platform;

/**
 * Provides encrypted account and household info and compares such info with the local one.
 */
public interface AccountInfoProvider {
    public String generateEncryptedAccountInfo(String svcName,
                                               String httpMethodName, long signatureTTL);

    public boolean sameAccount(String devId, String encryptedAccountInfo,
                               String svcName,  long signatureTTL);

    public String generateEncryptedHouseholdInfo(String svcName,
                                                 String httpMethodName, long signatureTTL);

    public String getAccountHint();

    public boolean sameHousehold(String devId,
                                 String encryptedHouseholdInfo, String svcName,
                                 long signatureTTL);
}
