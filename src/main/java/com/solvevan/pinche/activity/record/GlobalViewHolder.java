/*
 * Caches the views of one travel-plan list item and fills its role label, seat label and start and
 * end addresses from either a PlanResult or an ApplyInfo. Both public setRoleImageFlag overloads
 * read usertype, usersubtype and the two addresses from their argument and share the private
 * version for the labels. Every setter checks its view for null, so the holder works with item
 * layouts that lack some of these views, and a null convertView leaves every field null.
 */
package com.solvevan.pinche.activity.record;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevan.pinche.R;
import com.solvevan.pinche.entity.ApplyInfo;
import com.solvevan.pinche.entity.PlanResult;

public class GlobalViewHolder {

    public TextView currentStateTv;
	public TextView roleTv;
	public TextView sitnumlabTv;
	public TextView startPtTv;
	public TextView endPtTv;
	public TextView startdateTv;
	public View planNumPanel;
	public View planNumLine;
	public View endptLine;
	public View operationPanel;
	public View detailPanel;
	public View detailLine;
	public TextView combineplanDatesTv;
	public View combinePanel;
	public View combineLine;
	public View switchPanel;
	public ImageView switchImage;
	public View planDetailPanel;
	public Button applyBtn;
	public TextView applyNumTv;
	public Button itemBtn1;
	public Button itemBtn2;
	/**
	 * Looks up each view once per item view; an id absent from the layout leaves that field null
	 * rather than failing.
	 */
	public GlobalViewHolder(View convertView) {
	    if(convertView!=null){
    		currentStateTv = (TextView) convertView.findViewById(R.id.current_state_tv);
    		roleTv = (TextView) convertView.findViewById(R.id.role_tv);
    		sitnumlabTv = (TextView) convertView.findViewById(R.id.seatnumlab_tv);
    		startPtTv = (TextView) convertView.findViewById(R.id.startpt_tv);
    		endPtTv = (TextView)convertView.findViewById(R.id.endpt_tv);
    		startdateTv = (TextView) convertView.findViewById(R.id.centertime_tv);
    		planNumPanel = convertView.findViewById(R.id.plan_num_panel);
    		planNumLine = convertView.findViewById(R.id.plan_num_line);
    		endptLine = convertView.findViewById(R.id.endpt_line);
    		operationPanel = convertView.findViewById(R.id.operation_panel);
    		detailPanel = convertView.findViewById(R.id.detail_panel);
    		detailLine = convertView.findViewById(R.id.detail_line);
    		combineplanDatesTv = (TextView)convertView.findViewById(R.id.combineplan_dates_tv);
    		combinePanel = convertView.findViewById(R.id.combineplan_panel);
    		combineLine = convertView.findViewById(R.id.combineplan_line);
    		switchPanel = convertView.findViewById(R.id.switch_panel);
    		switchImage = (ImageView) convertView.findViewById(R.id.switch_img);
    		planDetailPanel = convertView.findViewById(R.id.plan_detail_tv);
    		
    		applyBtn = (Button) convertView.findViewById(R.id.apply_btn);
    		
    		applyNumTv = (TextView) convertView.findViewById(R.id.apply_num_tv);
    		
    		itemBtn1 = (Button)convertView.findViewById(R.id.item_btn1);
    		itemBtn2 = (Button)convertView.findViewById(R.id.item_btn2);
	    }
	}


	/**
	 * usertype "1" gets the driver wording and the provided-seats label, "2" the passenger wording
	 * and "3" the driver-or-passenger wording, with "2" and "3" both getting the needed-seats
	 * label. Any other value leaves both texts as they were.
	 */
	private void setRoleImageFlag(String usertype, String usersubtype) {
        if (roleTv != null) {
            if ("1".equals(usertype)) {
                roleTv.setText("出行方式：我是司机");
            } else if ("2".equals(usertype)) {
                roleTv.setText("出行方式：我是乘客");
            } else if ("3".equals(usertype)) {
                roleTv.setText("出行方式：我是司机或乘客");
            }
        }

        if (sitnumlabTv != null) {
            if("1".equals(usertype)){
                sitnumlabTv.setText("提供座位数:");
            }else if("2".equals(usertype)){
                sitnumlabTv.setText("需要座位数:");
            }else if("3".equals(usertype)){
                sitnumlabTv.setText("需要座位数:");
            }
        }
    }
	
	
	/**
	 * Does nothing for a null ApplyInfo; otherwise sets the role and seat labels and copies
	 * startaddr and destinationaddr into the address views.
	 */
	public void setRoleImageFlag(ApplyInfo pr) {

        if (pr != null) {
            String usertype = pr.usertype;
            String usersubtype = pr.usersubtype;
            setRoleImageFlag(usertype,usersubtype);
            if (startPtTv != null) {
                startPtTv.setText(pr.startaddr);
            }
            if (endPtTv != null) {
                endPtTv.setText(pr.destinationaddr);
            }
        }
    
	}
	
	/**
	 * Same steps as the ApplyInfo overload, reading the fields from a PlanResult instead.
	 */
	public void setRoleImageFlag(PlanResult pr) {

        if (pr != null) {
            String usertype = pr.usertype;
            String usersubtype = pr.usersubtype;
            setRoleImageFlag(usertype,usersubtype);
            if (startPtTv != null) {
                startPtTv.setText(pr.startaddr);
            }
            if (endPtTv != null) {
                endPtTv.setText(pr.destinationaddr);
            }
        }
    
	}
}
