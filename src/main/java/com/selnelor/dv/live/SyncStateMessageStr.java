/*
 * Same four fields as SyncStateMessage, but mode is a String and event a long; toString prints all
 * four for display.
 */
package com.selnelor.dv.live;

public class SyncStateMessageStr {
    public String mode;
    public int state;
    public long event;
    public int pasttime;

    @Override
    public String toString() {
        return "SyncStateMessageStr{" +
                "mode='" + mode + '\'' +
                ", state=" + state +
                ", event=" + event +
                ", pasttime=" + pasttime +
                '}';
    }
}
