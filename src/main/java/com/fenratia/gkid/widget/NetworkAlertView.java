/*
 * Shows a network-lost banner over the current top activity and reports network status to the
 * Unity player. startMonitor subscribes to the network change signal and handles it on the main
 * thread: a NO_NET status shows the banner and any other status hides it. One banner view is
 * inflated when the class loads and is moved between activities. show detaches it from its old
 * parent before adding it to the top activity's content view, and the detach listener removes it
 * from an activity whose window goes away.
 */
package com.fenratia.gkid.widget;

import ai.selnetix.gogokidz.UnityPlayerActivity;

import android.app.Activity;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.NetworkChangeReceiver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class NetworkAlertView {

    /**
     * Inflated with the application context and no parent, so it can be added to whichever
     * activity is on top.
     */
    private static ConstraintLayout alertview = (ConstraintLayout)LayoutInflater.from(App.getInstance()).inflate(R.layout.layout_network_status,null);

    private static final String TAG = "NetworkAlertView";

    static {
        // When the host window goes away, take the alert out of that activity's view tree (show()
        // detaches it too, but adds it back at once).
        alertview.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The parent is captured now because the check runs later on the main thread.
                // Removal happens only if the view is still under that same parent and still
                // detached, so a banner re-added in the meantime stays where it is.
                ViewParent oldParent = v.getParent();
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    if (oldParent instanceof ViewGroup && v.getParent() == oldParent && !v.isAttachedToWindow()) {
                        ((ViewGroup) oldParent).removeView(v);
                    }
                });
            }
        });
    }



    public  static void startMonitor() {
        NetworkChangeReceiver.networkSignal
                .throttleLast(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status == NetworkChangeReceiver.NO_NET) {
                        show();
                        UnityPlayerActivity.NetworkStatusChange(false);
                    } else {
                        hide();
                        UnityPlayerActivity.NetworkStatusChange(true);
                    }
                }, e -> {
                    Log.d(TAG, e.toString());
                });
    }

    public void stopMonitor() {

    }

    private static void show(){
        Log.d(TAG, "show");
        // Removing the view from its old parent first keeps it from being added to two parents.
        // When it has no parent the call fails, and the exception is only logged.
        try{
            ((ViewGroup)alertview.getParent()).removeView(alertview);
        } catch (Exception e){
            Log.d(TAG, e.toString());
        }

        Activity activity = App.getInstance().topActivity;
        // With no top activity, the banner stays detached.
        if(activity == null )return;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(activity,182f),DisplayUtil.dp2px(activity,40f));
        // on below line we are setting margin to our view.
        params.setMargins(80, 40, 0, 0);
        ViewGroup parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        parent.addView(alertview, params);
        ImageView iv_close = alertview.findViewById(R.id.iv_close);

        // Tapping close shrinks the banner in place to a 40 dp square and leaves it attached. The
        // listener is set again on every show.
        iv_close.setOnClickListener((view)->{
            FrameLayout.LayoutParams paramsShrunk = new FrameLayout.LayoutParams(
                    DisplayUtil.dp2px(view.getContext(), 40f),
                    DisplayUtil.dp2px(view.getContext(), 40f));
            paramsShrunk.setMargins(80, 40, 0, 0);

            // 应用布局参数
            alertview.setLayoutParams(paramsShrunk);
        });
    }


    private static  void hide(){
        try{
            ((ViewGroup)alertview.getParent()).removeView(alertview);
        } catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

}
