/*
 * Puts two fragments into the base class's pager: position 0 is a WedDeviceFragment and position 1
 * a WedDeviceSocketFragment, both given the getBundle arguments. Linkage results are routed to
 * whichever fragment sits at the reported position. Unlinking is sent only from page 1, as a POST
 * whose reply resets the linkage image and reports through handleRelieveLinkAgeOutCome. The
 * linkage image shows level 1 when the fragment on the page reports a binding, and level 0
 * otherwise.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.fragment.WedDeviceFragment;
import com.pb.fragment.WedDeviceSocketFragment;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;

/**
 * 门窗报警主页面
 */
public class WedDeviceActivity extends DeviceActivityBase {

	private WedDeviceFragment wedFragment;
	private WedDeviceSocketFragment wedSocketFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		App.getInstance().getAllActivity().add(this);
	}

	@Override
	protected void handleLinkAgeClick() {
		super.handleLinkAgeClick();

		viewPager.getCurrentItem();

	}

	protected void initFragment() {
		super.initFragment();
		
		// The order of adding fixes the positions the pos checks rely on: 0 for wedFragment, 1 for
		// wedSocketFragment.
		wedFragment = new WedDeviceFragment();
		wedFragment.setArguments(getBundle());
		wedSocketFragment=new WedDeviceSocketFragment();
		wedSocketFragment.setArguments(getBundle());

		fragmentList.add(wedFragment);
		fragmentList.add(wedSocketFragment);


	}
	
	protected void handleRelieveLinkAgeClick() {
	
		super.handleRelieveLinkAgeClick();

		// The condition reduces to the current page being 1; on page 0 only the base class
		// handling runs.
		if (viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() == 1) {
			showRelieveLinkageProgressDialog();

			// Builds the unlink URL from the base class's environmentDeviceId and whereFrom with
			// "0"; pos 1 ties the reply to the socket fragment.
			String url = Constants.getDlelteDeviceLinkage(
					environmentDeviceId, whereFrom, "0");
			getDeleteDeviceCode(url, this,1);

		}

	}
	
	//处理绑定结果
	protected void handleLinkAgeOutCome(boolean flag,int pos){

		super.handleLinkAgeOutCome(flag,pos);

		// pos values other than 0 and 1 are ignored.
		if(pos==0){

			if(flag){

				wedFragment.setBinderDeviceOutcome(true);
			}else{
				wedFragment.setBinderDeviceOutcome(false);
			}
			
		}else if(pos==1){

			if(flag){

				wedSocketFragment.setBinderDeviceOutcome(true);
			}else{
				wedSocketFragment.setBinderDeviceOutcome(false);
			}
		}

	}
	protected void handleRelieveLinkAgeOutCome(int pos,boolean outCome){
		super.handleRelieveLinkAgeOutCome(pos,outCome);
		if(pos==0){
			
			if(outCome){
				
				wedFragment.setRelieveBindedOutCome(true);
			}else{
				wedFragment.setRelieveBindedOutCome(false);
			}
		}else if(pos==1){
			if(outCome){
				
				wedSocketFragment.setRelieveBindedOutCome(true);
			}else{
				wedSocketFragment.setRelieveBindedOutCome(false);
			}
		}
	
	}
	
	private void getDeleteDeviceCode(String url, final Activity activity,
			final int pos) {

		// Both outcomes re-enable the linkage image and close both unlink dialogs; a rejected
		// reply changes nothing else.
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT)
								.show();
						
						image_linkage.setClickable(true);
						dismissRelieveLinkageProgressDialog();
						dismissRelieveLinkageDialog();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						image_linkage.setClickable(true);
						dismissRelieveLinkageProgressDialog();
						dismissRelieveLinkageDialog();

						boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,
								WedDeviceActivity.this, null, handler);

							Log.i("===", "返回的是解除绑定的结果" + responseInfo.result);
					

						if (flag) {

							// Posted with runOnUiThread, which runs the block at once when already
							// on the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									image_linkage.setImageLevel(0);

									
								
									handleRelieveLinkAgeOutCome(pos, true);
								
								}

							});

						}

					}
				});

	}

	
	/**
	 * Level 1 marks a bound device and level 0 an unbound one; invalidate requests a redraw with
	 * the new level.
	 */
	protected void changeLinkageImageButtonBg(int pos) {
		
		if(pos==0){
			
			if (wedFragment.getBinded()) {

				image_linkage.setImageLevel(1);

			} else {

				image_linkage.setImageLevel(0);

			}
			
			
		}else if(pos==1){

			if (wedSocketFragment.getSocketBinded()) {

				image_linkage.setImageLevel(1);

			} else {

				image_linkage.setImageLevel(0);

			}

		}
		
		
		image_linkage.invalidate();
	}
	/**
	 * 从活动列表中移除当前活动
	 */
	@Override
	public void finish() {
		// super.finish runs before removal here; onDestroy removes the activity once more.
		super.finish();
		 App.getInstance().getAllActivity().remove(this);

	}

	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);

		super.onDestroy();
	}

}
