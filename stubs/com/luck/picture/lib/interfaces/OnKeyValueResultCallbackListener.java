// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): key/value answer of an engine.
package com.luck.picture.lib.interfaces;

public interface OnKeyValueResultCallbackListener {
    void onCallback(String key, String value);
}
