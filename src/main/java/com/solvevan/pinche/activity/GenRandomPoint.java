/*
 * Converts the four corners of a screen band, full display width between rows top and bottom, into
 * map coordinates once at construction. getRandomPoints adds random points inside the band until
 * 25 exist. checkPoints counts how many of all points generated so far fall inside the
 * construction-time corners.
 */
package com.solvevan.pinche.activity;

import android.util.DisplayMetrics;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Random;

/**
 * 在视角区域产生随机点
 */
public class GenRandomPoint {
    MapView mapView;
    DisplayMetrics dm;
    GeoPoint ltPt, rtPt, lbPt, rbPt;
    int top, bottom;
    int[] lt, rt, lb, rb;
    /**
     * Static, so every instance adds to and counts the same list of points.
     */
    static ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

    /**
     * bottom must be greater than top, or nextInt in getRandomPoints throws
     * IllegalArgumentException.
     */
    GenRandomPoint(MapView mapView, DisplayMetrics dm, int top, int bottom) {
        this.mapView = mapView;
        this.dm = dm;
        this.top = top;
        this.bottom = bottom;

        lt = new int[]{0, top};
        rt = new int[]{dm.widthPixels, top};
        lb = new int[]{0, bottom};
        rb = new int[]{dm.widthPixels, bottom};

        ltPt = mapView.getProjection().fromPixels(lt[0], lt[1]);
        rtPt = mapView.getProjection().fromPixels(rt[0], rt[1]);
        lbPt = mapView.getProjection().fromPixels(lb[0], lb[1]);
        rbPt = mapView.getProjection().fromPixels(rb[0], rb[1]);
    }

    /**
     * 地图位移时,检测当前视图缓中是否还存有随机点
     */
    public int checkPoints() {
        int inScreen = 0;
        for (GeoPoint gp : points) {
            // The check is strict on all four sides. For example, with corner longitudes 100 and
            // 200 (E6), a point at exactly 100 is not counted. It also treats the top-left corner
            // as having the smaller longitude and the larger latitude.
            if (ltPt.getLongitudeE6() < gp.getLongitudeE6()
                    && gp.getLongitudeE6() < rbPt.getLongitudeE6()
                    && rbPt.getLatitudeE6() < gp.getLatitudeE6()
                    && gp.getLatitudeE6() < ltPt.getLatitudeE6()) {
                inScreen++;
            }
        }
        return inScreen;
    }

    /**
     * 生成所需随机点,并返回
     */
    public ArrayList<GeoPoint> getRandomPoints(int size) {
        Random random = new Random();
        ArrayList<GeoPoint> pts = new ArrayList<GeoPoint>();

        // size is the count already present. For example, size 20 adds 5 points, and 25 or more
        // adds none.
        int genSize = 25 - size;
        for (int i = 0; i < genSize; i++) {
            // 随机产生屏幕坐标并转换为经纬度
            int x = random.nextInt(dm.widthPixels);
            int y = top + random.nextInt(bottom - top);
            GeoPoint randPt = mapView.getProjection().fromPixels(x, y);
            pts.add(randPt);
            // Each point goes both into the returned list and into the shared static list that
            // checkPoints scans.
            points.add(randPt);
        }

        return pts;
    }
}
