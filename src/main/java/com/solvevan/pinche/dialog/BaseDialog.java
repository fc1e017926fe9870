/*
 * A base for the app's dialogs. It applies a full-screen light theme unless a theme is given,
 * offers a toast that uses the app's own layout, and shares two sets of distance choices with
 * subclasses.
 */
package com.solvevan.pinche.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevan.pinche.R;

public class BaseDialog extends Dialog {

    /**
     * MILES_VALUES and MILES_DESC are parallel arrays of 9 entries each: index i labels value i,
     * for example 1500 with "1.5KM". Keep both the same length and order.
     */
    public static final int[] MILES_VALUES = new int[]{500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 5000};
    public static final String[] MILES_DESC = new String[]{"500M", " 1KM ", "1.5KM", " 2KM ", "2.5KM", " 3KM ", "3.5KM", " 4KM ", " 5KM "};

    /**
     * A shorter parallel pair of 5 entries, from 500 to 1500, in the same value/label pattern.
     */
    public static final int[] MILES_VALUES1 = new int[]{500, 800, 1000, 1200, 1500};
    public static final String[] MILES_DESC1 = new String[]{"500M", "800M", " 1KM ", "1.2KM", " 1.5KM "};

    public BaseDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The inflated common_toast view replaces the default toast view, and its toast_text TextView
     * shows msg for the short duration.
     */
    public void showCustomToast(String msg) {
        View toastRoot = LayoutInflater.from(getContext()).inflate(R.layout.common_toast, null);
        ((TextView) toastRoot.findViewById(R.id.toast_text)).setText(msg);
        Toast toast = new Toast(getContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }
}
