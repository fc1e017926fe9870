/*
 * Base for paged record lists shown in an XListView: it holds the paging state and ends the
 * refresh and load-more animations.
 */
package com.solvevan.pinche.activity.record;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseRecordActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Paging starts at page 1 with ten items per page.
     */
    int curPage = 1;
    int pageSize = 10;

    public static final int NONE = 0;
    
    public static final int REFREASH = 1;
    
    public static final int LOAD_MORE = 2;
    
    public XListView listView = null;
    

    /**
     * Stops both list indicators and stores the current time under "refreash_time"; nothing
     * happens while listView is null.
     */
    public void onLoadComplete(){
        
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime("刚刚");
            // 记录刷新时间
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date());
            SharedPreferencesUtil.putString("refreash_time", date);
        }
    }
}
