/*
 * Shows a full-screen real-name form for a name and an ID card number, posts them with the stored
 * token to the server, and passes the resulting status to the game. onCreate sets orientation and
 * panel width from the "sreen" preference before initView wires the buttons. onClick checks the
 * input, opens a loading dialog and sends the request with this activity as listener. onSuccess or
 * onFailed then close that dialog and either notify Wan3456.userListener and finish, or show a
 * failure toast. The "yssdk_info" preferences supply the screen mode, tip text and token.
 */
package com.obteria.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.sdk.Wan3456;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.DesTool;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends Activity implements View.OnClickListener, HttpUtils_2.HttpSingleListener{
    private EditText nameEt,numEt;
    private Button submitBtn,ignoreBtn;
    private Dialog dialog;
    /**
     * Opened in onCreate before initView, because initView and onClick both read it.
     */
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 加载布局
        this.setContentView(Helper.getLayoutId(this, "wan3456_view_certification"));
        sharedPreferences = this.getSharedPreferences("yssdk_info", MODE_PRIVATE);
        // A stored "sreen" of 5 selects portrait; any other value, including the missing-key
        // default 4, selects landscape.
        if (sharedPreferences.getInt("sreen", 4) == 5) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        LinearLayout lin = findViewById(Helper.getResId(this,"wan3456_login_manual_line"));
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width;
        // The panel width is a fraction of the display width: a 1080-pixel display gives 918 in
        // portrait (0.85) and 518 otherwise (0.48 gives 518.4, truncated by the cast).
        if (sharedPreferences.getInt("sreen",4) == 5){
            width =  (int) (display.getWidth() * 0.85);
        }else {
            width =  (int) (display.getWidth() * 0.48);
        }

        ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
        layoutParams.width = width;
        lin.setLayoutParams(layoutParams);

        initView();
    }

    private void initView(){
        TextView textView = findViewById(Helper.getResId(this,"wan3456_certification_tip"));
        // Falls back to the built-in tip both when the key is absent and when it is stored as an
        // empty string.
        String tip = sharedPreferences.getString("identify_msg","根据国家规定，建议你进行实名认证");
        if (TextUtils.isEmpty(tip)){
            tip = "根据国家规定，建议你进行实名认证";
        }
        textView.setText(tip);
        nameEt = findViewById(Helper.getResId(this, "wan3456_login_name"));
        numEt  = findViewById(Helper.getResId(this,"wan3456_login_num"));
        submitBtn = findViewById(Helper.getResId(this,"wan3456_certificat_sumbit"));
        ignoreBtn = findViewById(Helper.getResId(this,"wan3456_certificat_ignore"));
        // The label set in the layout is replaced here; onClick only closes the activity for this
        // button.
        ignoreBtn.setText("返回");
        submitBtn.setOnClickListener(this);
        ignoreBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Resource ids are resolved by name at runtime, so the layout must define these exact
        // names.
        if (view.getId() == Helper.getResId(this, "wan3456_certificat_sumbit")){
            String trueName,idCard;
            trueName = nameEt.getText().toString();
            idCard = numEt.getText().toString();
            // Only emptiness is checked, and the name is checked first, so with both fields empty
            // only the name toast appears.
            if (TextUtils.isEmpty(trueName)){
                ToastTool.showToast(this,"姓名不能为空", Toast.LENGTH_SHORT);
            }else if (TextUtils.isEmpty(idCard)){
                ToastTool.showToast(this,"身份证号码不能为空", Toast.LENGTH_SHORT);
            }else {
                try{
                    dialog = Helper.loadingDialog(this,"实名认证...");
                    MyJSONObject params = new MyJSONObject();
                    // A missing token is sent as an empty string.
                    params.put("token",sharedPreferences.getString("token",""));
                    params.put("true_name",trueName);
                    params.put("id_card",idCard);
                    params.put("type","login");
                    // The signature is computed over the serialized params, so every field must be
                    // added before this call.
                    String sign = DesTool.getSign(this,params.toString(), sharedPreferences);
                    HttpUtils_2 httpUtils2 = HttpUtils_2.getInstance();
                    // This activity is the listener, so the reply arrives in onSuccess or
                    // onFailed.
                    httpUtils2.doPost(-1,"https://apix.sdkhost.example/v3/user/setidcard?sign=" +sign,params,this);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }else if (view.getId() == Helper.getResId(this,"wan3456_certificat_ignore")){
            this.finish();
        }

    }

    @Override
    public void onFailed(int type) {
        LogUtils.d("实名认证type---->" + type);
        // Cancels the loading dialog if one exists, then shows the same failure toast whatever the
        // type.
        if (dialog != null) {
            dialog.cancel();
        }
        ToastTool.showToast(this,"实名认证失败",Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(String response) {
        LogUtils.d("实名认证response---->" + response);
        dialog.cancel();
        try{
            JSONObject jsonObject = new JSONObject(response);
            // Only errno 1 counts as success; any other value, or a missing field that optInt
            // reads as 0, shows a toast and leaves the form open for another try.
            if (jsonObject.optInt("errno") == 1){
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // 通知游戏实名认证结果
                Wan3456.userListener.onCertification(dataObject.optInt("identify_status",3));
                this.finish();
            }else {
                ToastTool.showToast(this,"实名认证失败",Toast.LENGTH_SHORT);
            }
        }catch (JSONException e){
            e.printStackTrace();
            ToastTool.showToast(this,"实名认证失败",Toast.LENGTH_SHORT);
        }
    }
}
