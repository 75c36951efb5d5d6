/*
 * Lets a CommonAdapter subclass use several row layouts. Each position's view type comes from
 * MultiItemTypeSupport, and onCreateViewHolder turns that type back into a layout id through the
 * same support object, so its two methods must agree.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Description  多类型布局的 Adapter
 * 主要是 Item的 Type 定义 问题
 */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {

  protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

  public MultiItemCommonAdapter(Context context,
      List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
    // -1 fills the base class's single-layout slot, which is never inflated here because
    // onCreateViewHolder is overridden.
    super(context, -1, datas);
    mMultiItemTypeSupport = multiItemTypeSupport;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int layoutId = mMultiItemTypeSupport.getLayoutId(viewType);
    return ViewHolder.get(mContext, parent, layoutId);
  }

  /**
   * 获取条目的类型
   */
  @Override
  public int getItemViewType(int position) {
    return mMultiItemTypeSupport.getItemViewType(position, mDatas.get(position));
  }


}
