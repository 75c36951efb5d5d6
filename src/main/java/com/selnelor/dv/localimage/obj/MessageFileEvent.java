package com.selnelor.dv.localimage.obj;

/**
 * EventBus message for the album selection bar. Codes: 0 delete the selection, 1 select all,
 * 2 enter selection mode, 3 leave selection mode (posted by the hosting screens); 4 the selection
 * changed, 5 the delete is done, 6 files changed on disk, rescan (posted by the album pages and the
 * preview).
 * <p>
 * The code is a public field so that Kotlin callers reach it as {@code MESSAGE_EVENT}; Java callers
 * use the accessors.
 */
public class MessageFileEvent {

    public int MESSAGE_EVENT;

    public MessageFileEvent() {
    }

    public int getMESSAGE_EVENT() {
        return MESSAGE_EVENT;
    }

    public void setMESSAGE_EVENT(int MESSAGE_EVENT) {
        this.MESSAGE_EVENT = MESSAGE_EVENT;
    }
}
