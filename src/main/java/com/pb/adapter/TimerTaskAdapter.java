/*
 * Shows timer-task rows, each with an on/off switch image and a container of child views; each row
 * map keeps its tasks as a LinkedList of TimerTaskData under "list". Switch state lives in
 * switchMap, keyed by the row position as a string, and getView restores it each time a row is
 * bound, because views are recycled. Tapping a container child shows a toast with that child's
 * index. The private helpers add or remove rows and the tasks inside a row's list.
 */
package com.pb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.itisforlife.R;
import com.landetro.myequipment.bean.TimerTaskData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TimerTaskAdapter extends BaseAdapter
{

	private List<Map<String, Object>> dataList;
	private Context context;
	/**
	 * A key that is present means the switch is on; the stored value is always true, and removing
	 * the key turns the switch off.
	 */
	private HashMap<String, Boolean> switchMap;

	public TimerTaskAdapter(List<Map<String, Object>> dataList,
			Activity activity)
	{
		this.dataList = dataList;
		this.context = activity;
		switchMap = new HashMap<String, Boolean>();
	}

	@Override
	public int getCount()
	{
		if(dataList == null || dataList.size() == 0)
		{
			// With no data, three rows are still drawn; getView does not read dataList, so these
			// rows come from the layout alone.
			return 3;
		}
		return dataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.time_task_listview_item, parent, false);
			holder.position = position;
			holder.textview_count = (TextView) convertView
					.findViewById(R.id.timer_task_text_index);
			holder.linear_item_container = (LinearLayout) convertView
					.findViewById(R.id.timer_task_linear_data);
			holder.image_switch = (ImageView) convertView
					.findViewById(R.id.timer_task_image_switch);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled views keep whatever selection the previous row left, so the state is set again
		// from switchMap for this position.
		if (switchMap.containsKey(position + ""))
		{
			holder.image_switch.setSelected(true);
		}
		else
		{
			holder.image_switch.setSelected(false);
		}
		// 建立开关状态
		holder.image_switch.setClickable(true);
		// The listener captures this bind's final position, so a tap on row 4 flips the view and
		// adds or removes the key "4".
		holder.image_switch.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (v.isSelected())
				{
					v.setSelected(false);
					if (switchMap.containsKey(position + ""))
					{
						switchMap.remove(position + "");
					}
				}
				else
				{
					v.setSelected(true);
					switchMap.put(position + "", true);
				}
			}
		});
		// 建立循环体上下文内子View与数据的联系
		int count = holder.linear_item_container.getChildCount();
		// Each child is tagged with its index, so tapping the third child shows a toast reading
		// "2".
		for (int i = 0; i < count; i++)
		{
			View view = holder.linear_item_container.getChildAt(i);
			view.setClickable(true);
			view.setTag(i);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Toast.makeText(context, v.getTag() + "", Toast.LENGTH_SHORT).show();
				}
			});
		}

		return convertView;
	}

	/**
	 * 在定时列表内删除某个数据
	 */
	private boolean deleteData(TimerTaskData data, int position)
	{
		boolean flag = false;
		// Removes only the first task whose time equals data.time and returns true; it returns
		// false when none match. The row's "list" value must be a LinkedList.
		LinkedList<TimerTaskData> temList = (LinkedList<TimerTaskData>) dataList
				.get(position).get("list");
		for (int i = 0; i < temList.size(); i++)
		{
			TimerTaskData temData = temList.get(i);
			// 以时间作为标示，删除符合条件的元素
			if (temData.time.equals(data.time))
			{
				temList.remove(i);
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 删除集合中的某项
	 */
	private void deleteListItem(int position)
	{
		// Rows after position move down by one; switchMap is keyed by position and is left
		// unchanged.
		dataList.remove(position);
	}

	/**
	 * 返回集合中定时任务的数据
	 */
	private LinkedList<TimerTaskData> getDataList(int position)
	{
		// Returns the list held in the row map itself, so changes made by the caller change the
		// row's data.
		LinkedList<TimerTaskData> temList = (LinkedList<TimerTaskData>) dataList
				.get(position).get("list");
		return temList;
	}

	private void addListItem(Map<String, Object> itemMap)
	{
		dataList.add(itemMap);
	}

	private void addData(int position, TimerTaskData data)
	{
		// Appends the task to the end of that row's list, without checking whether the time is
		// already there.
		LinkedList<TimerTaskData> temList = (LinkedList<TimerTaskData>) dataList
				.get(position).get("list");
		temList.add(data);
	}

	private class ViewHolder
	{
		private int position;
		public TextView textview_count;
		public LinearLayout linear_item_container;
		public ImageView image_switch;
	}

}
