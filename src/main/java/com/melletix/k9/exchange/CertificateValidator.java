package com.melletix.k9.exchange;

/**
 * Decides whether a server certificate is trusted.
 */
public interface CertificateValidator {
}
