/*
 * Shows one device reading (temperature, humidity, PM2.5 or VOC, chosen by whereFrom) as a
 * pannable line chart at one time granularity (timeType), with the live value and a back button
 * above it. onCreate reads the arguments or saved state, picks the title, label suffix and request
 * parameter, and prepares the loading dialog. onCreateView builds the page and sends the
 * first-page POST. Every successful page rebuilds the whole chart through createNewLineChart. A
 * pan event with orient 0 requests the next page, gated by ifCanLoadChartDate and ifHasMoreData.
 * Subclasses override getPointInsertTime for date labels and handleScale to forward scale changes.
 */
package com.pb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.chart.CategorySeries;
import com.ab.view.chart.ChartFactory;
import com.ab.view.chart.GraphicalView;
import com.ab.view.chart.OutPanLimitListener;
import com.ab.view.chart.PointStyle;
import com.ab.view.chart.ScaleListener;
import com.ab.view.chart.XYChart;
import com.ab.view.chart.XYMultipleSeriesDataset;
import com.ab.view.chart.XYMultipleSeriesRenderer;
import com.ab.view.chart.XYSeries;
import com.ab.view.chart.XYSeriesRenderer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;
import com.landetro.myequipment.bean.LineChartDate;

import java.util.LinkedList;
import java.util.List;

public class LineChartFragmentBase extends Fragment implements View.OnClickListener {
	// ---------------------参数区-----------------------------
	/**折线图的类型（pm ，voc ，hump ，temp）**/
	private int whereFrom;
	/**折线图所属设备id**/
	private String deviceId;
	/**时间类型：时，日，周...**/
	private int timeType;
	/**传递过来的设备当前数据**/
	private String currentDeviceData;
	/**标题**/
	protected String title;
	/**时间文字类型**/
	private String dateType;
	/**二次回调，刻度改变**/
	protected OnScaleListene scaleListener;
	//-----------------------UI模块-----------------------------
	/**折线图容器**/
	private LinearLayout lineChartContainer;
	/**数据等待动画**/
	private AnimationDrawable animationDrawable;
	/***
	 * 组件模块
	 * ***/
	private XYChart mChart;
	private ImageView image_back;
	private TextView text_whereFrom;
	protected TextView textview_current_data;
	/**
	 * Inflated once in onCreate and reused as the loading dialog's content each time a further
	 * page is requested.
	 */
	private View dialogContentView ;
	/**
	 * Loading dialog: shown by the pan-limit listener and dismissed by either callback of
	 * getLineChartMessageCode.
	 */
	protected AlertDialog dialog;
	private HttpUtils httpUtils;
	/**
	 * Created on the first pan after the data runs out, then kept and re-shown on later pans.
	 */
	private Dialog nomoreDialog;
	/**
	 * 逻辑核心
	 * ***/
	/**折线图开发需要的数据**/
	private List<LineChartDate>  lineChartDateList;
	/**
	 * Gate for further pages. It is cleared when a request starts or an empty page arrives, and
	 * set again after a failure, an error answer or a non-empty page.
	 */
	private boolean ifCanLoadChartDate=true;   //目前是否可以加载更多数据
	/**
	 * Cleared only by an empty further page. Together with a closed gate, it makes a pan show the
	 * no-more-data dialog instead of sending a request.
	 */
	private boolean ifHasMoreData = true;    //是否还有更多数据
	/**请求数据的时间类型参数**/
	private String lineChartDateParameter;
	private boolean ifCanFlushChartDate=true;
	
	/**
	 * Sent as the page number of the first request (1) and incremented after each successful page;
	 * further requests send "1" with the last record's id instead.
	 */
	private int nextPage = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//接值
		getArgument(savedInstanceState);
		//获取标题
		if(whereFrom==0){
			title="温度";
		}else if(whereFrom==1){
			title="湿度";
		}else if(whereFrom==2){
			title="PM2.5";
		}else if(whereFrom==3){
			title="VOC";
		}
		/**
		 * 时间参数
		 * ***/
		if(timeType==0){
			dateType="时";
			lineChartDateParameter="1";
		}else if(timeType==1){
			dateType="日";
			lineChartDateParameter="2";
		}else if(timeType==2){
			dateType="日";
			lineChartDateParameter="3";
		}else if(timeType==3){
			dateType="月";
			lineChartDateParameter="4";
		}
		//初始化等待数据
		lineChartDateList=new LinkedList<LineChartDate>();
		
