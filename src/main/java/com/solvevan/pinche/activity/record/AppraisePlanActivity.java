/*
 * Lets the user rate each co-rider of one plan and send the ratings to the server. onCreate reads
 * the plan id and user type from the launching Intent, then RequestPlanTask loads the rider list
 * into results. On success initEvalation builds one PlanEvaluateInfo and one inflated row with a
 * ViewHolder per rider, keeping evalInfos and holders at the same indexes, and
 * AppraiseStarClickListener writes each star click into that row's rating objects. The submit
 * button gathers the not-yet-rated rows into a JSON array, AppraisePlanTask posts it, and after
 * the user confirms success the caller receives result code 11.
 */
package com.solvevan.pinche.activity.record;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.dialog.AlertDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.PlanEvaluateInfo;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.entity.TUserEvaluateStar;
import com.solvevan.pinche.entity.User;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;

public class AppraisePlanActivity extends BaseActivity implements IActivity {

    /**
     * Container that receives one inflated rider row per result in initEvalation, in results
     * order.
     */
    LinearLayout appraisePanel;

    /**
     * Read from the "planpkid" extra, -1 when the extra is absent.
     */
    Integer planpkid;

    /**
     * Read from the "usertype" extra; "1" sends the ratings to the evaluateDriver endpoint, and
     * any other value, null included, to evaluatePassengers.
     */
    String usertype;

