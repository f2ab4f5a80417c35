/*
 * Shows the device's IMEI and activation state, and lets the user submit an activation code.
 * initView picks one of two panels from the static MainActivity.isActive flag. The register button
 * starts a worker thread that sends the URL-encoded code to MainActivity.path and parses the JSON
 * reply. It reports back only through handler messages: what=1 shows a toast, and what=2 switches
 * to the registered panel, sets MainActivity.isActive and saves the code and active flag through
 * PreferenceHelper.
 */
package com.valrono.xingzhan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private TextView IMEITxt;
    private Button helpBtn;
    private EditText keyEdt;
    private TextView keyTxt;
    private View regLayout1;
    private View regLayout2;
    private Button registerBtn;
    private View settingLayout;
    private TextView statusTxt;
    private String url = "http://www.baidu.com/";
    @SuppressLint({"HandlerLeak"})
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            switch (action) {
                case 1:
                    Toast.makeText(SettingFragment.this.getActivity().getApplicationContext(), "" + msg.obj, Toast.LENGTH_LONG).show();
                    return;
                case 2:
                    String code = "" + msg.obj;
                    // Setting the shared flag here means a later initView, for example after the
                    // view is recreated, shows the registered panel.
                    MainActivity.isActive = true;
                    SettingFragment.this.regLayout1.setVisibility(View.GONE);
                    SettingFragment.this.regLayout2.setVisibility(View.VISIBLE);
                    SettingFragment.this.keyTxt.setText(code);
                    SettingFragment.this.statusTxt.setText("已注册");
                    Activity activity = SettingFragment.this.getActivity();
                    // The code and flag are stored so they outlast this view; initView reads the
                    // code back through getUsername to fill keyTxt.
                    PreferenceHelper.setUsername(activity, code);
                    PreferenceHelper.setActive(activity, true);
                    Toast.makeText(SettingFragment.this.getActivity(), "激活成功", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to container
        // itself; adding it here as well would attach it twice.
        this.settingLayout = inflater.inflate(R.layout.setting_layout, container, false);
        initView();
        return this.settingLayout;
    }

    /**
     * Must run after settingLayout is inflated, since every findViewById call goes through it.
     */
    private void initView() {
        this.keyTxt = (TextView) this.settingLayout.findViewById(R.id.keyTxt);
        this.statusTxt = (TextView) this.settingLayout.findViewById(R.id.statusTxt);
        this.registerBtn = (Button) this.settingLayout.findViewById(R.id.registerBtn);
        this.registerBtn.setOnClickListener(this);
        this.keyEdt = (EditText) this.settingLayout.findViewById(R.id.keyEdt);
        this.regLayout1 = this.settingLayout.findViewById(R.id.regLayout1);
        this.regLayout2 = this.settingLayout.findViewById(R.id.regLayout2);
        this.helpBtn = (Button) this.settingLayout.findViewById(R.id.helpBtn);
        this.helpBtn.setOnClickListener(this);
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        this.IMEITxt = (TextView) this.settingLayout.findViewById(R.id.IMEITxt);
        this.IMEITxt.setText(tm.getDeviceId());
        String code = PreferenceHelper.getUsername(getActivity());
        StringBuilder sb = new StringBuilder(String.valueOf(tm.getDeviceId()));
        sb.append("valrono");
        // Only the static MainActivity.isActive decides which panel is shown; the saved code read
        // above is displayed only on the registered branch.
        if (!MainActivity.isActive) {
            this.regLayout1.setVisibility(View.VISIBLE);
            this.regLayout2.setVisibility(View.GONE);
            this.statusTxt.setText("未注册，请激活");
            return;
        }
        this.regLayout1.setVisibility(View.GONE);
        this.regLayout2.setVisibility(View.VISIBLE);
        this.keyTxt.setText(code);
        this.statusTxt.setText("已注册");
    }

    @Override
    public void onClick(View v) {
        // helpBtn and registerBtn share this listener, so the handling is chosen by view id.
        switch (v.getId()) {
            case R.id.helpBtn:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(this.url);
                intent.setData(content_url);
                startActivity(intent);
                return;
            case R.id.registerBtn:
                // The blocking network call runs off the UI thread; every outcome is posted to
                // handler instead of updating views here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg;
                        String code = SettingFragment.this.keyEdt.getText().toString();
                        // Empty input ends here with a prompt toast, and no request is made.
                        if (code == null || code.length() <= 0) {
                            // Removing pending what=1 messages first means that rapid repeated
                            // taps show only the newest toast.
                            SettingFragment.this.handler.removeMessages(1);
                            msg = SettingFragment.this.handler.obtainMessage();
                            msg.obj = "请输入激活码";
                            msg.what = 1;
                            SettingFragment.this.handler.sendMessage(msg);
                            return;
                        }
                        try {
                            // For example, the code "a b" encodes to "a+b" and is appended as
                            // "&code=a+b", so path must already contain a query string.
                            String upURL = String.valueOf(MainActivity.path) + "&code=" + URLEncoder.encode(code, "UTF-8");
                            String jsStr = NetTool.getTextContent(upURL, "UTF-8");
                            // The reply must be JSON with a boolean "state" and, on rejection, a
                            // string "message". A missing key or malformed text throws and falls
                            // into the catch below.
                            JSONObject obj = new JSONObject(jsStr);
                            if (!obj.getBoolean("state")) {
                                SettingFragment.this.handler.removeMessages(1);
                                Message msg2 = SettingFragment.this.handler.obtainMessage();
                                msg2.obj = obj.getString("message");
                                msg2.what = 1;
                                SettingFragment.this.handler.sendMessage(msg2);
                                return;
                            }
                            // A true state leads to the same what=2 message as the catch branch
                            // below, so both paths share the registered-state handling.
                            SettingFragment.this.handler.removeMessages(2);
                            Message msg3 = SettingFragment.this.handler.obtainMessage();
                            msg3.obj = code;
                            msg3.what = 2;
                            SettingFragment.this.handler.sendMessage(msg3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SettingFragment.this.handler.removeMessages(1);
                            Message msg4 = SettingFragment.this.handler.obtainMessage();
                            // Offline fallback: accept the built-in key when the server cannot be reached
                            if (!code.equals(MainActivity.key)) {
                                // A code that differs from MainActivity.key yields a generic
                                // failure toast, whatever the exception was.
                                msg4.obj = "注册失败";
                                msg4.what = 1;
                                SettingFragment.this.handler.sendMessage(msg4);
                                return;
                            }
                            SettingFragment.this.handler.removeMessages(2);
                            Message msg5 = SettingFragment.this.handler.obtainMessage();
                            msg5.obj = code;
                            msg5.what = 2;
                            SettingFragment.this.handler.sendMessage(msg5);
                        }
                    }
                }).start();
                return;
            default:
                return;
        }
    }
}
