/*
 * Shows the signed-in user's locally stored Google Play payment orders as a paged list, ten rows
 * at a time. Each page is read from a local database on a worker thread, and the main thread is
 * then told to redraw, either through a Handler message or a posted runnable. Load-more keeps
 * going from the number of rows already loaded. Rows whose type is "0" get a retry button. The
 * retry posts the stored order data to the server. If the server answers code 0, the order is
 * marked "1" in the database and in the list.
 */
package com.quamevo.zcsdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevo.zcsdk.bean.GooglePlayOrder;
import com.quamevo.zcsdk.core.BaseActivity;
import com.quamevo.zcsdk.core.SDKApi;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.db.PayOrderDao;
import com.quamevo.zcsdk.http.HttpManager;
import com.quamevo.zcsdk.http.ZGameHttpCallback;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.JsonUtils;
import com.quamevo.zcsdk.utils.LogUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.utils.ZGameBase64;
import com.quamevo.zcsdk.view.AlertDialog;
import com.quamevo.zcsdk.view.LoadingDialog;
import com.quamevo.zcsdk.view.TitleBar;
import com.quamevo.zcsdk.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 支付记录界面
 */
public class PayRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Holds this activity. It is used as the Context for resource lookups, dialogs, row inflation
	 * and HTTP calls.
	 */
	private Activity context;
	private int accountType;
	private LoadingDialog dialog;
	private XListView lv_pay_record;
	private PayOrderDao dao;
	private List<GooglePlayOrder> payOrderRecords;
	private MyOrderAdapter myOrderAdapter;
	private static final int INIT_QUERY_COMPLETED = 0;  //初次查询完成
	private static final int QUERY_COMPLETED = 1;  //查询完成
	/**
	 * The page size, used both as the query limit and as the threshold below which the load-more
	 * footer is hidden.
	 */
	private static final int count = 10;
	/**
	 * The offset of the next page, kept equal to the number of rows loaded so far. For example, 10
	 * after a full first page, so load-more asks for rows 10 to 19.
	 */
	private int index = 0;
	private final Handler mHandler = new MyHandler(this);
	/**
	 * Holds the activity only weakly, so a message still queued does not keep a finished activity
	 * in memory. If the activity has been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;
        
        MyHandler(Activity activity) {
            mActivityReference= new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mActivityReference.get();
            if (activity != null){
                switch (msg.what) {
                case INIT_QUERY_COMPLETED:
                    ((PayRecordActivity)activity).handleUpdateUI(INIT_QUERY_COMPLETED);
                    break;
                case QUERY_COMPLETED:
                    ((PayRecordActivity)activity).handleUpdateUI(QUERY_COMPLETED);
                    break;
                default:
                    break;
                }
            }
        }
    }; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Layout, ids, strings, colors and styles are all looked up by name through NameConfig
		// rather than through generated R fields.
		setContentView(NameConfig.getLayoutResources(this, "activity_pay_record"));
		initView();
		initData();
	}
	
	private TextView tv_message;
	
	private void initView() {
		TitleBar pay_title_bar = (TitleBar) findViewById(NameConfig.getIdResources(context, "pay_record_title_bar"));
		pay_title_bar.hideBackGame();
		pay_title_bar.setTitle(NameConfig.getStringResources(context, "pay_record"));
		tv_message =  (TextView) findViewById(NameConfig.getIdResources(context, "tv_message"));
    	lv_pay_record = (XListView) findViewById(NameConfig.getIdResources(context, "lv_pay_record"));
    	lv_pay_record.setDivider(UIUtils.getDrawable(context, NameConfig.getColorResources(context, "dividing_line")));
    	// The divider is drawn from a color resource at a fixed height of 2 pixels.
    	lv_pay_record.setDividerHeight(2);
    	lv_pay_record.setXListViewListener(this);
    	lv_pay_record.setPullLoadEnable(true);
    	// Pull-to-refresh is off, which is why onRefresh is empty; only load-more at the bottom is
    	// used.
    	lv_pay_record.setPullRefreshEnable(false);
    	lv_pay_record.setHeaderDividersEnabled(false);
    	lv_pay_record.setFooterDividersEnabled(false);
	}
	
	private void initData() {
		// The account type is only read later by onLoadMore, to choose which query it runs.
		accountType =  SharedPreferencesUtils.getIntData(context, "accountType");
		dialog = new LoadingDialog(context, "dialog_loading", UIUtils.getString(context, NameConfig.getStringResources(context, "loading")), NameConfig.getStyleResources(context, "LoadingDialog"));
		dialog.setCancelable(true);  //设置返回键可用
		dialog.setCanceledOnTouchOutside(false); //设置空白处不能取消 
		// The dialog stays up until handleUpdateUI dismisses it once the first query has been
		// delivered.
		dialog.show();
		dao = new PayOrderDao(context, "pay_order.db", 2);
		new Thread(new Runnable() {
			@Override
			public void run() {
				//初次查询不区分账号类型
				payOrderRecords = dao.queryPartUpdate(index, count, SDKApi.getUserInfo().getUid());
				// After the first load the offset becomes the row count. For example, 7 rows give
				// index 7, and handleUpdateUI hides the footer because 7 is less than 10.
				index = payOrderRecords.size();
				mHandler.sendEmptyMessage(INIT_QUERY_COMPLETED);
			}
		}).start();
	}
	
	/**
	 * completedQuery is INIT_QUERY_COMPLETED after the first load or a successful retry, and
	 * QUERY_COMPLETED after load-more. Only the load-more case has a footer animation to stop.
	 */
	public void handleUpdateUI(int completedQuery) {
		// Dismissed on every call, including calls after load-more or a retry, when it is already
		// gone.
		if(dialog != null){
			dialog.dismiss();
		}
		if(payOrderRecords.size() > 0){
			tv_message.setVisibility(View.GONE);
			lv_pay_record.setVisibility(View.VISIBLE);
			// The adapter is created once, on the first non-empty result. Later calls only notify
			// it, because it reads payOrderRecords directly.
			if(myOrderAdapter == null){
				myOrderAdapter = new MyOrderAdapter();
				lv_pay_record.setAdapter(myOrderAdapter);
			} else {
				myOrderAdapter.notifyDataSetChanged();
			}
			if(completedQuery == QUERY_COMPLETED){
				lv_pay_record.stopLoadMore();
			}
			// Fewer than count (10) rows in total means there is no further page, so the load-more
			// footer is removed. After load-more, onLoadMore checks the size of the page it got.
			if(payOrderRecords.size() < count){ //不足一页时隐藏尾页, 不能加载更多
				lv_pay_record.hideFooterView();
			}
		} else {
			tv_message.setVisibility(View.VISIBLE);
			lv_pay_record.setVisibility(View.GONE);
		}
	}
	
	class MyOrderAdapter extends BaseAdapter {
		/**
		 * Both fields are overwritten on every getView call, so they only hold the row currently
		 * being bound.
		 */
		private ViewHolder holder;
		private View view;
		
		@Override
		public int getCount() {
			return payOrderRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return payOrderRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// for newly inflated rows.
			if(convertView == null){
				view = View.inflate(context, NameConfig.getLayoutResources(context, "pay_record_listview"),null);
				holder = new ViewHolder();
				holder.tv_order_number = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_order_number"));
				holder.tv_order_status = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_order_status"));
				holder.tv_order_goods = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_order_good"));
				holder.tv_order_money = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_order_money"));
				holder.tv_order_time = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_order_time"));
				holder.tv_order_retry = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_order_retry"));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			final GooglePlayOrder payOrder = payOrderRecords.get(position);
			holder.tv_order_number.setText(UIUtils.getString(context,NameConfig.getStringResources(context, "googleplay_pay_order")) + payOrder.getOrderId());
			holder.tv_order_goods.setText(UIUtils.getString(context,NameConfig.getStringResources(context, "googleplay_pay_goods")) + payOrder.getGoods());
			int money = Integer.parseInt(payOrder.getMoney());
			String currency_symbol = "￥"; //默认人民币符号
			// The stored amount is divided by a per-currency rate using integer division. For
			// example, code "0" with "1234" shows ￥12, code "1" with "1234" shows HK$123, and any
			// other code keeps rate 1 and the ￥ symbol.
			int rate = 1;
			String currency_code = payOrder.getCurrency_code();
			if("1".equals(currency_code)){ //港币
				rate = 10;
				currency_symbol = "HK$";
			} else if("0".equals(currency_code)){ //人民币
				rate = 100;
				currency_symbol = "￥";
			}
			money = money / rate;
			holder.tv_order_money.setText(currency_symbol + money);
			String type = payOrder.getType();
			String status = UIUtils.getString(context,NameConfig.getStringResources(context, "googleplay_pay_success"));
			// Type "0" shows the failure text and a retry button. Any other type shows the success
			// text.
			if("0".equals(type)){
				LogUtils.d("充值失败订单：" + payOrder.getOrderId());
				status = UIUtils.getString(context,NameConfig.getStringResources(context, "googleplay_pay_failure"));
				holder.tv_order_retry.setVisibility(View.VISIBLE);
				holder.tv_order_retry.setTag(holder.tv_order_status);
				holder.tv_order_retry.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						LogUtils.d("重试");
						// The retry re-sends the order's stored data, signature and id with the
						// current session, authkey and the saved "choosekey" value.
						final String choosekey = SharedPreferencesUtils.getStringData(context, "choosekey");
						String request = ZGameBase64.encodeGooglePlayCallbackParams(context, SDKApi.getUserInfo().getSession(), 
								SDKApi.getUserInfo().getAuthkey(), payOrder.getData(), payOrder.getSign(), payOrder.getOrderId(), "1", choosekey);
						HttpManager.post(context, Config.getInstance().getUrl() + "pay/googlepaycallback", request, new ZGameHttpCallback() {
							@Override
							public void onSuccess(String json) {
								List<Object> list = JsonUtils.parseGooglePlayCallbackParams(json); 
								// A null result means the response could not be parsed. It is only
								// logged and no message is shown.
								if(list == null){
									LogUtils.e("The GooglePlay payment callback interface return a incorrect json: " + json);
								} else {
									// The parsed list holds the integer result code at index 0 and
									// the server message at index 1.
									int code = (Integer)list.get(0);
									String msg = (String)list.get(1);
									if(code == 0){
										dao.changeStatus(payOrder.getOrderId(), "1");
										// Both the database row and the in-memory object are
										// updated, so the row turns to success without querying
										// again.
										payOrderRecords.get(position).setType("1");
										// INIT_QUERY_COMPLETED is reused so handleUpdateUI only
										// refreshes the adapter. It does not call stopLoadMore,
										// which applies only after load-more.
										mHandler.sendEmptyMessage(INIT_QUERY_COMPLETED);  //UI
									}
									else if(code == 20004 || code == 20005){ //提示后退出登录
										new AlertDialog(context).builder().setTitle(UIUtils.getString(context,NameConfig.getStringResources(context, "kindly_reminder")))
										.setMsg(msg)  
										.setNegativeButton(UIUtils.getString(context,NameConfig.getStringResources(context, "i_know")), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												//重新登录
												ZCGameSDK.getInstance().logout(context);
											} 
										}).show();
									} else {
										ToastUtils.alwaysShortShow(context, msg);
									}
								}
							}
							@Override
							public void onFailure(int code, String msg) {
								// Network or HTTP failures only show the message, and the order
								// stays marked as failed.
								ToastUtils.alwaysShortShow(context, msg);
							}
						});
					}
				});
			} else {
				// A recycled row may have shown a retry button for an earlier failed order, so it
				// is hidden again here. INVISIBLE keeps the space it takes in the layout.
				holder.tv_order_retry.setVisibility(View.INVISIBLE);
			}
			holder.tv_order_status.setText(status);
			holder.tv_order_time.setText(payOrder.getOrder_create_time());
			return view;
		}
	}
	
	static class ViewHolder {
		TextView tv_order_number;
		TextView tv_order_status;
		TextView tv_order_goods;
		TextView tv_order_money;
		TextView tv_order_time;
		TextView tv_order_retry;
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After any configuration change the SDK's chosen orientation is applied again.
		setRequestedOrientation(ZCGameSDK.getInstance().getActivityOrientation());
	}
	
	@Override
	protected void onDestroy() {
		if (mHandler != null) {
            // Clears both queued messages and runnables posted by onLoadMore, so neither reaches
            // the views after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {}
	
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<GooglePlayOrder> page;
				// Visitor accounts use the same query as the first load, while other accounts use
				// queryPart, both from the current offset.
				if(accountType == VISITOR_ACCOUNT){
					page = dao.queryPartUpdate(index, count, SDKApi.getUserInfo().getUid());
				} else {
					page = dao.queryPart(index, count, SDKApi.getUserInfo().getUid());
				}
				// The rows are added on the main thread, where the adapter reads the list.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Since index equals the list size at this point, the page is appended at
						// the end.
						payOrderRecords.addAll(index, page);
						index = payOrderRecords.size();
						LogUtils.d("index: " + index);
						if(page.size() < count){ //最后一页不足一页时隐藏尾页, 不能加载更多
							lv_pay_record.hideFooterView();
						}
						// handleUpdateUI then refreshes the adapter and stops the footer's loading
						// state. Its own size check only hides the footer when fewer than ten rows
						// exist in total.
						mHandler.sendEmptyMessage(QUERY_COMPLETED);
					}
				});
			}
		}).start();
	}
	
	//////////接口////////////
	@Override
	public void handleAfterSend(String mobile) {}

}
