/*
 * Lets the signed-in user change their password. The confirm button checks the three fields in
 * turn, and once every check passes it starts an UpdatePwdTask that posts the old and new password
 * to the server off the main thread. The task shows a loading dialog first and reads the JSON
 * reply's type and msg in the background. Back on the main thread, a type of "1" closes the
 * screen; otherwise it shows the server message, or a network-error toast when there is none.
 */
package com.solvevan.pinche.activity.center;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

/**
 * @ClassName: UserUpdatePwdUI
 * @Description: 修改密码界面
 */
public class UserUpdatePwdUI extends BaseActivity implements IActivity {

    EditText oldpwdEt;
    EditText newpwdEt1;
    EditText newpwdEt2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_update_pwd);
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        setBackbuttonVisible(true);
        setCustomTitle("修改密码");

        oldpwdEt = (EditText) findViewById(R.id.oldpwd_et);
        newpwdEt1 = (EditText) findViewById(R.id.newpwd1_et);
        newpwdEt2 = (EditText) findViewById(R.id.newpwd2_et);

    }

    @Override
    public void initEvents() {
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldpwd = oldpwdEt.getText().toString();
                String newpwd1 = newpwdEt1.getText().toString();
                String newpwd2 = newpwdEt2.getText().toString();
                // Checks run in order and stop at the first failure, so only one toast shows. The
                // length check sees the trimmed new password, so "  abc  " (length 3 after trim)
                // is rejected, yet the untrimmed text is what gets sent.
                if (StringUtils.isBlank(oldpwd)) {
                    showCustomToast("请输入原密码!");
                } else if (StringUtils.isBlank(newpwd1)) {
                    showCustomToast("请输入新密码!");
                } else if (!newpwd1.equals(newpwd2)) {
                    showCustomToast("新密码请输入一致!");
                } else if (newpwd1.trim().length() < 6) {
                    showCustomToast("密码长度最少需要6位!");
                } else {
                    new UpdatePwdTask(oldpwd, newpwd1, newpwd2).execute();
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class UpdatePwdTask extends AsyncTask<Void, Void, Void> {

        /**
         * Copies of the field text taken at click time, so edits made while the request runs do
         * not change what is sent.
         */
        String oldpwd = null;
        String newpwd1 = null;
        String newpwd2 = null;

        /**
         * Filled by doInBackground and read by onPostExecute; both stay null when there is no
         * reply or it cannot be parsed, which leads to the network-error toast.
         */
        String type = null;
        String msg = null;

        UpdatePwdTask(String oldpwd, String newpwd1, String newpwd2) {
            this.oldpwd = oldpwd;
            this.newpwd1 = newpwd1;
            this.newpwd2 = newpwd2;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("数据请求中....");
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            if ("1".equals(type)) {
                showCustomToast("密码更新成功!");
                finish();
            } else {
                if (StringUtils.isNotBlank(msg))
                    showCustomToast(msg);
                else
                    showCustomToast("网络异常!");
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = new StringBuilder(Net.URL).append(
                    "phoneapp/user/modifyPwd.do").toString();
            // The user id comes from shared preferences and falls back to an empty string when
            // none is stored.
            String userid = SharedPreferencesUtil.getString(
                    "userid", "");
            // The parameter names are listed in the same order as the values after them. Only the
            // first new password goes out as npwd; the confirmation copy is not sent.
            String result = HttpPostClient.sendReq(url, new String[] { "userid",
                    "opwd", "npwd" }, userid, oldpwd, newpwd1);
            if (StringUtils.isNotBlank(result)) {
                try {
                    JSONObject dataobj = JSONObject.parseObject(result);
                    if (dataobj != null) {
                        type = dataobj.getString("type");
                        msg = dataobj.getString("msg");
                    }
                } catch (Exception e) {

                }

            }
            return null;
        }
    }
}
