/*
 * Callback pair for a tap and a long press on an item backed by an SSFileInfoBean.
 */
package com.ralrovo.callback;

import com.ralrovo.bean.SSFileInfoBean;

/**
 * @Description: 点击监听回调
 */
public interface OnSSClickListener {
    void onClick(SSFileInfoBean bean);
    void onLongClick(SSFileInfoBean data);
}
