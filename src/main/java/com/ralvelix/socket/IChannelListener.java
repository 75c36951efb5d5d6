package com.ralvelix.socket;

/**
 * Receives what the camera's command and data channels report: the event number (see
 * AmbaProtocol.EVENT_* and DATA_EVENT_*), an event object and text parameters.
 */
public interface IChannelListener {
    void onChannelEvent(int event, Object data, String... params);
}
