/*
 * Screen for creating a new sub-account from a name the user types. Tapping the submit button
 * reads the text field and shows a prompt if it is empty. Otherwise it disables the button and
 * sends a createSubAccount request through LoginRepository.anyCallback. On a non-null result, the
 * cached account list in the UserInfo singleton is replaced with the returned list and the screen
 * closes. onComplete makes the button clickable again.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ZCAddSubaccountActivity extends BaseActivity {
    private Context mContext;
    private String name;
    private EditText zc_add_subaccount_name;
    private Button zc_add_subaccount_btn;
    private ConfigUtil cfg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        // The layout is looked up by resource name at runtime. init must run after this call,
        // because findViewById only finds views once the layout is inflated.
        setContentView(Util.getIdByName(mContext, "layout", "zc_add_subaccount"));
        init();
        initListener();
        if (cfg == null) {
            cfg = ConfigUtil.ins(this);
        }
    }

    private void initListener() {
        zc_add_subaccount_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name field is shared state: addSubaccount reads it, so it has to be assigned
                // before that call.
                name = zc_add_subaccount_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastView.toastInfo(mContext, "请输入小号名称");
                } else {
                    // Turning off clicks stops duplicate create requests while one is in flight.
                    // onComplete turns them back on.
                    zc_add_subaccount_btn.setClickable(false);
                    addSubaccount();
                }
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "zc_add_subaccount_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        zc_add_subaccount_name = findViewById(Util.getIdByName(mContext, "id", "zc_add_subaccount_name"));
        zc_add_subaccount_btn = findViewById(Util.getIdByName(mContext, "id", "zc_add_subaccount_btn"));
    }

    private Map<String, String> getBaseMap() {
        return new HashMap<>();
    }

    private void addSubaccount() {
        // The request carries only the typed name; no other parameters are added here.
        Call call = PluginApi.service().createSubAccount(name);
        LoginRepository.INSTANCE.anyCallback(this, call, new ResultCallBack<ArrayList<SubAccount>>() {

            @Override
            public void onSuccess(ArrayList<SubAccount> result) {
                // A null result leaves the screen open and the cache untouched, while onComplete
                // still re-enables the button.
                if (result != null) {
                    ToastView.toastInfo(mContext, "创建成功");
                    // Clearing and then adding leaves the cache holding exactly the returned
                    // accounts. Any account missing from the response drops out of the cached
                    // list.
                    UserInfo.getInstance().getAccounts().clear();
                    UserInfo.getInstance().getAccounts().addAll(result);
                    finish();
                }
            }

            @Override
            public void onComplete() {
                // Runs after the request finishes, so the user can submit again.
                zc_add_subaccount_btn.setClickable(true);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
