/*
 * Stand-in for the Facebook SDK's exception (a sign-in service, not rebuilt).
 */
package com.facebook;

/**
 * Only a no-argument constructor; the SDK's also takes a message.
 */
public class FacebookException extends RuntimeException {
}
