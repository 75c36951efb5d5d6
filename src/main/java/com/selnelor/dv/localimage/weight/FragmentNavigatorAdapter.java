package com.selnelor.dv.localimage.weight;

import androidx.fragment.app.Fragment;

/**
 * 快速实现Fragment 管理接下处理
 */
public interface FragmentNavigatorAdapter {
    /**
     * 表示当前管理 fragment数量
     */
    int getCount ();

    /**
     * 返回了Fragment 对象，当FragmentManager 管理对象需要创建时就会调用
     *
     * @param position 位置
     * @return fragment 对象
     */

    Fragment onCreateFragment (int position);

    /**
     * 标志该Fragment 身份，一般采用身份代码方式
     *
     * @param position 位置
     * @return Tag 值
     */
    String getTag (int position);
}
