/*
 * Integer codes for an account's status, from guest (0) to facebook (4), with unknow as -1.
 */
package com.lorravel.sdk.protocol.command;

/**
 * 帐号状态
 */

public class AccountType {
    public static final int guest = 0;
    public static final int skyline = 1;
    public static final int bound = 2;
    public static final int google = 3;
    public static final int facebook = 4;
    public static final int unknow = -1;

}
