// Stand-in for the trusty signature verification library's OCSP error, which no registry
// serves. Its OCSP stand-in contacts no responder, so nothing throws it here.
package ru.ussgroup.security.trusty.exception;

public class TrustyOCSPNonceException extends Exception {
}
