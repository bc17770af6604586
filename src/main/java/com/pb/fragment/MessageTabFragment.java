/*
 * Shows two message lists, warnings and control messages, as the two pages of a ViewPager, each an
 * XListView filled from server POST requests sent with HttpUtils. Loading starts when the
 * connectivity receiver registered in onActivityCreated sees an available network and calls
 * initData. initData shows a loading dialog and fetches the first warning page; only a successful
 * result chains into the first control page, whose callbacks close the dialog. Pull-to-refresh and
 * load-more run after a three-second delay, either refetching page 0 or appending the next 20 rows
 * after the last loaded id. Scroll listeners copy the top row's date into a header that shows only
 * when a list is scrolled off its first row.
 */
package com.pb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pb.adapter.AdapterControl;
import com.pb.adapter.AdapterMessagesViewPager;
import com.pb.adapter.AdapterWaring;
import com.pb.itisforlife.HomePageActivity;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.bean.ControlResult;
import com.landetro.myequipment.bean.ControlResult.ControlMessages;
import com.landetro.myequipment.bean.WarningResult;
import com.landetro.myequipment.bean.WarningResult.WarningMessages;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;
import com.landetro.myequipment.util.NetworkUtil;
import com.landetro.myequipment.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageTabFragment extends Fragment {

	private TextView tv_warning_message;
	private TextView tv_control_message;
	private TextView tv_warning_date;
	private TextView tv_control_date;
	private ViewPager message_viewpager;
	private View warningInflate;
	/**
	 * Pages of the ViewPager in adapter order: the warning page at index 0 and the control page at
	 * index 1, matching onPageSelected and the tab clicks.
	 */
	private List<View> lists = new ArrayList<View>();
	private XListView xListView_warning_message;
	private XListView xListView_control_message;
	private View controlInflate;
	private HttpUtils httpUtils;
	/**
	 * Host activity, cast in onAttach; it receives the groupid of a tapped warning.
	 */
	private OnSelectWarningMessage onSelectWarningMessage;
	/**
	 * userId keys the warning query and userName keys the control query.
	 */
	private String userId;
	private String userName;
	private Context context;
	/**
	 * Replaced by a new list on each first-page load and appended to by load-more; item clicks
	 * index into it.
	 */
	private List<WarningMessages> listWarning = new ArrayList<WarningMessages>();
	/**
	 * Registered in onActivityCreated and unregistered in onDestroy.
	 */
	IntentFilter intentFilter = null;
	NetworkChangeReceiver changeReceiver = null;
	/**
	 * Warning paging cursor: sendId is the id of the last loaded row ("" for the first page),
	 * loadOrRefresh is "0" for a first page and "1" for more, showColum is the page size 20, and
	 * showPage is reset to 0 and increased by each load-more, so after two load-mores it is 2.
	 */
	private String sendId;
	private String loadOrRefresh;
	private int showColum;
	private int showPage;
	private AdapterWaring adapterWaring;
	private NetworkUtil networkUtil;
	/**
	 * Control paging cursor, kept exactly like the warning fields above but sent to the control
	 * query.
	 */
	private String sendIdCon;
	private String loadOrRefreshCon;
	private int showColumCon;
	private int showPageCon;
	private List<ControlMessages> listControl = new ArrayList<ControlMessages>();
	private AdapterControl adapterControl;
	/**
	 * True while page 0 is selected; the control scroll listener reads it to keep the unselected
	 * page's date header hidden.
	 */
	private boolean isShowWarning = true;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the fragment. Each message builds a fresh adapter over the current listWarning, which
	 * getFirstWarning has just replaced, and load-more is turned off when that list is empty.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapterWaring = new AdapterWaring(context, listWarning);
			xListView_warning_message.setAdapter(adapterWaring);
			if (listWarning.size() <= 0) {
				xListView_warning_message.setPullLoadEnable(false); // 设置不许执行加载更多
			} else {
				xListView_warning_message.setPullLoadEnable(true); // 设置可以执行加载更多
			}
		};
	};
	/**
	 * Same role as handler, for listControl and the control list after getFirstControl succeeds.
	 */
	private Handler cHandler = new Handler() {
		public void handleMessage(Message msg) {
			adapterControl = new AdapterControl(context, listControl);
			xListView_control_message.setAdapter(adapterControl);
			if (listControl.size() <= 0) {
				xListView_control_message.setPullLoadEnable(false); // 设置不许执行加载更多
			} else {
				xListView_control_message.setPullLoadEnable(true); // 设置可以执行加载更多
			}
		};
	};
	private HomePageActivity homePageActivity;
	/**
	 * Created in showLoadingDialog; the callbacks that end the first-load chain dismiss it and
	 * stop its animation.
	 */
	private AlertDialog dialogLoading;
	private AnimationDrawable animationDrawable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.fragment_message_notice, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_warning_message = (TextView) view.findViewById(R.id.tv_warning_message);
		tv_control_message = (TextView) view.findViewById(R.id.tv_control_message);
		tv_warning_date = (TextView) view.findViewById(R.id.tv_warning_date);
		tv_control_date = (TextView) view.findViewById(R.id.tv_control_date);
		message_viewpager = (ViewPager) view.findViewById(R.id.message_vierpager);
		// The page views get no parent here; the ViewPager adapter attaches them, and the two
		// XListViews live inside them rather than in the fragment layout.
		warningInflate = getActivity().getLayoutInflater().inflate(R.layout.viewpager_warning_messages_item, null);
		controlInflate = getActivity().getLayoutInflater().inflate(R.layout.viewpager_control_messages_item, null);
		xListView_warning_message = (XListView) warningInflate.findViewById(R.id.xListView_warning_message);
		xListView_control_message = (XListView) controlInflate.findViewById(R.id.xListView_control_message);
		xListView_warning_message.setPullRefreshEnable(true);// 设置可以下拉
		xListView_control_message.setPullRefreshEnable(true);
		// Load-more starts enabled; the handlers switch it off when a first page comes back empty.
		xListView_warning_message.setPullLoadEnable(true);// 设置可以上拉加载
		xListView_control_message.setPullLoadEnable(true);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// httpUtils and networkUtil must exist before any load runs; loads start only from the
		// receiver or refreshWarningPage.
		httpUtils = new HttpUtils();
		// 定义一个意图过滤器
		intentFilter = new IntentFilter();
		// 添加要过滤的网络监听常量
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// 实例化广播接收者对象
		changeReceiver = new NetworkChangeReceiver();
		// 注册广播接收者
		getActivity().registerReceiver(changeReceiver, intentFilter);
		networkUtil = new NetworkUtil();
		// The add order fixes the page indices used by setCurrentItem and onPageSelected.
		lists.add(warningInflate);
		lists.add(controlInflate);
		AdapterMessagesViewPager adapter = new AdapterMessagesViewPager(lists);
		message_viewpager.setAdapter(adapter);
		message_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			// Colours the selected tab label with the highlight colour and the other opaque black,
			// and shows only the selected page's date header.
			public void onPageSelected(int arg0) {// 页卡选中监听 arg0当前选中的位置
				if (arg0 == 0) { // 当0位置的时候
					tv_warning_message.setTextColor(0xfff56c6c);
					tv_control_message.setTextColor(0xff000000);
					tv_warning_date.setVisibility(View.VISIBLE);
					tv_control_date.setVisibility(View.GONE);
					isShowWarning = true;
					int firstVisiblePosition = xListView_warning_message.getFirstVisiblePosition(); // 这个方法是根据你滚动条何时改变而动态获取的
					LogUtil.e("执行了", "++++++++++++");
					// While the selected list sits at its first row the header stays hidden, the
					// same rule the scroll listeners apply.
					if (firstVisiblePosition == 0) {
						LogUtil.e("执行了", "不显示++++++++++++");
						tv_warning_date.setVisibility(View.GONE);
					}
				} else {// 1
					isShowWarning = false;
					tv_warning_message.setTextColor(0xff000000);
					tv_control_message.setTextColor(0xfff56c6c);
					tv_warning_date.setVisibility(View.GONE);
					tv_control_date.setVisibility(View.VISIBLE);

					int firstVisiblePosition = xListView_control_message.getFirstVisiblePosition(); // 这个方法是根据你滚动条何时改变而动态获取的
					LogUtil.e("执行了", "++++++++++++");
					if (firstVisiblePosition == 0) {
						LogUtil.e("执行了", "不显示++++++++++++");
						tv_control_date.setVisibility(View.GONE);
					}
				}
				LogUtil.e("onPageSelected", arg0 + "arg0");
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {// arg0 视图viewpage
															// 的状态
			}
		});

	}

	/**
	 * Runs on every broadcast that reports an available network, so each one reinstalls the
	 * listeners and starts a new first load with a loading dialog.
	 */
	private void initData() {
		try {
			context = getActivity();
			homePageActivity = (HomePageActivity) getActivity();
		} catch (Exception e) {

		}
		// 获得登录的人的真实id
		userId = App.getInstance().getUserId_2();
		// ====================================控制消息需要的东西
		userName = App.getInstance().getAccount();
		// The dialog is shown before the first request; the failure paths in getFirstWarning or
		// the end of getFirstControl dismiss it.
		showLoadingDialog();
		// Only the warning page is requested here; the control page follows from getFirstWarning's
		// success branch.
		getFirstWarning();
		tv_warning_message.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {//
				message_viewpager.setCurrentItem(0); // 滑动页卡
			}
		});
		tv_control_message.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				message_viewpager.setCurrentItem(1); // 滑动页卡
			}
		});

		// 添加上下拉的事件
		xListView_warning_message.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				// The reload runs three seconds after the pull. The current adapter is reattached
				// at once, and the handler swaps in a new one when the response arrives.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (networkUtil.isConnected(context)) { // 如果有网络了
							getFirstWarning();
							xListView_warning_message.setAdapter(adapterWaring);
							// Stops the refresh animation right after the request is sent, not
							// when it returns.
							stopRefreshOrLoadWarning();
						} else { // 如果网络有问题
							Toast.makeText(context, "刷新失败,请检查网络", Toast.LENGTH_SHORT).show();
							stopRefreshOrLoadWarning();
						}
					}
				}, 3000);
			}

			public void onLoadMore() {
				// 加载更多
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (networkUtil.isConnected(context)) {
							getMoreLoadWarning();
							stopRefreshOrLoadWarning();
						} else {
							Toast.makeText(context, "加载失败,请检查网络", Toast.LENGTH_SHORT).show();
							stopRefreshOrLoadWarning();
						}

					}
				}, 3000);
			}
		});
		// 控制的上下拉
		xListView_control_message.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				// Control refresh and load-more mirror the warning listener, posted on cHandler
				// instead.
				cHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (networkUtil.isConnected(context)) {
							getFirstControl();
							xListView_control_message.setAdapter(adapterControl);
							stopRefreshOrLoadControl();
						} else {
							Toast.makeText(context, "刷新失败,请检查网络", Toast.LENGTH_SHORT).show();
							stopRefreshOrLoadControl();
						}
					}
				}, 3000);
			}

			public void onLoadMore() {
				cHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (networkUtil.isConnected(context)) {
							getMoreLoadControl();
							stopRefreshOrLoadControl();
						} else {
							Toast.makeText(context, "加载失败,请检查网络", Toast.LENGTH_SHORT).show();
							stopRefreshOrLoadControl();
						}
					}
				}, 3000);
			}
		});
		xListView_warning_message.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The message is taken from listWarning by the row id the list reports. Messages
				// whose flag is "0" are not forwarded; any other flag passes the groupid to the
				// host.
				WarningMessages warningMessages = listWarning.get((int) id);
				if (!"0".equals(warningMessages.getFlag())) {
					onSelectWarningMessage.onSelectedWarningMessage(warningMessages.getGroupid());
				}
			}

		});
		xListView_warning_message.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当滚动的状态切换的时候执行一次
				LogUtil.e("滚动装太", "只是" + scrollState);

			}

			// Hides the floating date while the list is at its first row and shows it otherwise.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				LogUtil.e("firstVisibleItem", firstVisibleItem + "-----------");
				LogUtil.e("getFirstVisiblePosition()", +xListView_warning_message.getFirstVisiblePosition() + "=========");
				int firstVisiblePosition = xListView_warning_message.getFirstVisiblePosition(); // 这个方法是根据你滚动条何时改变而动态获取的
				LogUtil.e("执行了", "++++++++++++");
				if (firstVisiblePosition == 0) {
					LogUtil.e("执行了", "不显示++++++++++++");
					tv_warning_date.setVisibility(View.GONE);
				} else {
					LogUtil.e("执行了", "显示++++++++++++");
					tv_warning_date.setVisibility(View.VISIBLE);
				}
				// The header is updated only when the list has data and the reported first item
				// matches the list's own first visible position.
				if (listWarning.size() > 0 && xListView_warning_message.getFirstVisiblePosition() == firstVisibleItem) {
					// 取列表中的时间显示到顶部的时间文本
					TextView rowDate = (TextView) view.findViewById(R.id.tv_warning_date);
					// 如果拿到的时间不是空的时候,就去赋值
					if (!TextUtils.isEmpty(rowDate.getText())) {
						tv_warning_date.setText(rowDate.getText());
					}

				}
			}
		});
		xListView_control_message.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Same header logic as the warning list, except that an empty row date is copied as
			// well.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 根据是否在第一条设置时间文本是否显示
				int firstVisiblePosition = xListView_control_message.getFirstVisiblePosition(); // 这个方法是根据你滚动条何时改变而动态获取的
				LogUtil.e("控制", "窒息nag99999999999");
				if (firstVisiblePosition == 0) {
					tv_control_date.setVisibility(View.GONE);
				} else {
					tv_control_date.setVisibility(View.VISIBLE);
				}
				if (listControl.size() > 0 && xListView_control_message.getFirstVisiblePosition() == firstVisibleItem) {
					TextView rowDate = (TextView) view.findViewById(R.id.tv_control_date);
					tv_control_date.setText(rowDate.getText());
				}
				// Whichever page is not selected, judged by isShowWarning, has its header forced
				// hidden, so only the current page shows a date.
				if (isShowWarning) {
					LogUtil.e("头是警告的", "头是警告的");
					tv_control_date.setVisibility(View.GONE);
				} else {
					LogUtil.e("头是操作的", "头是操作的");
					tv_warning_date.setVisibility(View.GONE);
				}

			}
		});

	}

	// 显示加载对话框
	private void showLoadingDialog() {
		// Builds the loading dialog with the dialog style; touches outside it do not cancel it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog); // 加载对话框
		dialogLoading = builder.create();
		dialogLoading.setCanceledOnTouchOutside(false);
		// 自定义风格的xml,包含imagview
		View dialogContentView = LayoutInflater.from(context).inflate(R.layout.rotate_image_view, null);
		ImageView imageView = (ImageView) dialogContentView.findViewById(R.id.dialog_rotate_drawable);
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		// The dialog is shown first and then given wrap-content size and the custom content view,
		// so the spinner layout takes the place of the AlertDialog's own.
		dialogLoading.show(); // 显示加载对话框
		// 设置对话框的大小
		WindowManager mWindowManager = dialogLoading.getWindow().getWindowManager();
		mWindowManager.getDefaultDisplay();
		WindowManager.LayoutParams attr = dialogLoading.getWindow().getAttributes();
		attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogLoading.getWindow().setAttributes(attr);
		dialogLoading.setContentView(dialogContentView);
		animationDrawable.start();
	}

	/**
	 * Resets the warning cursor to the first page: empty sendId, mode "0", 20 rows, page 0.
	 */
	private void getFirstWarning() {
		sendId = "";
		loadOrRefresh = "0";
		showColum = 20;
		showPage = 0;
		String searchWarningMessageUrl = Url.searchWarningMessage(userId, sendId, loadOrRefresh, showColum, showPage);
		LogUtil.e("告警的头20url", searchWarningMessageUrl);
		httpUtils.send(HttpMethod.POST, searchWarningMessageUrl, new RequestCallBack<String> () {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (dialogLoading.isShowing()) {
					dialogLoading.dismiss();
					animationDrawable.stop();
				}
				Toast.makeText(context, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body or "{}" counts as a server error, and the dialog is closed.
				if (!TextUtils.isEmpty(responseInfo.result) && !"{}".equals(responseInfo.result)) {
					WarningResult bean = JsonUtil.parseJsonToBean(responseInfo.result, WarningResult.class);
					String errcode = bean.getErrcode();
					// Only errcode "0" (success) and "-1" (busy) are handled; other codes do
					// nothing.
					switch (errcode) {
					case "0":
						// A new list object is assigned; the adapter still holds the old one until
						// the handler's message rebuilds it.
						listWarning = bean.getData();
						handler.sendEmptyMessage(0);
						// 告警加载成功后再加载控制消息
						homePageActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getFirstControl();
							}
						});
						break;
					case "-1":
						homePageActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialogLoading.isShowing()) {
									dialogLoading.dismiss();
									animationDrawable.stop();
								}
								Toast.makeText(homePageActivity, "系统繁忙", Toast.LENGTH_SHORT).show();
							}
						});
						break;
					}
				} else {
					homePageActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialogLoading.isShowing()) {
								dialogLoading.dismiss();
								animationDrawable.stop();
							}
							Toast.makeText(homePageActivity, "服务器错误,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	/**
	 * 加载更多告警
	 */
	private void getMoreLoadWarning() {

		// Load-more needs at least one row, because the last row's id is the cursor. With 20 rows
		// on page 0, it sends row 19's id with mode "1" and page 1.
		if (listWarning != null && listWarning.size() >= 1) { // 当集合里面有数据的时候
			WarningMessages warningMessages = listWarning.get(listWarning.size() - 1);
			String id = warningMessages.getId(); // 最后一个消息的id
			sendId = id;
			loadOrRefresh = "1";
			showColum = 20;
			++showPage;
			// 获取到用户id 调用相应接口
			String searchWarningMessageUrl = Url.searchWarningMessage(userId, sendId, loadOrRefresh, showColum, showPage);
			httpUtils.send(HttpMethod.POST, searchWarningMessageUrl, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(homePageActivity, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (!TextUtils.isEmpty(responseInfo.result) && !"{}".equals(responseInfo.result)) {
						WarningResult jsonToBean = JsonUtil.parseJsonToBean(responseInfo.result, WarningResult.class);
						String errcode = jsonToBean.getErrcode();
						switch (errcode) {
						case "0":// 请求成功
							final List<WarningMessages> moreLoadWarning = jsonToBean.getData();
							// Appending and notifying happen on the UI thread, and the adapter
							// sees the added rows because it shares listWarning.
							homePageActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									for (WarningMessages warningMessages : moreLoadWarning) {
										listWarning.add(warningMessages); // 更新集合
									}
									adapterWaring.notifyDataSetChanged(); // 通知更新
									stopRefreshOrLoadWarning(); // 停止更新和刷新动画
								}
							});
							break;
						case "-1":
							homePageActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "系统繁忙", Toast.LENGTH_SHORT).show();
									stopRefreshOrLoadWarning();
								}
							});
							break;
						}
					} else {
						homePageActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "服务器错误,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			});

		} else {
			// With no rows there is no cursor, so it only stops the animations and asks the user
			// to refresh first.
			stopRefreshOrLoadWarning(); // 停止更新和刷新动画
			Toast.makeText(context, "请先刷新", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Control load-more: same cursor steps as getMoreLoadWarning, using the last ControlMessages
	 * id and userName.
	 */
	private void getMoreLoadControl() {
		if (listControl != null && listControl.size() >= 1) {
			ControlMessages controlMessages = listControl.get(listControl.size() - 1);
			String id = controlMessages.getId(); // 最后一个消息的id
			sendIdCon = id;
			loadOrRefreshCon = "1";
			showColumCon = 20;
			++showPageCon;
			// 获取到用户id 调用相应接口
			String searchControlMessageUrl = Url.searchControlMessage(userName, sendIdCon, loadOrRefreshCon, showColumCon, showPageCon);
			httpUtils.send(HttpMethod.POST, searchControlMessageUrl, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(context, "连接网络失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (!TextUtils.isEmpty(responseInfo.result) && !"{}".equals(responseInfo.result)) {
						ControlResult bean = JsonUtil.parseJsonToBean(responseInfo.result, ControlResult.class);
						String errcode = bean.getErrcode();
						switch (errcode) {
						case "0":// 请求成功
							final List<ControlMessages> moreLoadControl = bean.getData();
							homePageActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Rows are appended to the list the adapter holds, then the
									// adapter is notified.
									for (ControlMessages controlMessages : moreLoadControl) {
										listControl.add(controlMessages);
									}
									adapterControl.notifyDataSetChanged();
									stopRefreshOrLoadControl(); // 停止更新和刷新动画
								}
							});

							break;
						case "-1":
							homePageActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "系统繁忙", Toast.LENGTH_SHORT).show();
									stopRefreshOrLoadControl(); // 停止更新和刷新动画
								}
							});
							break;
						}
					} else {
						homePageActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "服务器错误,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		} else {
			// An empty control list has no cursor; the animations stop and the user is asked to
			// refresh.
			stopRefreshOrLoadControl(); // 停止更新和刷新动画
			Toast.makeText(context, "请先刷新", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stops both the refresh and load-more animations whichever one ran, and stamps the header
	 * with the current time, with three spaces between date and time.
	 */
	private void stopRefreshOrLoadWarning() {
		xListView_warning_message.stopRefresh();// 让下拉刷新的动画消失
		xListView_warning_message.stopLoadMore();// 让上拉加载的动画消失
		// 下拉刷新的时候设置显示的最上面的日期
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new Date());
		xListView_warning_message.setRefreshTime(date);
	}

	/**
	 * Resets the control cursor to page 0 and queries by userName; this callback ends the
	 * first-load chain.
	 */
	private void getFirstControl() {
		sendIdCon = "";
		loadOrRefreshCon = "0";
		showColumCon = 20;
		showPageCon = 0;
		String searchControlMessageUrl = Url.searchControlMessage(userName, sendIdCon, loadOrRefreshCon, showColumCon, showPageCon);
		httpUtils.send(HttpMethod.POST, searchControlMessageUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (dialogLoading.isShowing()) {
					dialogLoading.dismiss();
					animationDrawable.stop();
				}
				Toast.makeText(context, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!TextUtils.isEmpty(responseInfo.result) && !"{}".equals(responseInfo.result)) {
					ControlResult jsonToBean = JsonUtil.parseJsonToBean(responseInfo.result, ControlResult.class);
					String errcode = jsonToBean.getErrcode();
					switch (errcode) {
					case "0":
						// Like the warning path, a new list is assigned and cHandler rebuilds the
						// adapter around it.
						listControl = jsonToBean.getData();
						cHandler.sendEmptyMessage(0);
						// Success closes the loading dialog here, since no further request
						// follows.
						if (dialogLoading.isShowing()) {
							dialogLoading.dismiss();
							animationDrawable.stop();
						}
						break;
					case "-1":
						homePageActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialogLoading.isShowing()) {
									dialogLoading.dismiss();
									animationDrawable.stop();
								}
								Toast.makeText(context, "系统繁忙", Toast.LENGTH_SHORT).show();
							}
						});
						break;
					}
				} else {
					homePageActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialogLoading.isShowing()) {
								dialogLoading.dismiss();
								animationDrawable.stop();
							}
							Toast.makeText(context, "服务器错误,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Control counterpart of stopRefreshOrLoadWarning, with the same timestamp format.
	 */
	private void stopRefreshOrLoadControl() {
		xListView_control_message.stopRefresh();
		xListView_control_message.stopLoadMore();
		// 下拉刷新的时候设置显示的最上面的日期
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new Date());
		xListView_control_message.setRefreshTime(date);
	}

	/**
	 * The host must implement this interface to receive the groupid of a tapped warning whose flag
	 * is not "0".
	 */
	public interface OnSelectWarningMessage {
		public void onSelectedWarningMessage(String groupid);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onSelectWarningMessage = (OnSelectWarningMessage) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播接收者
		getActivity().unregisterReceiver(changeReceiver);
	}

	/**
	 * 定义一个广播接收者，接收网络状态改变的广播
	 * 
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager systemService = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) { // 当有网络的时候
				initData();
			} else {
				Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 切换到告警页并延时刷新告警消息
	public void refreshWarningPage() {
		message_viewpager.setCurrentItem(0);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (networkUtil.isConnected(getActivity())) {
					getFirstWarning();
					xListView_warning_message.setAdapter(adapterWaring);
					stopRefreshOrLoadWarning();
				} else {
					Toast.makeText(getActivity(), "刷新失败,请检查网络", Toast.LENGTH_SHORT).show();
					stopRefreshOrLoadWarning();
				}
			}
		}, 3000);
	}
}
