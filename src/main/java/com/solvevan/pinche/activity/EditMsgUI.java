/*
 * Single-field text editor: the caller passes title, hint, initial content, tips text, length
 * limit and input type as intent extras. Saving returns the non-blank text under "msg" with result
 * code 11, and the back button closes the screen without setting a result. initParams must run
 * before initViews, because the input type and length filter are read from fields that initParams
 * fills.
 */
package com.solvevan.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.StringUtils;

public class EditMsgUI extends BaseActivity implements IActivity{
    String title;
    String hint;
    String content;
    String tipsmsg;
    int inputType=InputType.TYPE_CLASS_TEXT;
    /**
     * Replaced by the "maxLength" extra, or by 30 when that extra is absent, in initParams.
     */
    int maxLength=0;
    EditText inputEt;
    TextView tipsMsgTv;
    Button rightButton=null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);

        initParams();

        initViews();

        initEvents();
    }

    public void initParams(){
        Intent intent=getIntent();

        title=intent.getStringExtra("title");
        hint=intent.getStringExtra("hint");
        content=intent.getStringExtra("content");
        tipsmsg=intent.getStringExtra("tipsmsg");
        // A caller passing 0 gets a LengthFilter(0), which blocks every typed character.
        maxLength=intent.getIntExtra("maxLength",30);
        inputType=intent.getIntExtra("inputType",InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void initViews() {
        setBackbuttonVisible(true);
        // A null or blank title falls back to the default "编辑".
        if(StringUtils.isNotBlank(title))
            setCustomTitle(title);
        else
            setCustomTitle("编辑");

        inputEt=(EditText)findViewById(R.id.edit_msg_et);
        if(StringUtils.isNotBlank(hint))
            inputEt.setHint(hint);

        tipsMsgTv=(TextView)findViewById(R.id.tips_msg_tv);

        rightButton=(Button)findViewById(R.id.button_right);
        rightButton.setText("保存");
        rightButton.setVisibility(View.VISIBLE);

        inputEt.setInputType(inputType);
        // The filter caps typed input to maxLength characters. For example, with the default of
        // 30, the 31st character is rejected.
        inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        if(StringUtils.isNotBlank(content))
            inputEt.setText(content);
    }

    @Override
    public void initEvents() {
        // backBtn comes from BaseActivity and only finishes the screen, so the caller receives no
        // result from it.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg=inputEt.getText().toString();
                // Whitespace-only input is rejected with a toast and the screen stays open.
                if(StringUtils.isNotBlank(msg)){
                    Intent data = new Intent();
                    data.putExtra("msg", msg);
                    // Result code 11 is what the caller must check for in onActivityResult,
                    // alongside the "msg" extra.
                    setResult(11, data);
                    finish();
                }else{
                    showCustomToast("请输入编辑内容!");
                }
            }
        });
    }
}
