/*
 * Shows one carpool application on a map screen: the applicant's name and photo, the date and time
 * window, the start and destination addresses, and markers for both ends. onCreate reads the
 * ApplyDetail from the Intent, binds the views and configures the map controller before
 * fillContent, which needs both. fillContent formats the text and hands the two GeoPoints to
 * fillContentMap. That method adds a marker overlay and, when both points exist, draws a line
 * between them and sets a zoom based on their distance.
 */
package com.solvevan.pinche.activity.record;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.BaseMapActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.ApplyDetail;
import com.solvevan.pinche.utils.BMapUtil;
import com.solvevan.pinche.utils.DateUtils;
import com.solvevan.pinche.utils.MapZoompan;
import com.solvevan.pinche.utils.StringUtils;

/**
 * 查看规划方案地图详情
 */
public class ViewMapDetailUI extends BaseMapActivity implements IActivity {

	TextView userNameTv;
	ImageView imageView;
	TextView startDateTv;
	TextView startPtTv;
	TextView endPtTv;
	/**
	 * Null when the Intent lacks the extra, in which case fillContent fills nothing.
	 */
	ApplyDetail ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_map_detail);
		initParams();
		initViews();
		initEvents();
		fillContent();
	}

	public void initParams() {
		ad = (ApplyDetail) getIntent().getSerializableExtra("applydetail");
	}

	@Override
	public void initViews() {
		setCustomTitle("方案详情");
		setBackbuttonVisible(true);

		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		imageView = (ImageView) findViewById(R.id.user_head_img);
		startDateTv = (TextView) findViewById(R.id.startdate_tv);
		startPtTv = (TextView) findViewById(R.id.startpt_tv);
		endPtTv = (TextView) findViewById(R.id.endpt_tv);

		// mMapView and mMapController are inherited fields; fillContentMap uses both, so they must
		// be set here before fillContent runs.
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapController = mMapView.getController();

		mMapController.setOverlookingGesturesEnabled(false);
		mMapView.setBuiltInZoomControls(false);// 不显示放大缩小的按钮

		mMapController.enableClick(true);
		// Starting zoom, replaced in fillContentMap when both endpoints are known.
		mMapController.setZoom(14); // 设置地图zoom级别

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

	public void fillContent() {
		if (ad != null) {
			userNameTv.setText(ad.nickname);
			// Without a photo path the head image is left as the layout set it.
			if (StringUtils.isNotBlank(ad.userphotopath)) {
				FillImageFactory.fillImageView(imageView, ad.userphotopath);
			}
			// When sub-details exist, the first one's date and times are shown; otherwise the
			// applicant's own start date and times. Hours and minutes are joined as they are,
			// earliest time first and latest time second.
			if (ad.applydetails != null && !ad.applydetails.isEmpty()) {
				ApplyDetail detail = ad.applydetails.get(0);
				String datestr = DateUtils.getDateWeekWay1(detail.plandatestr);
				datestr = datestr + " " + detail.earlisthour + ":"
						+ detail.earlistminute + "-" + detail.lastesthour + ":"
						+ detail.lastestminute;
				startDateTv.setText(datestr);

			} else {
				String datestr = DateUtils
						.getDateWeekWay1(ad.startplandatestr);
				datestr = datestr + " " + ad.earlisthour + ":"
						+ ad.earlistminute + "-" + ad.lastesthour + ":"
						+ ad.lastestminute;
				startDateTv.setText(datestr);
			}

			startPtTv.setText(ad.startaddr);
			endPtTv.setText(ad.destinationaddr);
			// 显示地图
			fillContentMap(ad.getStartPoint(), ad.getEndPoint());
		}
	}

	public void fillContentMap(GeoPoint startp, GeoPoint endp) {
		MyRouteOverlay overlay = null;
		OverlayItem overlayItem = null;
		// The start icon is also the overlay's default marker, but each item sets its own marker,
		// so the end point still gets the end icon.
		if (startp != null) {
			overlay = new MyRouteOverlay(getResources().getDrawable(
					R.drawable.icon_start_middle_pt), mMapView);
			overlayItem = new OverlayItem(startp, "", "");
			overlayItem.setMarker(getResources().getDrawable(
					R.drawable.icon_start_middle_pt));
			overlay.addItem(overlayItem);
		}
		// The overlay is added to the map after both points have been considered.
		if (endp != null) {
			if (overlay == null) {
				overlay = new MyRouteOverlay(getResources().getDrawable(
						R.drawable.icon_start_middle_pt), mMapView);
			}
			overlayItem = new OverlayItem(endp, "", "");
			overlayItem.setMarker(getResources().getDrawable(
					R.drawable.icon_end_middle_pt));
			overlay.addItem(overlayItem);
		}
		// Nothing is added when both points are null.
		if (overlay != null) {
			mMapView.getOverlays().add(overlay);
			mMapView.refresh();
		}

		// The line, the distance-based zoom and the fitting happen only when both points exist.
		if (startp != null && endp != null) {
			GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
			GeoPoint[] pts = { startp, endp };
			Graphic lineGraphic = BMapUtil.drawLine(pts, 1);
			graphicsOverlay.setData(lineGraphic);
			mMapView.getOverlays().add(graphicsOverlay);
			mMapView.refresh();
			double d = DistanceUtil.getDistance(startp, endp);
			// Zoom drops one level for every 50000 of distance: d of 100000 gives 8 - 2 = 6, and d
			// of 0 gives 8.
			float zoom = (float) (8 - (d / 50000));
			mMapController.setZoom(zoom);
			// The explicit zoom is set first; both points and the activity's handler then go to
			// MapZoompan.fitPoints.
			MapZoompan.fitPoints(pts, handler);
		}
	}

	/**
	 * 自定义OverItemMap
	 */
	class MyRouteOverlay extends ItemizedOverlay {
		/**
		 * Adds no behaviour; it only passes the default marker and map to ItemizedOverlay.
		 */
		public MyRouteOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
	}
}
