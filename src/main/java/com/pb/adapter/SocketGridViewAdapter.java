/*
 * Shows one tappable text item per socket map and, on a tap, asks the server to link that socket
 * to the environment device. The tap builds a URL from environmentDeviceId, urlFlag and the socket
 * id kept on the view's tag, shows a spinning progress dialog and POSTs the URL. The reply goes to
 * JsonAnalyle together with the handler; the dialog is then closed and the outcome is passed to
 * the host activity when it is a DeviceActivityBase. One dialog and one animation are shared by
 * every tap, and context must be an Activity because the tap casts it.
 */
package com.pb.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pb.helper.ProgressDialogHelper;
import com.pb.itisforlife.DeviceActivityBase;
import com.pb.itisforlife.R;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;

import java.util.List;
import java.util.Map;

public class SocketGridViewAdapter extends BaseAdapter {
	private List<Map<String, Object>> socketList;
	private Context context;
	private String environmentDeviceId;
	private String urlFlag;
	private Dialog dialog;
	private AnimationDrawable animationDrawable;
	private HttpUtils httpUtils = new HttpUtils();
	private Handler handler;
	public SocketGridViewAdapter(List<Map<String, Object>> socketList,
			Context context, String environmentDeviceId,String urlFlag,Handler handler) {
		super();
		this.socketList = socketList;
		this.context = context;
		this.environmentDeviceId = environmentDeviceId;
		this.urlFlag = urlFlag;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// socketList must be non-null; each map is read for String values under "name" and
		// "devid".
		return socketList.size();
	}

	@Override
	public Object getItem(int position) {

		// No item object is exposed; getView reads each map by position itself.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.socket_bind_textview, parent, false);
			holder.socketText = (TextView) convertView
					.findViewById(R.id.socket_bind_textview_item);
		} else {
			// The holder is kept under a keyed tag, so it does not clash with the plain tag that
			// carries the devid.
			holder = (ViewHolder) convertView.getTag(R.id.scoket_text_tag);
		}
		holder.socketText.setText((String)socketList.get(position).get("name"));
		// The socket id rides on the view's tag, so the listener sends the id of the row bound
		// most recently, even after the view is recycled for another position.
		holder.socketText.setTag((String)socketList.get(position).get("devid"));
		// A fresh listener is set on every bind and replaces the one left by the view's previous
		// row.
		holder.socketText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link URL combines the environment device, the flag given at construction and
				// the tapped socket's id.
				String url = Constants.socketLinkage(environmentDeviceId,urlFlag,(String)v.getTag());
				// One dialog and animation are built on the first click and reused afterwards.
				// animationDrawable is only set here, so it is non-null whenever dialog is.
				if(dialog == null)
				{
					dialog = ProgressDialogHelper.craeteDialog(context);
					dialog.show();
					dialog.setContentView(R.layout.rotate_image_view);
					animationDrawable = ProgressDialogHelper.getAnimationDrawable(dialog);
				}
				else
				{
					dialog.show();
				}
				// The animation is started on every tap because the request callbacks stop it each
				// time a reply or failure arrives.
				animationDrawable.start();
				// The window exists only once the dialog has been shown, so its size is set to
				// wrap the content after show().
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
		        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; 	
		        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		        dialog.getWindow().setAttributes(lp);				
				// Throws ClassCastException when the adapter was built with a Context that is not
				// an Activity.
				getStartBindedSocketCode(url,(Activity)context);
			}
		});
		
		convertView.setTag(R.id.scoket_text_tag, holder);
		return convertView;
	}
	
	
	/**
	 * Sends a POST with no body; both callbacks close the shared dialog, and only onSuccess
	 * reports an outcome to the activity.
	 */
	private void getStartBindedSocketCode(String url,final Activity activity)
	{
		
		httpUtils.send(HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
				if(dialog != null)
				{
					dialog.dismiss();
					animationDrawable.stop();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The parser's boolean is the only thing that decides whether the activity is told
				// the link succeeded or failed.
				boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,context,null,handler);
				Log.i("123", "绑定返回的结果"+responseInfo.result);
				if(dialog != null)
				{
					dialog.dismiss();
					animationDrawable.stop();
				}
				// Hosts that are not a DeviceActivityBase get no outcome; only the dialog is
				// closed.
				if(flag)
				{
					if(activity instanceof DeviceActivityBase)
					{
						((DeviceActivityBase)activity).setBinderDeviceOutcome(true);					
					}
				}
				else
				{
					if(activity instanceof DeviceActivityBase)
					{
						((DeviceActivityBase)activity).setBinderDeviceOutcome(false);					
					}										
				}
			}
		});
		
	}
	
	

	/**
	 * Replaces the whole list and redraws the grid, so later taps use the new socket ids.
	 */
	public void setSocketList(List<Map<String, Object>> socketList) {
		this.socketList = socketList;
		notifyDataSetChanged();
	}



	private class ViewHolder {
		TextView socketText;
	}
}
