// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): turns a picked item into an app-owned file.
package com.luck.picture.lib.engine;

import android.content.Context;

import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

/**
 * Called on a worker thread for each picked item before the result is delivered. srcPath is the
 * item's path (a content URI); the engine reports {@code call.onCallback(srcPath, sandboxPath)}.
 */
public interface UriToFileTransformEngine {
    void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call);
}
