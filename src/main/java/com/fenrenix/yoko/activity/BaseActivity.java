/*
 * Base for the app's activities: it records the latest lifecycle state in one static field shared
 * by all of them and reports each resume and pause to the Umeng analytics agent.
 */
package com.fenrenix.yoko.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**所有activity的基类，记录生命周期状态并进行统计
 *
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Points to the most recently created activity of any subclass.
     */
    public static BaseActivity sBaseActivity = null;

    /**
     * Static, so it reflects whichever activity last ran a lifecycle callback, not this instance.
     */
    private static ActivityStatus mActivityStatus;

    private enum ActivityStatus{
        RESUME,STOP,PAUSE,DESTROY
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);    
        sBaseActivity = this;

    }

    @Override
    protected void onDestroy() {
        mActivityStatus = ActivityStatus.DESTROY;
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        mActivityStatus = ActivityStatus.STOP;
        super.onStop();
    }
    @Override
    protected void onResume() {
        mActivityStatus = ActivityStatus.RESUME;
        super.onResume();
        // Paired with onPause below so that analytics sees each screen's visible time.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        mActivityStatus = ActivityStatus.PAUSE;
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
