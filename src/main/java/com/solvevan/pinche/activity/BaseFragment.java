/*
 * Shared base for fragments that gives them a title setter, an unread-message marker and a styled
 * short toast. Subclasses supply findViewById and may assign unReadMsgImg. onResume then shows or
 * hides that marker from the stored "new_unread_msg" flag, and onNewMsg shows it at once.
 */
package com.solvevan.pinche.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * Stays null unless a subclass assigns it; every method here does nothing with the marker
     * while it is null.
     */
    public ImageView unReadMsgImg;//未读消息标记

    public abstract View findViewById(int id);

    public void setCustomTitle(String title) {
        // Does nothing when the layout has no global title view.
        TextView tv = (TextView) findViewById(R.id.global_title_tv);
        if (tv != null) {
            tv.setText(title);
        }
    }

    /**
     * 打开未读消息提示
     */
    public void onNewMsg() {
        if (unReadMsgImg != null) {
            unReadMsgImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unReadMsgImg != null) {
            String flag = SharedPreferencesUtil.getString("new_unread_msg", "");
            // Only the exact value "1" shows the marker. An empty, missing or other value hides it
            // with GONE.
            if ("1".equals(flag)) {
                unReadMsgImg.setVisibility(View.VISIBLE);
            } else {
                unReadMsgImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 自定义提示
     */
    public void showCustomToast(String toastMsg) {
        // Nothing is shown for blank text, or when getActivity() returns null because the fragment
        // is not attached.
        if (StringUtils.isNotBlank(toastMsg)) {
            Activity context = getActivity();
            if (context != null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View toastRoot = inflater.inflate(R.layout.common_toast, null);
                TextView toastMessage = (TextView) toastRoot.findViewById(R.id.toast_text);
                toastMessage.setText(toastMsg);
                Toast commonToast = new Toast(context);
                commonToast.setDuration(Toast.LENGTH_SHORT);
                commonToast.setView(toastRoot);
                commonToast.show();
            }
        }
    }
}