		//加载dialog的数据
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity(), R.style.dialog);
		// The dialog gets its content view only when it is shown in the pan-limit listener.
		dialog=builder.create();
		LayoutInflater inflater= LayoutInflater.from(getActivity());
		dialogContentView=inflater.inflate(R.layout.rotate_image_view, null);
		ImageView dialogRotateDrawable=(ImageView) dialogContentView.findViewById(R.id.dialog_rotate_drawable);
		// The loading animation runs only while a further page is being fetched; both result
		// callbacks stop it when they dismiss the dialog.
		animationDrawable=(AnimationDrawable) dialogRotateDrawable.getDrawable();
		httpUtils=new HttpUtils();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//视图填充
		View view=inflater.inflate(R.layout.line_chart_fragment, container,false);
		//UI部分
		initView(view);
		// The request is sent after initView, so lineChartContainer exists when the response
		// builds the chart.
		netWork();
		return view;
	}
	private void initView(View view) {
		//设置背景 
		lineChartContainer=(LinearLayout) view.findViewById(R.id.line_chart_container);
		if(whereFrom==2){
			lineChartContainer.setBackgroundResource(R.drawable.pm_image);
		}else if(whereFrom==0){
			lineChartContainer.setBackgroundResource(R.drawable.tmp_image);
		}else if(whereFrom==1){
			lineChartContainer.setBackgroundResource(R.drawable.hum_image);
		}else if(whereFrom==3){
			lineChartContainer.setBackgroundResource(R.drawable.voc_image);
		}
		
		//调整高度
		final View v = view.findViewById(R.id.line_chart_pad);
		final int  height=App.getInstance().getStatusBarHeight(getActivity());
		ViewTreeObserver treeObserver=v.getViewTreeObserver();
		treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				v.setPadding(0, height, 0, 0);
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		
		//设置当前设备值
		textview_current_data=(TextView) view.findViewById(R.id.line_chart_text_current_data);
		
		// Relies on title and currentDeviceData already being set by onCreate.
		textview_current_data.setText(setCurrentDevoceData());
		
		text_whereFrom=(TextView) view.findViewById(R.id.linechart_whereFrom);
		text_whereFrom.setText(title);
		//设置图标
		image_back=(ImageView) view.findViewById(R.id.line_chart_image_back);
		image_back.setOnClickListener(this);
	}
		
	
	/**
	 * Walks dataList from last to first, the same order createNewLineChart plots in, so x position
	 * 1 is the list's last record. Each label is the lowest two digits of ana_time plus dateType.
	 * mChart.dateMap is keyed by the zero-based point index and stores the group text from
	 * getPointInsertTime.
	 */
	private void addXDisplayDate(List<LineChartDate> dataList,XYMultipleSeriesRenderer mRenderer ){
		int x=1;
		int i=0;
		LineChartDate linDateBefore=null;
		for(int k=dataList.size()-1;k>=0;k--){
			LineChartDate lineDate=dataList.get(k);
			// The first plotted point gets the full group text as a prefix. Example: 20150331
			// gives "2015.3.31.31" plus dateType.
			if(k==dataList.size()-1){
				String topLable=getPointInsertTime(lineDate.ana_time);
				String xLable=topLable+"."+lineDate.ana_time%100+dateType;
				mRenderer.addXTextLabel(x,xLable);
				mChart.dateMap.put(i+"", topLable);
			}else {
				if(k<dataList.size()-1){
					// A new group starts when ana_time/100 differs from the previous point.
					// Example: 20150331 followed by 20150401 gives the label "1" plus dateType and
					// dateMap "1" → "2015.4.1".
					if(linDateBefore.ana_time/100!=lineDate.ana_time/100){
						mRenderer.addXTextLabel(x, lineDate.ana_time%100+dateType);
						mChart.dateMap.put(i+"", getPointInsertTime(lineDate.ana_time));
					}else{
						mRenderer.addXTextLabel(x, lineDate.ana_time%100+dateType);
					}
				}
			}
			linDateBefore=lineDate;
			x++;
			i++;
		}
	}
	/**
	 * Splits an integer laid out as year*10000 + month*100 + day. Example: 20150331 gives
	 * "2015.3.31".
	 */
	protected String getPointInsertTime(int ana_time){
		int year=ana_time/10000;
		int month=ana_time/100%100;
		int day=ana_time%100;
		return year+"."+month+"."+day;
	}
	@Override
	public void onClick(View v) {
		// Only the back image is handled; it finishes the hosting activity.
		switch (v.getId()) {
		case R.id.line_chart_image_back:
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	/*
	 * 接值
	 */
	private void getArgument(Bundle savedInstanceState) {
		// Arguments are read on a fresh start; a recreated page reads what onSaveInstanceState
		// stored.
		if(savedInstanceState==null){
			whereFrom = getArguments().getInt("whereFrom");
			deviceId=getArguments().getString("deviceId");
			timeType=getArguments().getInt("timeType");
			currentDeviceData=getArguments().getString("data");
		}else{
			whereFrom = savedInstanceState.getInt("whereFrom");
			deviceId=savedInstanceState.getString("deviceId");
			timeType=savedInstanceState.getInt("timeType");
			currentDeviceData=savedInstanceState.getString("data");
		}
		
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones getArgument reads back on recreation.
		outState.putInt("whereFrom", whereFrom);
		outState.putString("deviceId", deviceId);
		outState.putInt("timeType", timeType);
		outState.putString("data", currentDeviceData);
	}
	/**
	 * 线程化的获取数据图表的方式
	 * ***/
	private void getLineChartMessageCode(String url,final Activity activity){
		
		// Further-page request. On success the new records are appended and the chart is rebuilt
		// from the whole accumulated list, not just the new page.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Stops the animation and reopens the gate, so the next pan retries the same
				// request.
				if(dialog.isShowing()){
					dialog.dismiss();
					animationDrawable.stop();
				}
				ifCanLoadChartDate=true;
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if(getActivity()==null){	//页面已关闭，不再建图
					return;
				}
				// The record list is parsed only when jsonAnalyse accepts the response.
				boolean flag=JsonAnalyle.jsonAnalyse(response.result, getActivity(), null,null);
				if(flag){
					List<LineChartDate>  dataList=JsonAnalyle.getLineChartDataSet(response.result, getActivity());
					Log.i("123","新加载的数据数目"+dataList.size());
					if(dataList.size() >=1){
						lineChartDateList.addAll(dataList);
						// The window starts at the new page's size and spans eight units, opening
						// near the join between new and old records. Example: 24 new records give
						// 24 to 31; ifFirst false skips the count-based fitting.
						createNewLineChart(dataList.size(),dataList.size()+7, lineChartDateList,0,
								lineChartDateList.size(),-20,40,false);
						ifCanLoadChartDate=true;
					}else if(dataList.size() ==0){
						// An empty page closes loading for good: both flags stay false, so later
						// pans show the no-more-data dialog.
						ifCanLoadChartDate=false;
						ifHasMoreData=false;
					}
					nextPage++;
				}else{
					// An error answer re-allows loading, like a network failure.
					ifCanLoadChartDate=true;
				}
				// The dialog is dismissed on every success path, including after an empty page or
				// an error answer.
				if(dialog.isShowing()){
					dialog.dismiss();
					animationDrawable.stop();
				}
			}
		});
	}
	/**
	 * 无数据 提示框
	 *** */
	private Dialog noMoreDataDialog(){
		// The dialog is shown first and only then given its background, content, and a centred
		// wrap-content size.
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity(), R.style.dialog);
		builder.setCancelable(true);
		Dialog dia=builder.create();
		dia.show();
		dia.getWindow().setBackgroundDrawableResource(R.drawable.linkage_dialog_bg);
		dia.setContentView(R.layout.nomoredata);
		WindowManager.LayoutParams lp =  dia.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity=Gravity.CENTER;
		dia.getWindow().setAttributes(lp);
		return dia;
	}
	/**首次加载数据的网络请求**/
	private void getLineChartMessageCode_First(String url,final Activity activity){
		
		// First-page request. A failure only toasts: no dialog is shown, and the gate stays open.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if(getActivity()==null){	//页面已关闭，不再建图
					return;
				}
				boolean flag=JsonAnalyle.jsonAnalyse(response.result, getActivity(), null,null);
				if(flag){
					List<LineChartDate> dataList=JsonAnalyle.getLineChartDataSet(response.result, getActivity());
					if(dataList.size() >=1 ){
						// Logging only; it does not change the data.
						if(whereFrom==1&&timeType==3){
							int s = dataList.size();
							for(int i = 0;i<s;i++){
								Log.i("123", "月的温度"+dataList.get(i).hum_val );
							}
						}
						// The first chart uses just this page, with ifFirst true so the window is
						// fitted to the record count. The page is stored in lineChartDateList
						// after the chart is built.
						createNewLineChart(1,24,dataList,0,
								dataList.size(),-20,40,true);
						nextPage++;
						/**把所有加到lineChartDateList中去**/
						lineChartDateList.addAll(dataList);
					}else if(dataList.size() ==0){
					}
				}
			}
		});
	}
	/**
	 *  获取网络数据
	 * ***/
	private void netWork(){
		// Sends nextPage (1 at this point) and an empty string where getMoreLineChartMessage sends
		// "1" and the last record's id.
		String fristPageUrl =Constants.getLineChartDateSet(deviceId, "1", "",  nextPage+"", "24", lineChartDateParameter);		
		getLineChartMessageCode_First(fristPageUrl, getActivity());
	}
	/**
	 * 刷新获取更多数据
	 * */
	private void getMoreLineChartMessage(){
		// Does nothing until the first page has been stored. The request is keyed on the last
		// stored record, which is the first point plotted.
		if(lineChartDateList.size()>0){
			getLineChartMessageCode(Constants.getLineChartDateSet(deviceId,
					"1", lineChartDateList.get(lineChartDateList.size()-1).id,
					"1", "24",lineChartDateParameter), getActivity());
		}
	}
	
	/**
	 * 大于原有集合lineChartDateList 第一个item的分析时间的数据添加到首位置
	 * 
	 * @param dataList
	 */
	private List<LineChartDate> addLineDateAtFront(List<LineChartDate> dataList) {
		// Scans dataList backwards and inserts at index 0 each record whose ana_time is larger
		// than the original head's. The inserted records end up in dataList order ahead of the old
		// head, and the same list object is returned.
		if(lineChartDateList.size()>0){
			LineChartDate currentData=lineChartDateList.get(0);
			for (int i = dataList.size()-1; i>=0; i--) {
				LineChartDate temData=dataList.get(i);
				if(currentData.ana_time<temData.ana_time){
					lineChartDateList.add(0, temData);
				}
			}
		}
		return lineChartDateList;
	}

	/**
	 * 生成折线图
	 * @param ifFirst 是否第一次调用   true(第一次调用) false(次数调用)
	 * */
  void createNewLineChart(int xAxisMin,int xAxisMax, List<LineChartDate> dataList,double minX,double maxX,double minY,double maxY,boolean ifFirst) {
       // Each call builds a fresh renderer, dataset and GraphicalView, then replaces the
       // container's content. Only the fragment's own fields carry over between charts.
       int mSeriescolors= 0xffff0000;
       int mPoints_color = 0xffff0000;
       XYMultipleSeriesRenderer temRender=new XYMultipleSeriesRenderer();
       XYSeriesRenderer r=new XYSeriesRenderer();
       r.setColor(mSeriescolors);
       r.setFillPoints(true);
       r.setPointStyle(PointStyle.CIRCLE);
       r.setLineWidth(2);
       r.setChartValuesTextSize(16);
       temRender.setPointSize(5);
       temRender.setLineStrokeWidth(4);
       temRender.addSeriesRenderer(r);
       temRender.setAxisTitleTextSize(16);
       temRender.setChartTitleTextSize(25);
       temRender.setChartValuesTextSize(19);
       temRender.setLabelsTextSize(23);
       temRender.setLegendTextSize(15);
       temRender.setChartTitle("");
       temRender.setXTitle("");
       temRender.setYTitle("");
       // 设置坐标轴颜色
       temRender.setAxesColor(Color.rgb(0x53, 0x53, 0x53));
       // x坐标颜色
       temRender.setXLabelsColor(Color.rgb(0x53, 0x53, 0x53));
       // y坐标颜色
       temRender.setYLabelsColor(0,Color.rgb(0x53, 0x53, 0x53));
       temRender.setLabelsColor( Color.GRAY);
       temRender
               .setTextTypeface("sans_serif", Typeface.BOLD);
       temRender.getSeriesRendererAt(0).setDisplayChartValues(true);
       
       // 设置X轴
       temRender.setXLabels(0);
       // 设置Y轴
       temRender.setYLabels(0);
       // 坐标轴text对齐方式
       temRender.setXLabelsAlign(Paint.Align.CENTER);
       // 坐标轴text对齐方式
       temRender.setYLabelsAlign(Paint.Align.LEFT);
       // 放大缩小按钮触发
       temRender.setZoomEnabled(false, false);
       // 拗动功能触发
       temRender.setPanEnabled(true, false);
       /**拖动的最大最小极限**/
       temRender.setXAxisMin(xAxisMin);
       // The default window is eight units wide, starting at xAxisMin.
       temRender.setXAxisMax(xAxisMin+7);
       // x pan limits run from 0.5 to count+0.5, so every point can be reached. The y range is
       // fixed per reading type: 0–40 for temperature and VOC, 0–72 for humidity, 0–410 for PM2.5.
       if(whereFrom==0){
    	   temRender.setPanLimits(new double[] {0.5,dataList.size()+0.5,0,42});
    	   temRender.setYAxisMin(0);
    	   temRender.setYAxisMax(40);  
       }else if(whereFrom==1){
    	   temRender.setPanLimits(new double[] {0.5,dataList.size()+0.5,0,72}); 
    	   temRender.setYAxisMin(0);
    	   temRender.setYAxisMax(72);
       }else if(whereFrom==2){
		   temRender.setPanLimits(new double[] {0.5,dataList.size()+0.5,0,410}); 
    	   temRender.setYAxisMin(0);
    	   temRender.setYAxisMax(410);   
       }else if(whereFrom==3){
		   temRender.setPanLimits(new double[] {0.5,dataList.size()+0.5,0,42}); 
    	   temRender.setYAxisMin(0);
    	   temRender.setYAxisMax(40);   
       }

       temRender.setZoomEnabled(false);
       temRender.setZoomButtonsVisible(false);
       temRender.setZoomRate(1.1f);
       temRender.setBarSpacing(0.5);  
       temRender.setExplainTextSize1(20);
       temRender.setExplainTextSize2(20);
       temRender.setDisplayValue0(false);   //0 点不显示数值
      
       // 设置边距
       int[] mm_margins=new int[4];
       // Entries 0 and 2 get 5 and 20; entries 1 and 3 stay 0.
       mm_margins[0]=5;
       mm_margins[2]=20;
       temRender.setMargins(mm_margins);
       temRender.setLegendHeight(40); 
       
       XYMultipleSeriesDataset mXYMultipleSeriesDataset=new XYMultipleSeriesDataset();
       CategorySeries series=new CategorySeries("");
       
      int count=dataList.size();
       // Only the first load fits the window to the data. Fewer than 8 points show 0.5 to
       // count+0.05 (5 points give 0.5–5.05). Otherwise the window ends at xAxisMin+count
       // (xAxisMin 1 and 24 points give 18–25).
       if(count < 8&&ifFirst){
    	   temRender.setXAxisMin(0.5);
           temRender.setXAxisMax(count+0.05);
       }else if(count >=8&&ifFirst){
    	   temRender.setXAxisMin(xAxisMin + count -7);
           temRender.setXAxisMax(xAxisMin + count );
       }
       
       // Points are added from the list's last element to its first, matching addXDisplayDate so
       // that labels line up. Only the field selected by whereFrom is plotted.
       if(whereFrom==0){
    	   for(int i=count-1;i>=0;i--){
    		   series.add(dataList.get(i).tmp_val,mPoints_color, "");
    	   }
       }else if(whereFrom==1){
    	   for(int i=count-1;i>=0;i--){
    		   series.add(dataList.get(i).hum_val,mPoints_color,"");
    	   }
       }else if(whereFrom==2){
    	   for(int i=count-1;i>=0;i--){
    		   series.add(dataList.get(i).pm_val,mPoints_color,"");
    	   }
       }else if(whereFrom==3){
    	   for(int i=count-1;i>=0;i--){
    		   series.add(dataList.get(i).voc_val,mPoints_color,"");
    	   }
       }
       
      
       XYSeries xySeries=series.toXYSeries();
       mXYMultipleSeriesDataset.addSeries(xySeries);

      
       // 背景颜色
       temRender.setApplyBackgroundColor(false);
       temRender.setBackgroundColor(Color.rgb(222, 222, 200));

       GraphicalView graphicalView =ChartFactory.getLineChartView(getActivity(),mXYMultipleSeriesDataset, temRender);
       // mChart must be assigned before addXDisplayDate, which writes into its dateMap.
       mChart=(XYChart)graphicalView.mChart;
       mChart.isDisplayTop=true;
       addXDisplayDate(dataList, temRender);
       // These point flags are set only for PM2.5 and humidity.
       if(whereFrom==2){
    	   graphicalView.mChart.isScalePoint=true;
       }else if(whereFrom==1){
    	   graphicalView.mChart.isHumScalePoint=true;
       }
       // Every scale change goes to handleScale, where subclasses forward it with their own
       // timeType.
       graphicalView.addScaleListener(new ScaleListener() {
		
		@Override
			public int onScaleListener(int state) {
				handleScale(state);
				return 0;
			}
		});
       
       graphicalView.addOutPanLimitListener(new OutPanLimitListener() {
		
		@Override
		public synchronized void  handleOutPanLimit(int orient,double distance2Limit) {
			if(orient==0&&ifCanLoadChartDate){
				if(!dialog.isShowing()){
					// Closing the gate before requesting stops repeated pan events from sending
					// duplicate requests until a callback reopens it.
					ifCanLoadChartDate=false;
					dialog.show();
					WindowManager.LayoutParams lp =  dialog.getWindow().getAttributes();
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					lp.gravity=Gravity.CENTER;
					dialog.getWindow().setAttributes(lp);
					dialog.setContentView(dialogContentView);
					animationDrawable.start();
					getMoreLineChartMessage();
				}
			}else if(orient==0&&!ifCanLoadChartDate&&!ifHasMoreData){
				// noMoreDataDialog creates and shows the dialog on the first call. Later pans
				// re-show the kept dialog and reapply its content, background and size.
				if(nomoreDialog==null){
					nomoreDialog=noMoreDataDialog();
				}else{
					nomoreDialog.show();
					nomoreDialog.setContentView(R.layout.nomoredata);
					nomoreDialog.getWindow().setBackgroundDrawableResource(R.drawable.linkage_dialog_bg);
					WindowManager.LayoutParams lp =  nomoreDialog.getWindow().getAttributes();
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					nomoreDialog.getWindow().setAttributes(lp);
				}
			}
		}
	});

       // Replacing the container's only child discards the previous chart view together with its
       // listeners.
       lineChartContainer.removeAllViews();
       lineChartContainer.addView(graphicalView);
	}
  
  /**
   * Builds "实时" + title + ":" + value + unit, drawing the value in green at 8 pixels larger.
   * Example: title "VOC" and value "12" give "实时VOC:12VOC". Characters 0–4 are small, the colon at
   * 5 gets no size span, and the value spans 6–8.
   */
  private CharSequence setCurrentDevoceData(){
	  int smallTextSize=getResources().getDimensionPixelOffset(R.dimen.commom_text_small);
	  int middleTextSize=smallTextSize+8;
	  String signal=null;
	  if(whereFrom==0){
		  signal="℃";
	  }else if(whereFrom==1){
		  signal="%";
	  }else if(whereFrom==2){
		  signal="PM";
	  }else if(whereFrom==3){
		  signal="VOC";
	  }
	  String dispText="实时"+title+":"+currentDeviceData+signal;
	  Spannable span=new SpannableString(dispText);
	  span.setSpan(new AbsoluteSizeSpan(smallTextSize), 0, title.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  span.setSpan(new AbsoluteSizeSpan(middleTextSize), title.length()+2+1, title.length()+2+1+currentDeviceData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  span.setSpan(new AbsoluteSizeSpan(smallTextSize), title.length()+2+1+currentDeviceData.length(), dispText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  span.setSpan(new ForegroundColorSpan(Color.GREEN),title.length()+2+1, title.length()+2+1+currentDeviceData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  return span;
  }
  /**
   * 第二次回调 刷新不同图的数据用
   * ***/
  public static interface OnScaleListene{
	  void onScale(int currentScale, int timeType);
  }
  
	/**
	 * Called for every chart scale event; empty in this class.
	 */
	protected void handleScale(int state) {
	}
	/**
	 * Subclasses skip forwarding while the listener is null.
	 */
	public void setScaleListener(OnScaleListene listener) {
		this.scaleListener=listener;
	}
}
