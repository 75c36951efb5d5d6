/*
 * Base class for single-layout RecyclerView adapters built on the package's own ViewHolder.
 * onCreateViewHolder inflates mLayoutId. onBindViewHolder records the position on the holder, lets
 * the subclass fill the row through convert, and then attaches a click listener to each view id
 * the holder reports. All those listeners forward to the one CommonClickListener set through
 * addCommonClickListener.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

  protected Context mContext;
  protected int mLayoutId;
  protected List<T> mDatas;
  protected LayoutInflater mInflater;
  private CommonClickListener mListener;
  protected final String TAG = getClass().getSimpleName();

  public CommonAdapter(Context context, int layoutId, List<T> datas) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    mLayoutId = layoutId;
    mDatas = datas;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return ViewHolder.get(mContext, parent, mLayoutId);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int i) {
    holder.updatePosition(i);
    convert(holder, mDatas.get(i));
    // Read after convert, so the set includes anything convert added to the holder.
    HashSet<Integer> integers = holder.getClickViewIds();
    if(integers.size()>0){
      Iterator its = integers.iterator();
      while (its.hasNext()) {
        Integer next = (Integer) its.next();
        /**
         * 遍历 holder中绑定的所有点击事件
         */
        holder.getView(next).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The listener is looked up at tap time, so one set after binding still receives taps.
            // The reported position comes from getLayoutPosition at that moment.
            if(mListener!=null){
              mListener.onCommonClick(holder.getLayoutPosition());
            }
          }
        });
      }
    }
  }

  public abstract void convert(ViewHolder holder, T t);


  @Override
  public int getItemCount() {
    // mDatas must not be null; the constructor stores it without any check.
    return mDatas.size();
  }

  public interface CommonClickListener{
    void onCommonClick(int position);
  }

  public void addCommonClickListener(CommonClickListener listener){
    mListener = listener;
  }
}
