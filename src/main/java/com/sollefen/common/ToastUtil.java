package com.sollefen.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sollefen.greentea.vanke.R;

public class ToastUtil {
    /**
     * One Toast is shared so repeated messages replace the visible text instead of queueing; it
     * holds the application context, not the screen that showed it first.
     */
    private static Toast toast=null;
    public static void showMessage(Context act, String msg){
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    public static void showPhoMessage(Context act,String msg,int len){
        // The len argument is ignored and LENGTH_LONG is always used. This also replaces the
        // shared toast used by showMessage.
        toast = Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        //此处相当于布局文件中的Android:layout_gravity属性

        LinearLayout toastView = (LinearLayout) toast.getView();
        // 153 of 255 is about 60% opacity. The cast assumes the default Toast view is a
        // LinearLayout; from API 30 a text toast has no view and shows the text alone.
        if (toastView != null) {
            toastView.getBackground().setAlpha(153);//0~255透明度值


            ImageView iconView = new ImageView(act.getApplicationContext());

            iconView.setImageResource(R.drawable.icon_mind);
            toastView.addView(iconView, 0);
        }
        toast.show();

    }

    public static void showMessage(Context act, String msg, int len){

        if(toast==null){
            // len is ignored; the duration is always LENGTH_SHORT.
            toast=Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }else{
            toast.setText(msg);
        }
        toast.show();
    }
}
