/*
 * Lists the signed-in user's sub-accounts, read straight from the shared list in UserInfo, and
 * lets the user switch to one, open the add screen, or sign out. Tapping a row makes that
 * sub-account current, reports the switch, moves it to the head of the list, starts DownTimer and
 * runs ZCProxy's login-success hooks. It then requests the announcement and finishes every
 * activity Util tracks. The sign-out button opens a confirm dialog whose right button reports the
 * sign-out and, 50 ms later, clears the login info. The adapter keeps no copy of the list, so
 * onResume redraws it and rechecks the add button.
 */
package com.ellelix.zcgamesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.floater.PluginFloater;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.AnnounceBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.DownTimer;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

public class ZCSwitchSubaccountActivity extends BaseActivity {
	private TextView zc_switch_subaccount_nickname,zc_switch_subaccount_switchbtn,zc_switch_subaccount_add;
	private RecyclerView zc_switch_subaccount_recycler;
	private Context mContext;
	private ConfigUtil cfg;
	private AlertDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used only for resource lookups and inflation; the dialog
		// below is built with the activity itself.
		mContext=getApplicationContext();
		setContentView(Util.getIdByName(mContext, "layout", "zc_switch_subaccount"));
		// init must come first: the adapter setup and the listeners use the views it looks up.
		init();
		setupRecyclerView();
		initListener();
		if (cfg==null){
			cfg=ConfigUtil.ins(this);
		}
	}
	private void initListener() {
		zc_switch_subaccount_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The add screen opens on top; when it closes, onResume redraws the list and
				// rechecks the ten-account limit.
				Intent intent=new Intent(ZCSwitchSubaccountActivity.this,ZCAddSubaccountActivity.class);
				startActivity(intent);
			}
		});
		zc_switch_subaccount_switchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Whatever its name, this button opens the sign-out confirmation rather than
				// switching accounts.
				switchDialog();
			}
		});
	}

	private void init() {
		zc_switch_subaccount_nickname= findViewById(Util.getIdByName(mContext, "id", "zc_switch_subaccount_nickname"));
		zc_switch_subaccount_switchbtn= findViewById(Util.getIdByName(mContext, "id", "zc_switch_subaccount_switchbtn"));
		zc_switch_subaccount_add= findViewById(Util.getIdByName(mContext, "id", "zc_switch_subaccount_add"));
		zc_switch_subaccount_recycler= findViewById(Util.getIdByName(mContext, "id", "zc_switch_subaccount_recycler"));
		updateAddBtn();
		zc_switch_subaccount_nickname.setText("欢迎你，"+ UserInfo.getInstance().getNickname());
	}
	private void setupRecyclerView() {
		LinearLayoutManager linearLayoutManager =new LinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		zc_switch_subaccount_recycler.setLayoutManager(linearLayoutManager);
		// The adapter reads UserInfo's list on every call, so edits made elsewhere show only after
		// notifyDataSetChanged, as onResume does.
		zc_switch_subaccount_recycler.setAdapter(new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "zc_adapter_subaccount_item"), parent, false);
				return new SubaccountHolder(view);
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				SubaccountHolder subaccountHolder = (SubaccountHolder) holder;
				// Position indexes the shared list directly, so the list must not shrink between
				// getItemCount and binding.
				SubAccount subAccount = UserInfo.getInstance().getAccounts().get(position);
				subaccountHolder.bind(subAccount, position);
			}

			@Override
			public int getItemCount() {
				return UserInfo.getInstance().getAccounts().size();
			}

		});
	}

	/**
	 * Holds one row's views, found by resource name; the row's click listener is replaced on every
	 * bind.
	 */
	class SubaccountHolder extends RecyclerView.ViewHolder {
		private View zc_adapter_switch_subaccout_layout;
		private TextView zc_adapter_switch_subaccout_name;
		private SubAccount mItem;
		public SubaccountHolder(View itemView) {
			super(itemView);
			zc_adapter_switch_subaccout_name = itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_switch_subaccout_name"));
			zc_adapter_switch_subaccout_layout= itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_switch_subaccout_layout"));
		}

		public void bind(final SubAccount subaccount, final int position) {
			mItem = subaccount;
			zc_adapter_switch_subaccout_name.setText(mItem.getName());
			zc_adapter_switch_subaccout_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SubAccount.getInstance().setSubAccount(mItem);
					Call switchCall = PluginApi.service().reportSwitchSubaccount(mItem.getId());
					// The switch report ignores its result, since the callback is empty.
					LoginRepository.INSTANCE.anyCallback(switchCall, new ResultCallBack() {});
					// Moves the chosen entry to the front by index: with accounts [A, B, C] and C
					// tapped at position 2, the list becomes [C, A, B]. The first row is already
					// in place and is left alone.
					if (position != 0) {
						UserInfo.getInstance().getAccounts().remove(position);
						UserInfo.getInstance().getAccounts().add(0, mItem);
					}
					// Starts the timer whose duration the sign-out request later reports.
					DownTimer.start();
					if (ZCProxy.zcsdkEventReceiver != null) {
						ZCProxy.zcsdkEventReceiver.onZCLoginSuccess(subaccount);
					}
					ZCProxy.registerFloaterImpl(PluginFloater.getInstance());
					ZCProxy.loginSuccess();
					Call announceCall = PluginApi.service().getAnnounce();
					// The announcement opens only when the stored announce time falls on a
					// different day than today: both are formatted as yyyy-MM-dd and compared, and
					// the result must also carry a non-empty URL.
					LoginRepository.INSTANCE.anyCallback(ZCProxy.activity, announceCall, new ResultCallBack<AnnounceBean>() {
						@Override
						public void onSuccess(AnnounceBean result) {
							if (result!=null&&!TextUtils.isEmpty(result.getUrl())){
								String announceTime= DateCompat.getDateString(SPUtil.getAnnounceTime(ZCProxy.activity),"yyyy-MM-dd");
								String current=DateCompat.getCurrentDateString("yyyy-MM-dd");
								if (!current.equals(announceTime)){
									Intent intent=new Intent(ZCProxy.activity, ZCAnnounceActivity.class);
									intent.putExtra("announceBean",result);
									startActivity(intent);
								}
							}
						}
					});
					// Closes every activity in Util's list right after the announcement request is
					// queued, without waiting for its reply.
					for (int i=0;i<Util.getActivityList().size();i++){
						Util.getActivityList().get(i).finish();
					}
				}
			});
		}
	}
	/**
	 * Any dialog still showing is dismissed first so only one confirmation is on screen.
	 */
	private void switchDialog(){
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
		mDialog = new AlertDialog.Builder(ZCSwitchSubaccountActivity.this).create();
		mDialog.show();
		// The custom layout is set after show(), once the dialog's window exists.
		mDialog.getWindow().setContentView(Util.getIdByName(mContext, "layout", "zc_dialog_switch"));
		TextView btnL = mDialog.getWindow().findViewById(Util.getIdByName(mContext, "id", "zc_dialog_btn1"));
		TextView btnR = mDialog.getWindow().findViewById(Util.getIdByName(mContext, "id", "zc_dialog_btn2"));
		btnL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		btnR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Call signoutCall = PluginApi.service().signout(DownTimer.duration);
				LoginRepository.INSTANCE.anyCallback(signoutCall, new ResultCallBack() {});
				Handler handler = new Handler();
				// A main-thread handler finishes the tracked activities and clears login info 50
				// ms after the sign-out request is queued; the reply is not awaited.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						for (int i=0;i<Util.getActivityList().size();i++){
							Util.getActivityList().get(i).finish();
						}
						ZCProxy.clearLoginInfo(Util.getFragmentActivity(view.getContext()));
						mDialog.dismiss();
					}
				},50);

			}
		});
	}
	/**
	 * At ten or more sub-accounts the add button is disabled and below ten it is enabled, so
	 * repeated calls follow the current count.
	 */
	private void updateAddBtn(){
		if (UserInfo.getInstance().getAccounts().size()>=10){
			zc_switch_subaccount_add.setEnabled(false);
		}else {
			zc_switch_subaccount_add.setEnabled(true);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (zc_switch_subaccount_recycler!=null){
			zc_switch_subaccount_recycler.getAdapter().notifyDataSetChanged();
			updateAddBtn();
		}
	}
	/**
	 * Left empty, so the back key cannot leave this screen; it closes only through a row tap or
	 * sign-out.
	 */
	@Override
	public void onBackPressed() {

	}
}
