/*
 * Shows a text-entry dialog that the back key cannot dismiss. Its confirm button passes the typed
 * message to the listener only when the text is not blank; otherwise it shows a toast and stays
 * open. Cancel simply dismisses without notifying anyone.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.StringUtils;

public class InputDialog extends BaseDialog{
	
	IDialogListener listener;
	
	EditText msgEt;
	
	public InputDialog(Context context,IDialogListener listener) {
		super(context);
		
		// The dialog closes only through its buttons, not the back key.
		this.setCancelable(false);
		
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input);
		initViews();
		initEvents();
		fillContent();
	}
	
	public void initViews(){
		msgEt = (EditText)findViewById(R.id.requestmsg_et);
	}
	
	public void initEvents(){
		
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputDialog.this.dismiss();
			}
			
		});
		
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without a listener the confirm button does nothing.
				if(listener!=null){
					String msg = InputDialog.this.msgEt.getText().toString();
					// Blank input keeps the dialog open and shows a toast; otherwise it dismisses
					// first and then passes the text as params[0].
					if(StringUtils.isNotBlank(msg)){
						InputDialog.this.dismiss();
						listener.onSelect(InputDialog.this.getContext(), IDialogEvent.SURE, msg);
					}else{
						showCustomToast("请输入留言信息!");
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Does nothing; onCreate still calls it after the listeners are set.
	 */
	public void fillContent(){
		
	}

}
