/*
 * Saves a view's four padding values and reapplies them after a background change, so that a
 * selected TextView can be restyled blue with white text and the others gray-outlined with black
 * text.
 */
package com.solvevan.pinche.utils;

import android.view.View;
import android.widget.TextView;

import com.solvevan.pinche.R;

public class ViewPaddingUtils {

	public static class Padding{
		int top = 0 ,left = 0 ,right = 0 ,bottom = 0;
		
		/**
		 * A null view leaves all four values at zero.
		 */
		Padding(View view){
			if(view != null){
				top = view.getPaddingTop();
				left = view.getPaddingLeft();
				right = view.getPaddingRight();
				bottom = view.getPaddingBottom();
			}
		}
	}
	
	public static Padding keepViewPadding(View view){
		return new Padding(view);
	}
	
	public static Padding getViewPadding(View view){
		return new Padding(view);
	}
	
	public static void setViewPadding(View view,Padding app){
		view.setPadding(app.left, app.top, app.right, app.bottom);
	}
	
	/**
	 * 点击按钮时切换选中按钮显示样式
	 * @param selectView 选中的View
	 * @param unSelectViews 未选中的View
	 */
	public static void setSelectViewStyle2(TextView selectView,TextView... unSelectViews){
		// Setting a background resource can replace the view's padding with the drawable's
		// padding, so the padding is saved first and restored right after.
		Padding btnap = keepViewPadding(selectView);
		selectView.setBackgroundResource(R.drawable.button_blue);
		setViewPadding(selectView, btnap);
		selectView.setTextColor(selectView.getResources().getColor(R.color.white));
		if(unSelectViews != null){
			for (TextView btn : unSelectViews) {
				// The selected view is skipped if it also appears among the unselected ones, so it
				// keeps its selected style.
				if(selectView != btn){
					Padding sp = keepViewPadding(btn);
					btn.setBackgroundResource(R.drawable.button_gray_line_group);
					setViewPadding(btn, sp);
					btn.setTextColor(selectView.getResources().getColor(R.color.black));
				}
			}
		}
	}
}
