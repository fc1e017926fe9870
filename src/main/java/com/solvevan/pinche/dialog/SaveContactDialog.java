/*
 * Shows an editable contact name, prefilled from the caller, and reports the user's choice to an
 * IDialogListener. Both buttons close the dialog before notifying. Cancel sends CANCEL with no
 * text, and sure sends SURE with whatever is in the field.
 */
package com.solvevan.pinche.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.StringUtils;

public class SaveContactDialog extends BaseDialog{
	EditText contactEt;
	String contactName;
	IDialogListener dialogListener;
	public SaveContactDialog(Context context,String contactName, IDialogListener dialogListener) {
		super(context);
		this.contactName = contactName;
		this.dialogListener = dialogListener;
	}

	public SaveContactDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_save_contact);
		
		initViews();
		initEvents();
		fillContent();
	}

	public void initViews(){
		contactEt = (EditText)findViewById(R.id.contact_name);
	}
	
	public void fillContent(){
		// Only a name that passes StringUtils.isNotBlank is copied in; otherwise the field keeps
		// its layout text.
		if(StringUtils.isNotBlank(contactName)){
			contactEt.setText(contactName);
		}
	}
	
	public void initEvents(){
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(dialogListener!=null){
					dialogListener.onSelect(getContext(), IDialogEvent.CANCEL);
				}
			}
		});
		
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(dialogListener!=null){
					// The text is sent as typed, so it may be empty. This local shadows the
					// contactName field.
					String contactName = contactEt.getText().toString();
					dialogListener.onSelect(getContext(), IDialogEvent.SURE, contactName);
				}
			}
		});
	}
}
