/*
 * Integer codes for third-party login requests; these differ from AccountType, where google is 3
 * and facebook 4.
 */
package com.lorravel.sdk.protocol.command;

public class ThirdLoginRequestType {
    public static final int google = 1;
    public static final int facebook = 2;
}
