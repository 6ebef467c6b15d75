/*
 * Shows an in-game purchase for the player to confirm, then places the order with the server and,
 * when money is still owed, hands off to WeChat (through a web URL) or Alipay. onCreate reads the
 * PayInfo extra and the stored pay method, then init binds views and fills the price figures.
 * updateLockState recomputes the coupon, game discount and balance deduction whenever one of them
 * changes, and leaves the final sum in actual. recharge sends that sum. Both external payment
 * paths end in queryPayResult, which asks the server for the order state, tells
 * ZCProxy.zcsdkEventReceiver and closes the screen.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.model.GameBean;
import com.ellelix.zcgamesdk.model.PayInfo;
import com.ellelix.zcgamesdk.model.RechargeBean;
import com.ellelix.zcgamesdk.model.RechargeSignatureBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.pay.alipay.Alipay;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.GsonUtils;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

public class ZCPayActivity extends BaseActivity {
	
	//checkbox,点击后将用余额支付
	private CheckBox zc_pay_surplus_box;
	
	/**
	 * Labels for the product, coupon count and deduction, discount deduction, final sum and
	 * balance; updateLockState rewrites most of them on every recalculation.
	 */
	private TextView zc_pay_product_name,zc_pay_coupon,zc_pay_coupon_value,zc_pay_amount,zc_pay_actual,zc_pay_surplus;

	private TextView zc_pay_surplus_subtract;
	
	private TextView zc_pay_product_value,zc_pay_discount;
	
	//是否使用预付款
	private boolean isUseSurplus=false;
	
	/**
	 * Request parameters of the last recharge call, rebuilt from an empty map each time.
	 */
	private Map<String, String> input=null; 
	
	private View zc_pay_wechat_layout,zc_pay_alipay_layout,zc_pay_coupon_layout,zc_pay_surplus_layout;
	
	private ImageView zc_pay_back,zc_pay_wechat_check,zc_pay_alipay_check;
	
	private Button zc_pay_btn;
	
	private PayInfo payInfo;
	
	private CouponBean coupon;
	
	/**
	 * Payable sum after coupon and game discount but before balance, stored by each getAmount
	 * call.
	 */
	private double amount;
	
	/**
	 * Final online sum as a "#0.00" string, sent as online_pay; it stays current only because
	 * every coupon or balance change runs updateLockState.
	 */
	private String actual;
	/** Alipay's own error, reported in place of the server's if the order query fails too. */
	private String alipayError;
	
	/**
	 * Result of launching WeChat pay; onResume uses it to know a WeChat payment may be waiting for
	 * a result query.
	 */
	private boolean recallWxSuccess=false;
	
	/**
	 * Chosen pay method, loaded from SPUtil in onCreate and stored back on each switch, so the
	 * choice carries over to the next purchase.
	 */
	private boolean isWxPay = true;
	
	private static final int GET_USERINFO_REQUEST_CODE=201;
	private static final int QUERY_PAY_RESULT_REQUEST_CODE=202;
	private static final int PAY_REQUEST_CODE = 203;
	
	/**
	 * Server order number from the last recharge, cleared by queryPayResult once a query is sent.
	 */
	private String order_no="";
	private Context mContext;
	private ConfigUtil cfg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept for resource lookups and toasts, so those calls do not
		// hold a reference to this activity.
		mContext = getApplicationContext();
		setContentView(Util.getIdByName(mContext, "layout", "zc_pay"));
		if (cfg == null) {
			cfg = ConfigUtil.ins(mContext);
		}
		Intent intent = getIntent();
		if(intent != null){
			payInfo = (PayInfo) intent.getSerializableExtra("payinfo");
		}
		//查询缓存中的支付方式信息
		isWxPay = SPUtil.isWxPayMethod(cfg);
		init();
	}
	
	/**
	 * Neither override calls super, so no instance state is put into the bundle for a recreated
	 * screen.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		//do not run super
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//do not run super
	}
	
	
	private void init(){
		zc_pay_surplus_layout = findViewById(Util.getIdByName(mContext, "id", "zc_pay_surplus_layout"));
		zc_pay_surplus_box = findViewById(Util.getIdByName(mContext, "id", "zc_pay_surplus_box"));
		zc_pay_back = findViewById(Util.getIdByName(mContext, "id", "zc_pay_back"));
		zc_pay_product_name = findViewById(Util.getIdByName(mContext, "id", "zc_pay_product_name"));
		zc_pay_coupon = findViewById(Util.getIdByName(mContext, "id", "zc_pay_coupon"));
		zc_pay_coupon_value = findViewById(Util.getIdByName(mContext, "id", "zc_pay_coupon_value"));
		zc_pay_amount=findViewById(Util.getIdByName(mContext, "id", "zc_pay_amount"));
		zc_pay_discount=findViewById(Util.getIdByName(mContext, "id", "zc_pay_discount"));
		zc_pay_surplus=findViewById(Util.getIdByName(mContext, "id", "zc_pay_surplus"));
		zc_pay_surplus_subtract=findViewById(Util.getIdByName(mContext, "id", "zc_pay_surplus_subtract"));
		zc_pay_actual=findViewById(Util.getIdByName(mContext, "id", "zc_pay_actual"));
		zc_pay_btn = findViewById(Util.getIdByName(mContext, "id", "zc_pay_btn"));
		zc_pay_wechat_layout = findViewById(Util.getIdByName(mContext, "id", "zc_pay_wechat_layout"));
		zc_pay_wechat_check = findViewById(Util.getIdByName(mContext, "id", "zc_pay_wechat_check"));
		zc_pay_alipay_layout = findViewById(Util.getIdByName(mContext, "id", "zc_pay_alipay_layout"));
		zc_pay_alipay_check = findViewById(Util.getIdByName(mContext, "id", "zc_pay_alipay_check"));
		zc_pay_coupon_layout = findViewById(Util.getIdByName(mContext, "id", "zc_pay_coupon_layout"));
		zc_pay_product_value=findViewById(Util.getIdByName(mContext, "id", "zc_pay_product_value"));
		// Must run before initListener and updateLockState so the box and isUseSurplus agree (both
		// false) at the first calculation.
		zc_pay_surplus_box.setChecked(isUseSurplus);
		
		initListener();
		
		zc_pay_product_name.setText("("+payInfo.getProduct_name()+")");
		// This local shadows the amount field. Rounding through "#0.00" with Locale.US keeps '.'
		// as the separator, so Double.valueOf can parse the text in any device locale. The label
		// shows the double as is, e.g. "6" becomes "￥6.0".
		double amount = Double.valueOf(payInfo.getOrder_amount());
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		amount =Double.valueOf(df.format(amount));
		zc_pay_product_value.setText("￥"+amount);
		setZc_pay_amount();
				
		updateLockState();
		
		updatePayStatus();
		

		
	}
	/**
	 * Shows the game discount as a tenths rating and the deducted sum: a discount of 90 gives
	 * "(9.0折)" and "-" plus getDiscount().
	 */
	private void setZc_pay_amount()
	{
		String rebateText="";
		GameBean gameBean = ConfigBean.getInstance().getGame();
        if (gameBean != null && gameBean.getDiscount() > 0) {
        	DecimalFormat df = new DecimalFormat("#0.0");
        	 String dis = df.format(gameBean.getDiscount() / 10);
        	 rebateText = "("+dis+"折)";
        }
        zc_pay_discount.setText(rebateText);
        zc_pay_amount.setText("-"+getDiscount());
	}
	/**
	 * Computes the sum removed by the game discount: order minus coupon, scaled by one minus
	 * discount/100, floored at zero, and zero when the game has no discount. It is display only;
	 * getAmount computes the payable part separately.
	 */
	private double getDiscount(){
		double discount = 0;
		if(payInfo != null){
			discount = Double.valueOf(payInfo.getOrder_amount());
		}
		if(coupon != null){
			discount -= Double.valueOf(coupon.getValue());
		}
		GameBean gameBean = ConfigBean.getInstance().getGame();
		if (gameBean != null && gameBean.getDiscount() > 0) {
            discount *= 1 - gameBean.getDiscount() / 100;
            if (discount < 0)
                discount = 0;
		}else{
			discount = 0;
		}
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		discount =Double.valueOf(df.format(discount));
		return discount;
	}
	
	/**
	 * Payable sum: order minus coupon value, times discount/100 when the game has a discount,
	 * floored at zero and rounded to cents. Example: order 100, coupon 10, discount 90 gives
	 * 90*90/100 = 81.0.
	 */
	private  double getAmount(){
		double amount=0;
		if(payInfo != null){
			amount = Double.valueOf(payInfo.getOrder_amount());
		}
		if(coupon != null){
			amount -= Double.valueOf(coupon.getValue());
		}
		GameBean gameBean = ConfigBean.getInstance().getGame();
		if (gameBean != null && gameBean.getDiscount() > 0) {
			amount = amount*gameBean.getDiscount()/100;
		}
		if(amount < 0){
			amount =0;
		}
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		amount =Double.valueOf(df.format(amount));
		this.amount=amount;
		return amount;
	}
	
	/**
	 * 禁用优惠
	 * */
	private void updateLockState(){
		//判断是否禁用优惠
		if(UserInfo.getInstance().getIs_lock_user_payment_deduction()==1){
			
			zc_pay_coupon.setText("不可用");
			zc_pay_coupon_value.setText("-0.00");
		
			zc_pay_coupon_layout.setClickable(false);
			
			
			zc_pay_surplus.setText("不可用");
			zc_pay_surplus_subtract.setText("-0.00");
			zc_pay_surplus_box.setChecked(false);
			//设置为未选中状态
			isUseSurplus=zc_pay_surplus_box.isChecked();
			zc_pay_surplus_layout.setClickable(false);
			
			double am = getAmount();
			if(am < 0) {
				am = 0;
			}
			DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
			actual =df.format(am);
			setZc_pay_amount();
			zc_pay_actual.setText("￥"+actual);
			
		}else{
			
			zc_pay_coupon_layout.setClickable(true);
			// The "-0.00" placeholder appears only when the user owns coupons. A selected coupon
			// then overrides it with its value.
			if(UserInfo.getInstance().getCouponBeans().size()>0){
				zc_pay_coupon_value.setText("-0.00");
			}
			if(coupon != null){
				zc_pay_coupon_value.setText("-"+coupon.getValue());
			}
			int couponSize=0;
			// Counts coupons whose threshold (condition) is at most the order amount, parsing both
			// as Float; a coupon with condition 100 counts for an order of exactly 100.
			for(int i=0;i<UserInfo.getInstance().getCouponBeans().size();i++){
			    if(Float.valueOf(UserInfo.getInstance().getCouponBeans().get(i).getCondition())<=Float.valueOf(payInfo.getOrder_amount())){
			    	couponSize++;
			    }
			}
			zc_pay_coupon.setText("("+couponSize+"张可用）");
			zc_pay_surplus.setText("(余额"+UserInfo.getInstance().getBalance()+"元)");
			

			double amount = getAmount();
			double am =amount;
			// Balance covers what it can. With 81 payable and balance 50, actual is 31.00 and the
			// line shows "-50". With balance 100, actual is 0.00 and the line shows the whole
			// "-81.0".
			if(isUseSurplus){
				am =amount- Float.valueOf(UserInfo.getInstance().getBalance());
				if(am<=0){
					am=0;
					if(amount!=0){
						zc_pay_surplus_subtract.setText("-"+getAmount());
					}else{
						zc_pay_surplus_subtract.setText("-0.00");
					}
				}else{
					zc_pay_surplus_subtract.setText("-"+UserInfo.getInstance().getBalance());
				}
			}else{
				 am =amount;
				zc_pay_surplus_subtract.setText("-0.00");
			}
			DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
			actual =df.format(am);
			setZc_pay_amount();
			zc_pay_actual.setText("￥"+actual);
		}
	}
	
	//更新支付方式状态
	private void updatePayStatus(){
		// Only one of the two check icons shows as selected, matching isWxPay.
		if(isWxPay){
			zc_pay_wechat_check.setImageResource(Util.getIdByName(mContext, "drawable", "recharge_selection"));
			zc_pay_alipay_check.setImageResource(Util.getIdByName(mContext, "drawable", "recharge_unselected"));
		}else{
			zc_pay_wechat_check.setImageResource(Util.getIdByName(mContext, "drawable", "recharge_unselected"));
			zc_pay_alipay_check.setImageResource(Util.getIdByName(mContext, "drawable", "recharge_selection"));
		}
	}
	
	private void initListener(){
		zc_pay_surplus_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//改变使用预存款支付的是否使用
				zc_pay_surplus_box.toggle();
				isUseSurplus=zc_pay_surplus_box.isChecked();
				updateLockState();
			}
		});
		zc_pay_wechat_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//切换至微信支付
				isWxPay = true;
				if (cfg == null) {
					cfg = ConfigUtil.ins(mContext);
				}
				SPUtil.setWxPayMethod(cfg, true);
				updatePayStatus();
			}
		});
		zc_pay_alipay_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//切换至支付宝支付
				isWxPay = false;
				if (cfg == null) {
					cfg = ConfigUtil.ins(mContext);
				}
				SPUtil.setWxPayMethod(cfg, false);

				updatePayStatus();
			}
		});

		zc_pay_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    //支付取消
			    if(ZCProxy.zcsdkEventReceiver!=null)
			    {
					ZCProxy.zcsdkEventReceiver.onZCPayCancel();
			    }
    
				finish();
			}
		});
		zc_pay_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays disabled until the request's onComplete, which stops repeated
				// taps from creating duplicate orders.
				zc_pay_btn.setClickable(false);
				recharge();
			}
		});
		zc_pay_coupon_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {    
				Intent intent =new Intent(ZCPayActivity.this,ZCCouponActivity.class);
				intent.putExtra("amount", Float.valueOf(payInfo.getOrder_amount()));
				// Request code 1111 is matched in onActivityResult; the order amount lets the
				// coupon screen judge each coupon's threshold.
				startActivityForResult(intent, 1111);
			}
		});
	}
	
	private Map<String, String> getBaseMap() {
		return new HashMap<String, String>();
	}

	
	//充值
	private void recharge() {
	    input = getBaseMap();
	    input.put("account_id", SubAccount.getInstance().getId());
		// Pay type code is "2" for WeChat and "1" for Alipay; coupon_receive_id is "0" when no
		// coupon is chosen.
		input.put("pay_type", isWxPay?"2":"1");
		input.put("coupon_receive_id",coupon==null?"0":coupon.getId());
		input.put("amount",payInfo.getOrder_amount());
		// online_pay is the client-computed actual, while amount and game_order_amount carry the
		// original order price.
		input.put("online_pay",actual);

		input.put("game_zone", payInfo.getZone());
		input.put("game_zone_id", payInfo.getZone_id());
		input.put("game_role", payInfo.getRole());
		input.put("game_role_id", payInfo.getRole_id());
		input.put("game_order", payInfo.getOrder());
		input.put("game_order_amount", payInfo.getOrder_amount());
		input.put("game_product_id", payInfo.getProduct_id());
		input.put("game_product_name", payInfo.getProduct_name());
		input.put("game_product_quantity", payInfo.getProduct_quantity());
		input.put("game_callback_url", payInfo.getCallback());

		Call call = PluginApi.service().pay(input);
		LoginRepository.INSTANCE.anyCallbackNeedError(this,call,new ResultCallBack<RechargeBean>() {
			@Override
			public void onSuccess(RechargeBean result) {
					// order_no is kept before branching so queryPayResult can check this order
					// later.
					order_no = result.getOrder_no();
					//判断是否需要走支付流程
					if(result.getNeed_pay() == 1){
						if(isWxPay){
							
					        RechargeSignatureBean signatureBean = GsonUtils.INSTANCE.parserJsonToBean(result.getSignature(), RechargeSignatureBean.class);
					       
					        // Only the mweb_url of the parsed signature is used. If the launch
					        // reports success, onResume queries the result when the user comes
					        // back.
					        recallWxSuccess = Util.startWXPay(ZCProxy.activity, signatureBean.getMweb_url());
						}else{
				        	doAlipay(result.getSignature());
						}
					}else{
						ToastView.toastInfo(mContext, "支付成功");
						getUserinfo();
			            //支付成功
			            if(ZCProxy.zcsdkEventReceiver!=null)
			            {
							ZCProxy.zcsdkEventReceiver.onZCPaySuccess();
			            }
						finish();
				}
				}
			@Override
			public void onFailure(String error) {
				//支付失败
				if(ZCProxy.zcsdkEventReceiver!=null)
				{
				    ZCProxy.zcsdkEventReceiver.onZCPayFailed(error);
				}
			}

			@Override
			public void onComplete() {
				zc_pay_btn.setClickable(true);
			}

		});
	}
	
	private void getUserinfo(){
		Call call = PluginApi.service().getUserinfo();
		// Replaces the shared user info, then reruns updateLockState, whose unlocked branch
		// rewrites the balance label in its "(余额…元)" form.
		LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<UserInfo>() {
			
			@Override
			public void onSuccess(UserInfo result) {
				UserInfo.getInstance().setUserinfo(result);
				zc_pay_surplus.setText(UserInfo.getInstance().getBalance()+"元");
			    updateLockState();
			}
		});
	}


	private void queryPayResult(){
		// With no order number, nothing is queried. Clearing it right after the call means a later
		// onResume cannot query the same order twice.
		if (!TextUtils.isEmpty(order_no)) {
			Call call = PluginApi.service().queryPayResult(order_no, "");
			LoginRepository.INSTANCE.anyCallbackNeedError(call,new ResultCallBack<Object>() {
					@Override
					public void onSuccess(Object result) {
							getUserinfo();
							//支付成功
							if(ZCProxy.zcsdkEventReceiver!=null)
							{
							    ZCProxy.zcsdkEventReceiver.onZCPaySuccess();
							}
							ToastView.makeText(mContext, "支付成功");
							finish();
					}
					@Override
					public void onFailure(String error) {
						//支付失败
						if(ZCProxy.zcsdkEventReceiver!=null)
						{
						    // A stored Alipay error message takes precedence over the server's. It
						    // is cleared after use so a later failure does not repeat it.
						    ZCProxy.zcsdkEventReceiver.onZCPayFailed(alipayError != null ? alipayError : error);
						}
						alipayError = null;

						ToastView.makeText(mContext, error);

							getUserinfo();

					}
			
			});
			order_no = "";
		}
	}
	
	/**
	 * 调用alipay支付接口，alipay支付接口请遵照官方接口文档，成功时会提示“支付成功”
	 * */
	private void doAlipay(String pay_param) {
		// Alipay success still goes through queryPayResult, so the game hears success from the
		// server's view of the order rather than from the client result.
		new Alipay(this, pay_param, new Alipay.AlipayResultCallBack() {

			@Override
			public void onSuccess() {
					queryPayResult();

			}

			@Override
			public void onDealing() {
				ToastView.toastInfo(mContext, "支付处理中...");
			}

			@Override
			public void onError(int error_code) {
					// The server is still asked for the order state, because the client-side error
					// may not match it; the game hears once, from its answer, with this message if
					// the order is not paid.
					queryPayResult();

					if(ZCProxy.zcsdkEventReceiver!=null)
					{
						// The message is stored only when a receiver exists, since only
						// queryPayResult's failure callback reads it. Codes 1 to 3 map to parse,
						// payment-code and network errors, and any other code to a generic error.
						switch (error_code) {
						case 1: alipayError = "支付失败:支付结果解析错误";break;
						case 2: alipayError = "支付错误:支付码支付失败";break;
						case 3: alipayError = "支付失败:网络连接错误";break;
						default: alipayError = "支付错误";break;
						}
					}

			}

			@Override
			public void onCancel() {
				ToastView.toastInfo(mContext, "已取消支付");
			}

			@Override
			public void onComplete() {

			}
		}).doPay();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The coupon screen returns a "userCoupon" flag. False clears any earlier coupon, and the
		// totals are recomputed either way.
		if (requestCode == 1111 && resultCode == RESULT_OK) {
			boolean isUserCoupon = data.getBooleanExtra("userCoupon", false);
			if (isUserCoupon) {
				coupon = (CouponBean) data.getSerializableExtra("coupon");
             }else{
             	coupon = null;
			}
			updateLockState();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the WeChat web payment triggers the result query. Because order_no is
		// cleared once queried, later resumes do nothing until the next recharge.
		if (isWxPay && recallWxSuccess) {
			queryPayResult();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The system back action finishes the screen and then reports cancellation, the same way
		// the back icon does.
		super.onBackPressed();
	    //支付取消
	    if(ZCProxy.zcsdkEventReceiver!=null)
	    {
			ZCProxy.zcsdkEventReceiver.onZCPayCancel();
	    }
	}
	

}
