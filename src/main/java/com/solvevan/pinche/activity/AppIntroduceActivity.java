/*
 * Shows a swipeable introduction whose last page, when tapped, leaves for the main screen or the
 * login screen. initViews fills the shared views list with pages, either four bundled images or
 * guide images already saved on disk, and MyAdapter pages through that same list. Tapping the last
 * page marks "frist_boot" as "1", then checks the stored "userid" to choose the next screen. JPush
 * is told about each resume and pause.
 */
package com.solvevan.pinche.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.entity.GuidePager;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.GuideCfgUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.UrlPatternUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 应用业务介绍
 */
public class AppIntroduceActivity extends BaseActivity implements IActivity {
    /**
     * Filled with the display size in onCreate before initViews runs.
     */
    DisplayMetrics dm = new DisplayMetrics();

    LayoutInflater layoutInflater;
    //容器控件
    ViewPager viewPager = null;
    //适配器
    MyAdapter adapter = null;
    /**
     * Pages in display order, shared with MyAdapter, which reads its page count and pages from
     * this list.
     */
    ArrayList<View> views = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_introduce);

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        initViews();

        initEvents();
    }

    @Override
    public void initViews() {
        // No guide list, or an empty one, gives four built-in pages. The first page keeps the
        // layout's own image and the other three get step images 2 to 4.
        layoutInflater = LayoutInflater.from(this);
        GuidePager guidePager = GuideCfgUtils.getGuidePager();
        if (guidePager.guideList == null || guidePager.guideList.isEmpty()) {
            View page1 = layoutInflater.inflate(R.layout.show_step, null);
            View page2 = layoutInflater.inflate(R.layout.show_step, null);
            View page3 = layoutInflater.inflate(R.layout.show_step, null);
            View page4 = layoutInflater.inflate(R.layout.show_step, null);

            views.add(page1);
            views.add(page2);
            views.add(page3);
            views.add(page4);

            ((ImageView) page2.findViewById(R.id.introduce_img)).setImageResource(R.drawable.introduce_step2);
            ((ImageView) page3.findViewById(R.id.introduce_img)).setImageResource(R.drawable.introduce_step3);
            ((ImageView) page4.findViewById(R.id.introduce_img)).setImageResource(R.drawable.introduce_step4);

            //最后一页监听,点击进入主页或登录页
            page4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the first launch as done before leaving the introduction.
                    SharedPreferencesUtil.putString("frist_boot", "1");
                    String userid = SharedPreferencesUtil.getString("userid", "");
                    // A non-blank stored user id goes to NavMainActivity and anything else goes to
                    // LoginActivity. finish() removes the introduction from the back stack.
                    if (StringUtils.isNotBlank(userid)) {
                        Intent intent = new Intent(AppIntroduceActivity.this, NavMainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(AppIntroduceActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            // Each guide entry becomes a page only if its file is already on disk, so missing
            // files are skipped and the order of the remaining entries is kept.
            for (int i = 0; i < guidePager.guideList.size(); i++) {
                String fileType = UrlPatternUtils.getPattern(guidePager.guideList.getString(i));
                // The local file name is whatever UrlPatternUtils.getPattern derives from the
                // entry, appended to the guide image folder.
                String localPath = FileUtils.GUIDE_IMAGE_PATH + fileType;
                File file = new File(localPath);
                if (file.exists()) {
                    View page = layoutInflater.inflate(R.layout.show_step, null);
                    views.add(page);

                    // The stream is closed in finally whether decoding succeeds or throws. A
                    // FileNotFoundException leaves the page in the list with the layout's default
                    // image.
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        Drawable drawable = Drawable.createFromStream(fis, "src");
                        ((ImageView) page.findViewById(R.id.introduce_img)).setImageDrawable(drawable);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // If no listed file exists locally, a single page with the layout's default image is
            // used.
            if (views.isEmpty()) {
                views.add(layoutInflater.inflate(R.layout.show_step, null));
            }
            // views holds at least one page at this point, so the last index is valid. The same
            // exit logic as the built-in branch is attached to whichever guide page comes last.
            View lastPage = views.get(views.size() - 1);
            //最后一页监听,点击进入主页或登录页
            lastPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferencesUtil.putString("frist_boot", "1");
                    String userid = SharedPreferencesUtil.getString("userid", "");
                    if (StringUtils.isNotBlank(userid)) {
                        Intent intent = new Intent(AppIntroduceActivity.this, NavMainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(AppIntroduceActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        // The adapter is set only after views is complete, because getCount reads the list size.
        viewPager = (ViewPager) findViewById(R.id.introduce_viewpager);
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
    }

    @Override
    public void initEvents() {

    }

    /**
     * 引导页适配器
     */
    class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count is the size of the views list, so it is always at least one.
            return views.size();
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        /**
         * Each page is inserted at child index 0 and returned as its own key object. That lets
         * isViewFromObject match a page by identity.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View v1, Object v2) {
            return v1 == (v2);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells JPush the screen has resumed. onPause makes the matching call.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
