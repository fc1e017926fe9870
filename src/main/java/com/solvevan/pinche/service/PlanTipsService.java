package com.solvevan.pinche.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.solvevan.pinche.db.PlanTipsTable;
import com.solvevan.pinche.entity.PlanTips;
import com.solvevan.pinche.utils.NotifycationApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 出行提醒。扫描保存的待执行出行，出发前20分钟内提醒一次。
 * A row is reminded once: its flag goes from 0 to 1. For rows not yet due, an alarm brings the
 * scan back when the earliest of them falls due.
 */
public class PlanTipsService extends IntentService {

	public static final String SCANNER = "SCANNER";

	/** 提前提醒的时间：20分钟 */
	public static final long TIPS_BEFORE = 20 * 60 * 1000L;

	public PlanTipsService() {
		super("PlanTipsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && SCANNER.equals(intent.getAction())) {
			scanPlanTips();
		}
	}

	public void scanPlanTips() {
		PlanTipsTable table = new PlanTipsTable(this);
		ArrayList<PlanTips> tips = table.queryByCondition(null, null);
		long now = System.currentTimeMillis();
		long nextTime = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (PlanTips tip : tips) {
			// A row whose time could not be parsed has starttime 0 and is never reminded.
			if (tip.flag == null || tip.flag != 0 || tip.starttime == null || tip.starttime <= 0) {
				continue;
			}
			long tipsTime = tip.starttime - TIPS_BEFORE;
			if (tip.starttime > now && tipsTime <= now) {
				String time = sdf.format(new Date(tip.starttime));
				String content = time + " 从" + tip.startaddr + "到" + tip.destinationaddr;
				NotifycationApi.showPlanNotifycationTip(this, "出行提醒", content, time, tip.internalid);
				SQLiteDatabase db = table.getConnection();
				db.execSQL("update plantips set flag = ? where id = ?", new Object[] { 1, tip.id });
				db.close();
			} else if (tipsTime > now && (nextTime < 0 || tipsTime < nextTime)) {
				nextTime = tipsTime;
			}
		}
		if (nextTime > 0) {
			Intent intent = new Intent(this, PlanTipsService.class);
			intent.setAction(SCANNER);
			PendingIntent pIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManger = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManger.set(AlarmManager.RTC_WAKEUP, nextTime, pIntent);
		}
	}
}
