/*
 * Command names sent to the server; CommandBase sends INITIALIZE without first checking for dvk
 * and uid.
 */
package com.lorravel.sdk.protocol.command;

public interface Command {
    String INITIALIZE = "initialize";
    String CLIENTTRANSDBSETTINGS = "clienttransdbsettings";
    String STATISTICS_EVENT = "statisticsevent";
    String ONCRASH = "oncrash";
    String GETSERVOCONTROLDATA = "getservocontroldata";
}
