/*
 * Shows a device's readings as a pannable line chart with four switchable views, each backed by
 * one slot of four parallel renderer, dataset, series and view arrays. onCreate reads the device
 * id and the reading kind, and onCreateView builds all four charts into one container before
 * loading a first page. The view buttons pick which chart is visible and which renderer receives
 * new x labels. Panning past a chart's edge shows a blocking dialog and requests more points,
 * which addDisplayDate plots at descending integer x positions. The x range in use lives in
 * lineChartLeft and lineChartRight, which are saved across recreation together with the reading
 * kind and device id.
 */
package com.pb.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.chart.CategorySeries;
import com.ab.view.chart.ChartFactory;
import com.ab.view.chart.GraphicalView;
import com.ab.view.chart.OutPanLimitListener;
import com.ab.view.chart.PointStyle;
import com.ab.view.chart.XYMultipleSeriesDataset;
import com.ab.view.chart.XYMultipleSeriesRenderer;
import com.ab.view.chart.XYSeries;
import com.ab.view.chart.XYSeriesRenderer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.R;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;
import com.landetro.myequipment.bean.LineChartDate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LineChartFragment extends Fragment implements View.OnClickListener{
	/**
	 * Each four-slot array is indexed by view: 0 time, 1 day, 2 week, 3 month, as set in onClick;
	 * createNewLineChart fills slot pos of all four together.
	 */
	private XYMultipleSeriesRenderer[] renderer;
	private XYMultipleSeriesDataset[] mXYMultipleSeriesDataset;
	private XYSeries[] xySeries;
	private GraphicalView[] graphicalView;
	
	private String deviceId;
	/**
	 * Index of the chart that receives addDisplayDate labels and the loaders' pan limits; 0
	 * matches the initial time display type.
	 */
	private int currentDisplayGraphicalView;
	private DisplayDateType displayType=DisplayDateType.time;
	/**
	 * Passed unchanged as the second argument of every request URL.
	 */
	private String flush_add = "1";
	/**
	 * Request cursors: the id of the last item of the latest leftward or initial load, and the id
	 * of the first item of the latest rightward or initial load.
	 */
	private String addLineChartDateId;
	private String flushLineChartDateId;
	/**
	 * Page number for the initial request; raised by each response that JsonAnalyle.jsonAnalyse
	 * accepts.
	 */
	private int currentPage = 1;
	/**
	 * Selects the plotted reading in addDisplayDate: 0 tmp_val, 1 hum_val, 2 pm_val, 3 voc_val;
	 * any other value plots 0.
	 */
	private int whereFrom;
	/**
	 * Lowest and highest x in use, used as horizontal pan limits and as starting positions for new
	 * points.
	 */
	private int lineChartLeft;
	private int lineChartRight;
	private List<LineChartDate> lineChartDateList;
	private TextView textview_current_data;
	
	private LinearLayout lineChartContainer;
	private ImageView image_back;
	private ImageView image_day;
	private ImageView image_month;
	private ImageView image_time;
	private ImageView image_week;
	
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArgument(savedInstanceState);
		
		renderer = new XYMultipleSeriesRenderer[4];
		mXYMultipleSeriesDataset= new XYMultipleSeriesDataset[4];
		xySeries = new XYSeries[4];
		graphicalView = new GraphicalView[4];
		

		// The dialog cannot be dismissed by back or an outside touch, so it stays up until a
		// request callback dismisses it.
		dialog = new ProgressDialog(getActivity());   
		dialog.setCancelable(false);  
		dialog.setCanceledOnTouchOutside(false);  
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		dialog.setTitle("温度");
		dialog.setMessage("记载中请稍后");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.line_chart_fragment, container,false);
		initView(view);
		
		// Charts are created in slot order and appended to the container; netWork runs afterwards
		// so that xySeries and renderer[0] exist when it plots.
		createNewLineChart(renderer,mXYMultipleSeriesDataset,xySeries,graphicalView,0);
		createNewLineChart(renderer,mXYMultipleSeriesDataset,xySeries,graphicalView,1);
		createNewLineChart(renderer,mXYMultipleSeriesDataset,xySeries,graphicalView,2);
		createNewLineChart(renderer,mXYMultipleSeriesDataset,xySeries,graphicalView,3);
		
		netWork();
		return view;
	}
	
	/**
	 * Must run before createNewLineChart, which adds each chart to lineChartContainer.
	 */
	private void initView(View view){
		lineChartContainer = (LinearLayout) view.findViewById(R.id.line_chart_container);
		textview_current_data = (TextView) view.findViewById(R.id.line_chart_text_current_data);
		
		image_back = (ImageView) view.findViewById(R.id.line_chart_image_back);
		image_day = (ImageView) view.findViewById(R.id.line_chart_image_day);
		image_month = (ImageView) view.findViewById(R.id.line_chart_image_month);
		image_week = (ImageView) view.findViewById(R.id.line_chart_image_week);
		image_time = (ImageView) view.findViewById(R.id.line_chart_image_time);
		
		image_time.setOnClickListener(this);
		image_back.setOnClickListener(this);
		image_day.setOnClickListener(this);
		image_month.setOnClickListener(this);
		image_week.setOnClickListener(this);
	}
	
	/**
	 * Fills slot pos of the four arrays with a one-series red line chart seeded with seven sample
	 * values, adds its view to the container and hooks edge panning to the loaders.
	 */
	void createNewLineChart(XYMultipleSeriesRenderer[] renderer,XYMultipleSeriesDataset[] mXYMultipleSeriesDataset,
			 XYSeries[] xySeries,GraphicalView[] graphicalView,int pos) {
		
		String[] titles = new String[] { "温度" };
		List<double[]> values = new ArrayList<double[]>();

		values.add(new double[] { 20, 18, 12, 9, 26,17,11});

		int[] mSeriescolors = new int[] { Color.RED };
		renderer[pos] = new XYMultipleSeriesRenderer();

		for (int i = 0, length = mSeriescolors.length; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(mSeriescolors[i]);
			r.setFillPoints(true);
			r.setPointStyle(PointStyle.CIRCLE);
			r.setLineWidth(2);
			r.setChartValuesTextSize(16);
			renderer[pos].addSeriesRenderer(r);
		}
		renderer[pos].setAxisTitleTextSize(16);
		renderer[pos].setChartTitleTextSize(25);
		renderer[pos].setLabelsTextSize(15);
		renderer[pos].setLegendTextSize(15);
		
		renderer[pos].setChartTitle("");
		renderer[pos].setXTitle("");
		renderer[pos].setYTitle("");

		// Seven x positions and -10 to 50 on y; the seven x labels match the seven sample values.
		renderer[pos].setXAxisMin(0.5);
		renderer[pos].setXAxisMax(7.5);
		renderer[pos].setYAxisMin(-10);
		renderer[pos].setYAxisMax(50);
		
		renderer[pos].setAxesColor(Color.rgb(83, 83, 83));
		renderer[pos].setXLabelsColor(Color.rgb(83, 83, 83)); 
		renderer[pos].setYLabelsColor(0,Color.rgb(83, 83, 83));
		renderer[pos].setLabelsColor(Color.GRAY);
		
		renderer[pos].setTextTypeface("sans_serif", Typeface.BOLD);
		renderer[pos].getSeriesRendererAt(0).setDisplayChartValues(true);
		renderer[pos].setXLabels(7);
		renderer[pos].setYLabels(10); 
		renderer[pos].setXLabelsAlign(Paint.Align.CENTER);
		renderer[pos].setYLabelsAlign(Paint.Align.LEFT);
		renderer[pos].setPanEnabled(true, true);
		// Initial pan limits as {minX, maxX, minY, maxY}; netWork and the loaders replace them
		// with the tracked x range and -20 to 50.
		renderer[pos].setPanLimits(new double[]{-10, 11, 0, 50});
		renderer[pos].setZoomEnabled(true);
		renderer[pos].setZoomButtonsVisible(false);
		renderer[pos].setZoomRate(1.1f);
		
		renderer[pos].setBarSpacing(0.5);
		renderer[pos].addXTextLabel(10, "你还OMA");
		
		renderer[pos].setExplainTextSize1(20);
		renderer[pos].setExplainTextSize2(20);
		
		// Runs once per title, so with one title slot pos gets a dataset holding one series; later
		// loads add points to xySeries[pos] directly.
		for (int i = 0, length = titles.length; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k],mSeriescolors[i],"");
			}
			xySeries[pos] = series.toXYSeries();
			mXYMultipleSeriesDataset[pos] = new XYMultipleSeriesDataset();
			mXYMultipleSeriesDataset[pos].addSeries(xySeries[pos]);
		}
		
		//设置渲染器属性
		renderer[pos].setApplyBackgroundColor(true);
		renderer[pos].setBackgroundColor(Color.rgb(222, 222, 200));
		renderer[pos].setMarginsColor(Color.rgb(222, 222, 200));

		graphicalView[pos] = ChartFactory.getLineChartView(getActivity(),
				mXYMultipleSeriesDataset[pos], renderer[pos]);

		lineChartContainer.addView(graphicalView[pos]);
		//超出边界事件
		graphicalView[pos].addOutPanLimitListener(new OutPanLimitListener() {
            public void handleOutPanLimit(int orientaion,double currentNum) { 
            	// The dialog is dismissed only in a request callback, so while a load is in flight
            	// further edge events are ignored.
            	if (dialog.isShowing()==false) {
            		dialog.show();
            		//超出边界的判定
            		if (orientaion==0) {
            			getMoreLineChartMessage();
            		}else if (orientaion==1) {
            			flushLineChartMessage();
            		}
            		
				}
            } 
        }); 

	}
	
	  //主要是负责添加时间的
		private void addDisplayDate(List<LineChartDate> dataList,int whereFrom,DisplayDateType dateType,int minX){
			// Plots dataList at descending x, starting one below minX: minX 6 with five items
			// gives x 5, 4, 3, 2, 1, the first item at 5. Each point goes into all four series,
			// while x labels go only to the current renderer. timeType is the suffix for short
			// labels, and week uses the same suffix as day.
			String timeType="";
			if (dateType==DisplayDateType.month) {
				timeType="月";
			}else if(dateType==DisplayDateType.day){
				timeType="日";
			}else if(dateType==DisplayDateType.time){
				timeType="时";
			}else if(dateType==DisplayDateType.week){
				timeType="日";
			}
			
			for (int i = 0; i < dataList.size(); i++) {
				minX--;
				LineChartDate lineDate=dataList.get(i);
				LineChartDate linDateNext=null;
				double lineChartDateItem=0;
				if (dataList.size()-1!=i) {
					linDateNext=dataList.get(i+1);
				}
				if (whereFrom==0) {
					lineChartDateItem = dataList.get(i).tmp_val;
				}else if(whereFrom==1){
					lineChartDateItem = dataList.get(i).hum_val;
				}else if(whereFrom==2){
					lineChartDateItem = dataList.get(i).pm_val;
				}else if(whereFrom==3){
					lineChartDateItem = dataList.get(i).voc_val;
				}
				xySeries[0].add(minX, lineChartDateItem);
				xySeries[1].add(minX, lineChartDateItem);
				xySeries[2].add(minX, lineChartDateItem);
				xySeries[3].add(minX, lineChartDateItem);
				
				//判定需要加 时刻 还是需要把时分秒 都不一样
				if (linDateNext!=null) {
					// When this item and the next share ana_time/100, the label is only
					// ana_time%100 plus the suffix, so 1234 followed by 1235 gives "34" and the
					// suffix; otherwise, and always for the last item, getPointInsertTime gives
					// the longer label.
					if (linDateNext.ana_time/100==lineDate.ana_time/100) {
						renderer[currentDisplayGraphicalView].addXTextLabel(minX,lineDate.ana_time%100+timeType);
					}else{
						renderer[currentDisplayGraphicalView].addXTextLabel(minX,getPointInsertTime(lineDate.ana_time,dateType));
					}
				}else{
					renderer[currentDisplayGraphicalView].addXTextLabel(minX,getPointInsertTime(lineDate.ana_time,dateType));
				}
				
			}
		}
		/**
		 * 随着不同的显示类型，时间也是不一样的
		 */
		private String getPointInsertTime(int date,DisplayDateType dateType){
			// Drops the last two digits of date and splits the rest by hundreds: for 123456, month
			// gives "1234", day and week give "12.34", and time gives "12.34.34" because day also
			// holds i%100.
			String formatDate="";
			
			if(dateType==DisplayDateType.month){
				int i = date/100;
				formatDate = String.valueOf(i);
			}else if(dateType==DisplayDateType.day){
				int i = date/100;
				formatDate = i/100 + "." + i%100;
			}else if(dateType==DisplayDateType.time){
				int i = date/100;
				int day=i%100;
				formatDate = i/100 + "." + i%100 + "." + day;
			}else if(dateType==DisplayDateType.week){
				int i = date/100;
				formatDate = i/100 + "." + i%100;
			}
			return formatDate;
		}
	

		@Override
		public void onClick(View view) {
			// Each view button clears all four selections, selects itself, and sets displayType
			// and currentDisplayGraphicalView together, so later labels use the matching format
			// and renderer.
			switch (view.getId()) {
			case R.id.line_chart_image_time:
				setImageViewSelect(false);
				view.setSelected(true);
				displayType=DisplayDateType.time;
				currentDisplayGraphicalView=0;
				
				setGraphicalViewVisibility(0);
				break;
			case R.id.line_chart_image_day:
				setImageViewSelect(false);
				view.setSelected(true);
				displayType=DisplayDateType.day;
				currentDisplayGraphicalView=1;
				
				setGraphicalViewVisibility(1);
				break;
			case R.id.line_chart_image_week:
				setImageViewSelect(false);
				view.setSelected(true);
				displayType=DisplayDateType.week;
				currentDisplayGraphicalView=2;
				
				setGraphicalViewVisibility(2);
				break;
			case R.id.line_chart_image_month:
				setImageViewSelect(false);
				view.setSelected(true);
				displayType=DisplayDateType.month;
				currentDisplayGraphicalView=3;
				
				setGraphicalViewVisibility(3);
				break;
			case R.id.line_chart_image_back:
				// Back closes the host activity rather than popping this fragment.
				getActivity().finish();
				break;

			default:
				break;
			}
		}
		private void setImageViewSelect(boolean selected){
			image_month.setSelected(selected);
			image_day.setSelected(selected);
			image_week.setSelected(selected);
			image_time.setSelected(selected);
		}
		/**
		 * Hides every chart and then shows one; position must be 0 to 3.
		 */
		private void setGraphicalViewVisibility(int position){
			graphicalView[0].setVisibility(View.GONE);
			graphicalView[1].setVisibility(View.GONE);
			graphicalView[2].setVisibility(View.GONE);
			graphicalView[3].setVisibility(View.GONE);
			graphicalView[position].setVisibility(View.VISIBLE);
		}
		
		/**
		 * On a fresh creation the fragment must carry an arguments bundle with whereFrom and
		 * deviceId; lineChartLeft and lineChartRight then stay 0 until netWork sets them.
		 */
		private void getArgument(Bundle savedInstanceState){
			// Arguments are read on a fresh creation; a recreated page reads what
			// onSaveInstanceState stored.
			if(savedInstanceState==null){
				whereFrom=getArguments().getInt("whereFrom");
				deviceId = getArguments().getString("deviceId");
			}else{
				whereFrom=savedInstanceState.getInt("whereFrom");
				deviceId=savedInstanceState.getString("deviceId");
				lineChartLeft=savedInstanceState.getInt("lineChartStart");
				lineChartRight=savedInstanceState.getInt("lineChartEnd");
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {		
			super.onSaveInstanceState(outState);
			// Keys must match those read in getArgument; the x range is stored as lineChartStart
			// and lineChartEnd.
			outState.putInt("whereFrom",whereFrom);
			outState.putString("deviceId",deviceId);
			outState.putInt("lineChartStart",lineChartLeft);
			outState.putInt("lineChartEnd",lineChartRight);
		}
		private enum DisplayDateType{
			time,day,month,week
		};
		
		/**
		 * HttpUtils.send reports through the callback instead of blocking, and this method returns
		 * at once the same list object that onSuccess fills.
		 */
		private List<LineChartDate> getLineChartMessageCode(String url,
				final Activity activity) {
			final List<LineChartDate> dataList = new LinkedList<LineChartDate>();
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String arg1) {
					// Dismissing on failure lets the next edge event start another load.
					Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) 
						dialog.dismiss();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Only a response that jsonAnalyse accepts adds parsed points and advances
					// currentPage; the dialog is dismissed either way.
					boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,getActivity(), null, null);
					if (flag) {
						dataList.addAll(JsonAnalyle.getLineChartDataSet(responseInfo.result, getActivity()));
						currentPage++;
					}
					if (dialog.isShowing()) 
						dialog.dismiss();
				}
			});
			return dataList;
		}
		/**
		 * Loads the first page for deviceId. With items, the x range becomes 1 to size and both
		 * cursors are set, and plotting from size+1 puts the items at x size down to 1. The pan
		 * limits on renderer[0] allow one extra unit on the right.
		 */
		private void netWork() {

			List<LineChartDate> dataList = getLineChartMessageCode(Constants
					.getLineChartDateSet(deviceId, flush_add, "",currentPage+"", "5","1"),
					getActivity());

			// With an empty list the range and cursors keep their previous values and nothing is
			// plotted.
			if (dataList.size() >= 1) {
				lineChartLeft = 1;
				lineChartRight = dataList.size();
				addLineChartDateId = dataList.get(dataList.size() - 1).id;
				flushLineChartDateId = dataList.get(0).id;
			}
			
			addDisplayDate(dataList, whereFrom, displayType,lineChartRight+1);
			renderer[0].setPanLimits(new double[]{lineChartLeft, lineChartRight+1, -20, 50});
			dataList.clear();
		}

		/**
		 * Requests items after addLineChartDateId and extends leftward: plotting from
		 * lineChartLeft places them at left-1 downward, and then left drops by their count, so
		 * left 1 with three items plots at 0, -1, -2 and left becomes -2.
		 */
		private void getMoreLineChartMessage() {
			List<LineChartDate> dataList = getLineChartMessageCode(Constants
					.getLineChartDateSet(deviceId, flush_add, addLineChartDateId,
							"1", "24","1"), getActivity());
			if (dataList.size() >= 1) {
				// Moving the cursor to the last item makes the next leftward load continue from
				// there.
				addLineChartDateId = dataList.get(dataList.size() - 1).id;
			}

			addDisplayDate(dataList, whereFrom, displayType, lineChartLeft);
			lineChartLeft -= dataList.size();
			renderer[currentDisplayGraphicalView].setPanLimits(new double[] {
					lineChartLeft, lineChartRight, -20, 50 });
			dataList.clear();

		}
		
		/**
		 * Requests items relative to flushLineChartDateId and extends rightward. Items from the
		 * old cursor onward are dropped, so right 5 with four items, the third matching, keeps
		 * two, sets right to 8 and plots at 7 and 6.
		 */
		private void flushLineChartMessage() {
			boolean isDataTooMuch = false;
			List<LineChartDate> dataList = getLineChartMessageCode(Constants
					.getLineChartDateSet(deviceId, flush_add,
							flushLineChartDateId, "1", "24","1"),
					getActivity());
			if (dataList.size() >= 1) {
				// The new cursor is taken before filtering, so it is the first item as received.
				String newFlushLineChartDateId = dataList.get(0).id;
				for (int i = 0; i < dataList.size(); i++) {
					// Once the previously stored cursor id is met, that item and the ones
					// following it are treated as already shown and removed; after a removal the
					// same index holds the next item.
					if (dataList.get(i).id.equals(flushLineChartDateId)) {
						isDataTooMuch = true;
					}
					if (isDataTooMuch) {
						dataList.remove(i--);
					}
				}
				// The extra 1 places the new points at old right+1 through old right+count, above
				// those already plotted, with the limit one past the highest.
				lineChartRight = lineChartRight + dataList.size() + 1;
				flushLineChartDateId = newFlushLineChartDateId;
			}
			
			//添加到view当中去
			addDisplayDate(dataList,whereFrom,displayType,lineChartRight);
			// Only the visible chart's pan limits are widened; the other renderers keep theirs.
			renderer[currentDisplayGraphicalView].setPanLimits(new double[]{lineChartLeft, lineChartRight, -20, 50});
			dataList.clear();
			
		}
}
