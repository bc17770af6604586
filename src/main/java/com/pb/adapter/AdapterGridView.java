/*
 * Fills a grid with one cell per item map, each cell showing an icon and a label. The icon comes
 * from switchDtypes, which uses the item's integer type and its state string. When
 * eDetilMyselfOrOther is true, the last cell is hidden and given zero size. getView inflates a new
 * view on every call and never reuses convertView.
 */
package com.pb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.landetro.myequipment.util.LogUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AdapterGridView extends BaseAdapter implements Serializable{
	public List<Map<String, Object>> items;
	private Context context;
	/**
	 * Overwritten on every getView call, so it only ever holds the most recently drawn item.
	 */
	private Map<String, Object> map;
	private LayoutInflater mInflater;
	private Boolean eDetilMyselfOrOther;
	
	public AdapterGridView(List<Map<String, Object>> items ,Context context,Boolean eDetilMyselfOrOther){
		super(); 
		this.items = items;
		this.context = context;
		mInflater=LayoutInflater.from(context);
		this.eDetilMyselfOrOther=eDetilMyselfOrOther;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View view = mInflater.inflate(R.layout.equipment_item, null);
		 ImageView image_item = (ImageView) view.findViewById(R.id.image_item);
		 TextView text_item = (TextView) view.findViewById(R.id.text_item);
		 map = items.get(position);
		 // The cast unboxes the value, so "imageItem" must hold a non-null Integer or the call
		 // throws.
		 int dtypes = (Integer) map.get("imageItem");
		 Object textItem = map.get("textItem");
		 String dState = (String) map.get("infoItemState");
		 String s = (String) map.get("infoItem");   //no use
		image_item.setImageResource(switchDtypes(dtypes, dState));  //设置图片
		 text_item.setText((String)textItem);
		 LogUtil.e("ji结果是", eDetilMyselfOrOther+"hhhhhhhhhhh");
		 // Unboxing a null eDetilMyselfOrOther would throw here.
		 if(eDetilMyselfOrOther){
			 if(position == items.size()-1){
				 view.setVisibility(View.GONE);
				 // Zero-by-zero layout params stop the hidden last cell from taking space in the
				 // grid.
				 AbsListView.LayoutParams param = new AbsListView.LayoutParams(0,0);
				 view.setLayoutParams(param);
			 }else{
				 view.setVisibility(View.VISIBLE);
			 }
		 }
		
		 return view;
	}
	
	/**
	 * A state of "1" picks the plain icon set; any other state, null included, picks the "out"
	 * set. A type other than 2, 3, 4 or 7 keeps the default icon. Example: type 3 with state "0"
	 * gives hongwaizhuanfaqiout.
	 */
	private int switchDtypes(int dtypes, String dState) {
		int imageRes = R.drawable.more;
		if("1".equals(dState)){
			switch (dtypes) {
			case 2:
				imageRes = R.drawable.huanjingtanceqi;
				break;
			case 3:
				imageRes = R.drawable.hongwaizhuanfaqi;
				break;
			case 4:
				imageRes = R.drawable.zhinengchazuo;
				break;
			case 7:
				imageRes = R.drawable.shiduganyingqi;
				break;
			default:
				break;
			}
		}else{
			switch (dtypes) {
			case 2:
				imageRes = R.drawable.huanjingtanceqiout;
				break;
			case 3:
				imageRes = R.drawable.hongwaizhuanfaqiout;
				break;
			case 4:
				imageRes = R.drawable.zhinengchazuoout;
				break;
			case 7:
				imageRes = R.drawable.shiduganyingqiout;
				break;
			default:
				break;
			}
		}
		return imageRes;
	}

}
