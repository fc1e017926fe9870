/*
 * Stores trip reminders and starts the service that handles them. initTipsTask saves one PlanTips
 * row per PlanResult, taking its start time from the plan's date and earliest hour and minute. It
 * then starts PlanTipsService once with action "SCANNER". The private helpers schedule alarms
 * straight through AlarmManager.
 */
package com.solvevan.pinche.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvevan.pinche.db.PlanTipsTable;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.entity.PlanTips;
import com.solvevan.pinche.service.PlanTipsService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClockTask{
	Context ctx;
	PlanTipsTable table = null;
	ArrayList<PlanResult> results;

	public ClockTask(Context ctx,ArrayList<PlanResult> results){
		this.ctx = ctx;
		table = new PlanTipsTable(ctx);
		this.results = results;
	}

	/**
	 * A null list saves nothing and starts nothing; an empty list still starts the service.
	 */
	public void initTipsTask(){
		if(results!=null){			
			for(PlanResult pr : results){
				savePlanTips(pr);
			}
			
			startPlan();
		}
	}
	
	public void startPlan(){
		Intent intent = new Intent(ctx,PlanTipsService.class);
		intent.setAction("SCANNER");
		ctx.startService(intent);
	}
	
	public void savePlanTips(PlanResult pr){
		PlanTips msg = new PlanTips(pr);
		msg.createtime = System.currentTimeMillis();
		// Every saved row starts with flag 0 and a createtime of now.
		msg.flag = 0;
		
		String startdate = pr.plandatestr;
		// The time is added only when both hour and minute are present, e.g. "8" and "5" give
		// "<date> 8:5", which the "HH:mm" pattern accepts. Without them the parse throws,
		// starttime is left unassigned, and the row is still saved.
		if(StringUtils.isNotBlank(pr.earlisthour)&&StringUtils.isNotBlank(pr.earlistminute)){
			startdate+=" "+pr.earlisthour+":"+pr.earlistminute;
		}
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse(startdate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			msg.starttime = calendar.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		table.savePlan(msg);
	}

	private void test(){
		PlanResult pr = new PlanResult();
		pr.startaddr = "这里";
		pr.destinationaddr = "那里";
		pr.plandatestr = "2014-09-11";
		pr.earlisthour = "12";
		pr.earlistminute = "30";

		Intent intent = new Intent();
		intent.setAction("com.solvevan.pinche.intent.PLANACTION");
		intent.putExtra("planResult", pr);
		
		// The current time cast to int gives a requestCode that differs from call to call, so each
		// call creates its own PendingIntent.
		int requestCode = (int) System.currentTimeMillis();
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManger = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);  

		// The broadcast fires 10 s from now, and the service intent 5 s after that.
		long triggerAtTime = System.currentTimeMillis() + 10 * 1000;
		
		alarmManger.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pIntent);

		Intent intent11 = new Intent();
		intent11.setAction("com.solvevan.pinche.intent.PLANACTION");
		PendingIntent pIntent1 = PendingIntent.getService(ctx, 44, intent11, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManger.set(AlarmManager.RTC_WAKEUP, triggerAtTime+5*1000, pIntent1);  
	}

	private void startTips(PlanResult pr){
		String startdate = pr.plandatestr;
		if(StringUtils.isNotBlank(pr.earlisthour)&&StringUtils.isNotBlank(pr.earlistminute)){
			startdate+=" "+pr.earlisthour+":"+pr.earlistminute;
		}

		long ms = -1L;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse(startdate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// A lenient Calendar borrows from the hour, e.g. 12:10 minus 20 minutes becomes 11:50.
			calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE)-20);

			ms = calendar.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// ms stays -1 after a parse failure, so nothing is scheduled; reminder times already past
		// are skipped too.
		if(ms > System.currentTimeMillis()){       

			Intent intent = new Intent(ctx,PlanTipsService.class);
			intent.putExtra("planResult", pr);
			// With the fixed requestCode 0, FLAG_CANCEL_CURRENT and the cancel below, only the
			// latest plan keeps an alarm.
			PendingIntent pIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager alarmManger = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);  
			alarmManger.cancel(pIntent);

			long triggerAtTime = ms;

			alarmManger.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pIntent);

		}
	}
}
