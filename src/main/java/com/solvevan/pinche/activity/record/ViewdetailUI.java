/*
 * Shows the plan dates of a carpool application as text, one per line, sorted from earliest to
 * latest. onCreate reads a title and an ApplyDetail from the Intent and sets the title, using a
 * fixed default when the extra is blank. fillContent then builds the text from the detail's
 * applydetails list.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.ApplyDetail;
import com.solvevan.pinche.utils.DateUtils;
import com.solvevan.pinche.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 申请规划方案详细信息
 */
public class ViewdetailUI extends BaseActivity implements IActivity {

    TextView msgContentTv;
    String title = "";
    /**
     * Null when the extra is missing; the text view then keeps what the layout set.
     */
    ApplyDetail detail = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        initParams();
        initViews();
        initEvents();
        fillContent();
    }


    public void initParams() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        detail = (ApplyDetail) intent.getSerializableExtra("applyDetail");
    }


    @Override
    public void initViews() {
        if (StringUtils.isNotBlank(title)) {
            setCustomTitle(title);
        } else {
            setCustomTitle("申请信息");
        }
        setBackbuttonVisible(true);

        msgContentTv = (TextView) findViewById(R.id.msg_content_tv);
    }

    public void fillContent() {
        if (detail != null) {
            // A null or empty sub-list also leaves the text unchanged.
            if (detail.applydetails != null && !detail.applydetails.isEmpty()) {
                // 第一塞选出日期
                ArrayList<String> plans = new ArrayList<String>();
                for (ApplyDetail ad : detail.applydetails) {
                    plans.add(ad.plandatestr);
                }
                // The sort compares parsed yyyy-MM-dd dates. If either string fails to parse, the
                // pair compares as equal and the error is only printed. Duplicate dates are kept
                // and appear twice.
                final SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                Collections.sort(plans, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        int result = 0;
                        try {
                            result = sd.parse(lhs).compareTo(sd.parse(rhs));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
                // Each date is formatted by DateUtils.getDateWeek and followed by a CRLF.
                StringBuffer buf = new StringBuffer();
                for (String date : plans) {
                    String datestr = DateUtils.getDateWeek(date);
                    buf.append(datestr).append("\r\n");
                }
                // Removes the trailing CRLF; the list has at least one entry here, so the buffer
                // always holds those two characters.
                buf.delete(buf.length() - 2, buf.length());
                msgContentTv.setText(buf.toString());
            }
        }
    }

    @Override
    public void initEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
