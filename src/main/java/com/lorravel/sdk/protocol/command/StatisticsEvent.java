/*
 * Statistics event names as strings, the kind of value CmdStatisticsEx.doEvent puts under the
 * "event" key next to its "data" object.
 */
package com.lorravel.sdk.protocol.command;

public class StatisticsEvent {
    public static final String SETUSERINFO = "setuserinfo";
    public static final String ONRESUME = "onresume";
    public static final String ONPAUSE = "onpause";
    public static final String ONERROR = "onerror";
    public static final String ONEXIT = "onexit";
    public static final String INNER_PAYFINISH = "inner_payfinish";
    public static final String INNER_UISTAYTIME = "inner_uistaytime";
    public static final String INNER_COMMANDFINISH = "inner_commandfinish";
}