    /**
     * One entry per rider in results order; stays null until a load succeeds with at least one
     * rider, which the submit handler treats as nothing to send.
     */
    ArrayList<PlanEvaluateInfo> evalInfos = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinche_appraise_list);
        // The list must exist before RequestPlanTask runs, because its doInBackground appends each
        // parsed rider to it.
        results = new ArrayList<PlanResult>();
        initParams();
        initViews();
        initEvents();
        // Runs after initParams so the task receives the planid from the Intent rather than null.
        new RequestPlanTask(planid).execute();
    }

    public void initParams() {
        Intent intent = getIntent();
        planpkid = intent.getIntExtra("planpkid", -1);
        planid = intent.getStringExtra("planid");
        usertype = intent.getStringExtra("usertype");
    }

    @Override
    public void initViews() {
        setBackbuttonVisible(true);
        setCustomTitle("评价");
        appraisePanel = (LinearLayout) this.findViewById(R.id.appraise_panel);
    }

    @Override
    public void initEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        this.findViewById(R.id.submit_appraise_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // evalInfos is still null when the load failed or returned no riders, so the
                // no-user message shows instead of a request.
                if (evalInfos != null) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < evalInfos.size(); i++) {
                        PlanEvaluateInfo pei = evalInfos.get(i);
                        // Already rated rows are skipped. holders.get(i) matches evalInfos.get(i)
                        // because initEvalation adds to both lists in the same loop pass, and the
                        // typed text is copied into notes just before conversion, so whatever is
                        // in the box at tap time is sent.
                        if (!pei.pr.evaluate) {
                            pei.notes.content = holders.get(i).appraiseCtxTv.getText().toString();
                            JSONObject obj = pei.toJSONObject();
                            array.add(obj);
                        }
                    }

                    // When every rider was already rated the array stays empty and no request is
                    // made, e.g. two riders both with evaluate true give size 0 and the message.
                    if (array.size() > 0) {
                        String data = array.toJSONString();
                        new AppraisePlanTask(data).execute();
                    } else {
                        showLoadingDialog("无用户信息!");
                    }
                } else {
                    showLoadingDialog("无用户信息!");
                }
            }

        });

    }

    /**
     * Filled by RequestPlanTask in server order; initEvalation reads it only after that task has
     * finished.
     */
    ArrayList<PlanResult> results = null;

    int currentSel = -1;

    String planid = null;

    /**
     * Row holders in the same order as evalInfos; the submit handler reads each row's comment text
     * by index.
     */
    ArrayList<ViewHolder> holders = new ArrayList<AppraisePlanActivity.ViewHolder>();

    /**
     * Builds the rows once the load succeeded, returning early with evalInfos still null when no
     * rider came back. Each row is inflated without a parent and then appended, so rows appear in
     * results order.
     */
    public void initEvalation() {

        if (results == null || results.isEmpty())
            return;
        String userid = SharedPreferencesUtil.getString("userid", "");

        evalInfos = new ArrayList<PlanEvaluateInfo>(results.size());

        for (int i = 0; i < results.size(); i++) {
            PlanEvaluateInfo pinfo = new PlanEvaluateInfo(results.get(i), planid, userid);
            evalInfos.add(pinfo);
            View view = layoutInflater.inflate(R.layout.activity_pinche_appraise_user_item, null);
            appraisePanel.addView(view);
            ViewHolder holder = new ViewHolder(view);
            holders.add(holder);
            // Wires the star listeners to pinfo's own rating objects, so clicks change the same
            // PlanEvaluateInfo the submit handler later converts with toJSONObject.
            renderAppraiseEvent(holder, pinfo);

            // Name, level icon and photo are filled only when the result carries a user; otherwise
            // the row keeps its layout defaults.
            if (pinfo.pr != null && pinfo.pr.tuser != null) {
                User user = pinfo.pr.tuser;
                String nickname = pinfo.pr.getCombineRoleUserNameWay2(user.nickname);
                holder.userNameTv.setText(nickname);
                holder.userLevelImg.setImageResource(user.getLevelStarRes());
                FillImageFactory.fillImageView(holder.userHeadImg, user.userphotopath);
            }
        }
    }

    /**
     * Rated riders get the already-rated panel in place of the detail panel. The fourth star group
     * is shown only when the rider's usertype is "1"; any other value, null included, hides it.
     * Listeners for star groups 1 to 4 are attached in every case.
     */
    public void renderAppraiseEvent(ViewHolder holder, PlanEvaluateInfo info) {

        if (info != null && info.pr != null) {
            if (info.pr.evaluate) {
                holder.appraisePanel.setVisibility(View.GONE);
                holder.hasAppraisePanel.setVisibility(View.VISIBLE);
            }
            if ("1".equals(info.pr.usertype)) {
                holder.panel4.setVisibility(View.VISIBLE);
            } else if ("2".equals(info.pr.usertype)) {
                holder.panel4.setVisibility(View.GONE);
            } else {
                holder.panel4.setVisibility(View.GONE);
            }
        }

        // Each listener registers itself on its five stars in its constructor, so the instance
        // need not be kept.
        new AppraiseStarClickListener(info.star1, holder, 1);
        new AppraiseStarClickListener(info.star2, holder, 2);
        new AppraiseStarClickListener(info.star3, holder, 3);
        new AppraiseStarClickListener(info.star4, holder, 4);

    }

    /**
     * Caches the views of one rider row so the star listeners and the submit handler reach them
     * without repeated lookups.
     */
    class ViewHolder {
        View hasAppraisePanel;
        View appraisePanel;

        ImageView userHeadImg;
        ImageView userLevelImg;
        TextView userNameTv;
        TextView appraiseScoreTv1;

        TextView appraiseScoreTv2;

        TextView appraiseScoreTv3;

        TextView appraiseScoreTv4;

        ImageView imgType1Star1;

        ImageView imgType1Star2;

        ImageView imgType1Star3;

        ImageView imgType1Star4;

        ImageView imgType1Star5;

        ImageView imgType2Star1;

        ImageView imgType2Star2;

        ImageView imgType2Star3;

        ImageView imgType2Star4;

        ImageView imgType2Star5;

        ImageView imgType3Star1;

        ImageView imgType3Star2;

        ImageView imgType3Star3;

        ImageView imgType3Star4;

        ImageView imgType3Star5;

        ImageView imgType4Star1;

        ImageView imgType4Star2;

        ImageView imgType4Star3;

        ImageView imgType4Star4;

        ImageView imgType4Star5;

        EditText appraiseCtxTv;

        /**
         * Containers of the four star groups; only panel4 is shown or hidden in this file.
         */
        View panel1, panel2, panel3, panel4;

        ViewHolder(View view) {

            hasAppraisePanel = view.findViewById(R.id.hasappraise_panel);
            appraisePanel = view.findViewById(R.id.detail_panel);
            userHeadImg = (ImageView) view.findViewById(R.id.user_head_img);
            userLevelImg = (ImageView) view.findViewById(R.id.user_level_img);
            userNameTv = (TextView) view.findViewById(R.id.user_name_tv);
            appraiseScoreTv1 = (TextView) view.findViewById(R.id.appraise_type1_score);

            appraiseScoreTv2 = (TextView) view.findViewById(R.id.appraise_type2_score);

            appraiseScoreTv3 = (TextView) view.findViewById(R.id.appraise_type3_score);

            appraiseScoreTv4 = (TextView) view.findViewById(R.id.appraise_type4_score);

            imgType1Star1 = (ImageView) view.findViewById(R.id.appraise_star_type1_1);

            imgType1Star2 = (ImageView) view.findViewById(R.id.appraise_star_type1_2);

            imgType1Star3 = (ImageView) view.findViewById(R.id.appraise_star_type1_3);

            imgType1Star4 = (ImageView) view.findViewById(R.id.appraise_star_type1_4);

            imgType1Star5 = (ImageView) view.findViewById(R.id.appraise_star_type1_5);

            imgType2Star1 = (ImageView) view.findViewById(R.id.appraise_star_type2_1);

            imgType2Star2 = (ImageView) view.findViewById(R.id.appraise_star_type2_2);

            imgType2Star3 = (ImageView) view.findViewById(R.id.appraise_star_type2_3);

            imgType2Star4 = (ImageView) view.findViewById(R.id.appraise_star_type2_4);

            imgType2Star5 = (ImageView) view.findViewById(R.id.appraise_star_type2_5);

            imgType3Star1 = (ImageView) view.findViewById(R.id.appraise_star_type3_1);

            imgType3Star2 = (ImageView) view.findViewById(R.id.appraise_star_type3_2);

            imgType3Star3 = (ImageView) view.findViewById(R.id.appraise_star_type3_3);

            imgType3Star4 = (ImageView) view.findViewById(R.id.appraise_star_type3_4);

            imgType3Star5 = (ImageView) view.findViewById(R.id.appraise_star_type3_5);

            imgType4Star1 = (ImageView) view.findViewById(R.id.appraise_star_type4_1);

            imgType4Star2 = (ImageView) view.findViewById(R.id.appraise_star_type4_2);

            imgType4Star3 = (ImageView) view.findViewById(R.id.appraise_star_type4_3);

            imgType4Star4 = (ImageView) view.findViewById(R.id.appraise_star_type4_4);

            imgType4Star5 = (ImageView) view.findViewById(R.id.appraise_star_type4_5);

            appraiseCtxTv = (EditText) view.findViewById(R.id.appraise_content_et);

            panel1 = view.findViewById(R.id.star_panel1);

            panel2 = view.findViewById(R.id.star_panel2);

            panel3 = view.findViewById(R.id.star_panel3);

            panel4 = view.findViewById(R.id.star_panel4);

        }

    }

    /**
     * Loads the riders to rate for the plan. doInBackground runs off the UI thread and only fills
     * results and the status fields; onPostExecute, on the UI thread, sets the submit button and
     * builds the rows.
     */
    class RequestPlanTask extends AsyncTask<Void, Void, Void> {

        String type;
        String msg;
        String planid;

        /**
         * Becomes true when at least one returned rider has evaluate false; it decides whether the
         * submit button is shown.
         */
        boolean canEvaluate = false;

        public RequestPlanTask(String planid) {
            this.planid = planid;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("数据请求中....");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissLoadingDialog();

            // E.g. three riders of whom one is unrated shows the button; all three rated hides it,
            // though the rows are still built.
            findViewById(R.id.submit_appraise_btn).setVisibility(canEvaluate ? View.VISIBLE : View.GONE);

            // Rows are built only when the server answered type "1"; otherwise its msg is shown,
            // or the network error text when msg is blank or the response was empty or failed to
            // parse.
            if ("1".equals(type)) {
                initEvalation();

            } else {
                if (StringUtils.isNotBlank(msg)) {
                    showCustomToast(msg);
                } else {
                    showCustomToast("网络异常!");
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = Net.URL + "phoneapp/myplan/loadEvaluationUserList.do";
            String userid = SharedPreferencesUtil.getString("userid", "");
            String content = HttpPostClient.sendReq(url, new String[] { "userid", "planid" },
                    userid, planid);
            // A blank response leaves type null, which onPostExecute reports as a network error.
            if (StringUtils.isNotBlank(content)) {
                try {
                    JSONObject obj = JSONObject.parseObject(content);
                    if (obj != null) {
                        type = obj.getString("type");
                        msg = obj.getString("msg");
                        JSONArray data = obj.getJSONArray("data");
                        if ("1".equals(type)) {
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject json = data.getJSONObject(i);
                                PlanResult pr = JSONParseFactory.parsePlanResultJSONObject(json);

                                // A single unrated rider is enough to allow submission.
                                if (!pr.evaluate)
                                    canEvaluate = true;

                                results.add(pr);
                            }

                        }
                    }

                } catch (Exception e) {
                    // Any exception while parsing resets all three status fields, so the failure
                    // branch of onPostExecute runs and the submit button stays hidden.
                    type = null;
                    msg = null;
                    canEvaluate = false;
                }
            }
            return null;
        }
    }

    // Binds one row of five rating stars to its score value and label
    class AppraiseStarClickListener implements View.OnClickListener {

        /**
         * The rating object that clicks write into, taken from the row's PlanEvaluateInfo.
         */
        TUserEvaluateStar val;

        ImageView img1, img2, img3, img4, img5;

        TextView scoreTv;

        /**
         * type 1 to 4 picks which star group and which score label of the holder this listener
         * drives.
         */
        AppraiseStarClickListener(TUserEvaluateStar val, ViewHolder holder, int type) {
            this.val = val;

            if (type == 1) {
                this.img1 = holder.imgType1Star1;

                this.img2 = holder.imgType1Star2;

                this.img3 = holder.imgType1Star3;

                this.img4 = holder.imgType1Star4;

                this.img5 = holder.imgType1Star5;

                this.scoreTv = holder.appraiseScoreTv1;

            } else if (type == 2) {
                this.img1 = holder.imgType2Star1;

                this.img2 = holder.imgType2Star2;

                this.img3 = holder.imgType2Star3;

                this.img4 = holder.imgType2Star4;

                this.img5 = holder.imgType2Star5;

                this.scoreTv = holder.appraiseScoreTv2;
            } else if (type == 3) {
                this.img1 = holder.imgType3Star1;

                this.img2 = holder.imgType3Star2;

                this.img3 = holder.imgType3Star3;

                this.img4 = holder.imgType3Star4;

                this.img5 = holder.imgType3Star5;

                this.scoreTv = holder.appraiseScoreTv3;
            } else if (type == 4) {
                this.img1 = holder.imgType4Star1;

                this.img2 = holder.imgType4Star2;

                this.img3 = holder.imgType4Star3;

                this.img4 = holder.imgType4Star4;

                this.img5 = holder.imgType4Star5;

                this.scoreTv = holder.appraiseScoreTv4;
            }
            attackEvent();
        }

        /**
         * Registers this single instance on all five stars; onClick tells them apart by identity.
         */
        public void attackEvent() {
            img1.setOnClickListener(this);
            img2.setOnClickListener(this);
            img3.setOnClickListener(this);
            img4.setOnClickListener(this);
            img5.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Tapping star n fills stars 1 to n and empties the rest; stars 1 and 2 use the bad
            // drawable and 3 to 5 the good one. E.g. tapping the fourth star shows four good stars
            // and sets value 4.
            if (v == img1) {
                img1.setImageResource(R.drawable.star_bad);
                img2.setImageResource(R.drawable.star_null);
                img3.setImageResource(R.drawable.star_null);
                img4.setImageResource(R.drawable.star_null);
                img5.setImageResource(R.drawable.star_null);
                val.value = 1;
            } else if (v == img2) {
                img1.setImageResource(R.drawable.star_bad);
                img2.setImageResource(R.drawable.star_bad);
                img3.setImageResource(R.drawable.star_null);
                img4.setImageResource(R.drawable.star_null);
                img5.setImageResource(R.drawable.star_null);
                val.value = 2;
            } else if (v == img3) {
                img1.setImageResource(R.drawable.star_good);
                img2.setImageResource(R.drawable.star_good);
                img3.setImageResource(R.drawable.star_good);
                img4.setImageResource(R.drawable.star_null);
                img5.setImageResource(R.drawable.star_null);
                val.value = 3;

            } else if (v == img4) {
                img1.setImageResource(R.drawable.star_good);
                img2.setImageResource(R.drawable.star_good);
                img3.setImageResource(R.drawable.star_good);
                img4.setImageResource(R.drawable.star_good);
                img5.setImageResource(R.drawable.star_null);
                val.value = 4;
            } else if (v == img5) {
                img1.setImageResource(R.drawable.star_good);
                img2.setImageResource(R.drawable.star_good);
                img3.setImageResource(R.drawable.star_good);
                img4.setImageResource(R.drawable.star_good);
                img5.setImageResource(R.drawable.star_good);
                val.value = 5;
            }

            // The label follows the stored value, e.g. "3分" after tapping the third star.
            scoreTv.setText(val.value + "分");

        }

    }

    /**
     * Posts the collected ratings as the data parameter, together with the stored user id, to one
     * of two endpoints chosen by the activity's usertype.
     */
    class AppraisePlanTask extends AsyncTask<Void, Void, Void> {

        String type;
        String msg;

        String evaluatePassengerUrl = "phoneapp/myplan/evaluatePassengers.do";

        String evaluateDriverUrl = "phoneapp/myplan/evaluateDriver.do";

        String data;

        AppraisePlanTask(String data) {
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... params) {

            String url;
            // E.g. usertype "1" posts to evaluateDriver.do, while "2" or null posts to
            // evaluatePassengers.do.
            if ("1".equals(usertype)) {
                url = Net.URL + evaluateDriverUrl;
            } else {
                url = Net.URL + evaluatePassengerUrl;
            }
            String userid = SharedPreferencesUtil.getString("userid", "");
            String content = HttpPostClient
                    .sendReq(url, new String[] { "userid", "data" }, userid, data);
            // A blank response or a parse error leaves type null, so onPostExecute shows the
            // failure message.
            if (StringUtils.isNotBlank(content)) {
                try {
                    JSONObject obj = JSONObject.parseObject(content);
                    if (obj != null) {
                        type = obj.getString("type");
                        msg = obj.getString("msg");
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("数据请求中....");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissLoadingDialog();

            // On success the dialog's confirm sets result code 11 with an empty Intent and closes
            // the activity; any other dialog event does nothing.
            if ("1".equals(type)) {

                new AlertDialog(AppraisePlanActivity.this, "评价", "评价成功!", new IDialogListener() {

                    @Override
                    public void onSelect(Context ctx, IDialogEvent event, Object... params) {
                        if (IDialogEvent.SURE == event) {

                            Intent data = new Intent();
                            setResult(11, data);
                            finish();
                        }

                    }
                }).show();

            } else {
                if (StringUtils.isNotBlank(msg)) {
                    showCustomToast(msg);
                } else {
                    showCustomToast("网络异常!");
                }
            }
        }
    }

}
