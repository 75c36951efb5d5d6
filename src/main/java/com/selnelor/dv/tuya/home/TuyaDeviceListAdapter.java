/*
 * Turns a list of string maps into rows that show an image loaded by Glide from a URL, along with
 * a name. Each map supplies the keys tuya_device_list_item_image and tuya_device_list_item_name.
 */
package com.selnelor.dv.tuya.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callario.xtugo.R;

import java.util.List;
import java.util.Map;

public class TuyaDeviceListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied: the presenter clears and refills this same list and then
     * calls notifyDataSetChanged.
     */
    private List<Map<String, String>> data;

    public TuyaDeviceListAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow row order and change when the list is
        // reloaded in a different order.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DeviceListViewHolder holder;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.layout_tuya_device_list_item,null);
            holder = new DeviceListViewHolder();
            // A recycled row keeps its holder in the tag, so only a new row creates one.
            view.setTag(holder);
        }else{
            holder = (DeviceListViewHolder) view.getTag();
        }

        Glide.with(context).load(data.get(position).get("tuya_device_list_item_image")).into(holder.getTuya_device_list_item_image(view));
        holder.getTuya_device_list_item_name(view).setText(data.get(position).get("tuya_device_list_item_name"));
        return view;
    }

    /**
     * Caches no views; each getter calls findViewById on the row passed in.
     */
    class DeviceListViewHolder{
        public ImageView getTuya_device_list_item_image(View view) {
            return view.findViewById(R.id.tuya_device_list_item_image);
        }

        public TextView getTuya_device_list_item_name(View view) {
            return view.findViewById(R.id.tuya_device_list_item_name);
        }
    }
}
