/*
 * Plain holder of four int values: mode, state, event and pasttime.
 */
package com.selnelor.dv.live;

public class SyncStateMessage {
    public int mode;
    public int state;
    public int event;
    public int pasttime;
}
