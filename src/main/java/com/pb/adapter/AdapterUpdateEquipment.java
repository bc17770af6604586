/*
 * Shows one row of list_update_equipment_item per UpdateEquipment entry, filling the name,
 * software, hardware and getZigbber_ver texts straight from the entry's getters.
 */
package com.pb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.landetro.myequipment.bean.UpdateEquipmentsInfo;

import java.util.List;

public class AdapterUpdateEquipment extends BaseAdapter {

	/**
	 * The list is kept by reference, so getCount and getView always read its current contents.
	 */
	private List<UpdateEquipmentsInfo.UpdateEquipment> updateEquipmentList;
	private Context context;
	public AdapterUpdateEquipment(List<UpdateEquipmentsInfo.UpdateEquipment> updateEquipmentList, Context context) {
		this.updateEquipmentList = updateEquipmentList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return updateEquipmentList.size();
	}

	@Override
	public Object getItem(int position) {
		return updateEquipmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpdateEquipmentsInfo.UpdateEquipment updateEquipment = updateEquipmentList.get(position);
		// A new row is inflated on every call and convertView is ignored, so each text is set
		// afresh and no holder is needed.
		View view = View.inflate(context, R.layout.list_update_equipment_item, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_soft = (TextView) view.findViewById(R.id.tv_soft);
		TextView tv_hard = (TextView) view.findViewById(R.id.tv_hard);
		TextView tv_zig = (TextView) view.findViewById(R.id.tv_zig);
		
		//设置名称
		tv_name.setText(updateEquipment.getDev_type());
		//设置软件版本号
		tv_soft.setText(updateEquipment.getSoft_ver());
		// Hardware version and the getZigbber_ver value are shown as returned, with no formatting.
		tv_hard.setText(updateEquipment.getHard_ver());
		tv_zig.setText(updateEquipment.getZigbber_ver());
		return view;
	}

}
