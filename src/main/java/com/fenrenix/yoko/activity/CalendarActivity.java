/*
 * Main screen showing the month calendar, wiring the month fragment, the month/year selector, the
 * calendar selector, the new-calendar editor and the sliding menu together. onCreate inflates the
 * layout, finds these views and fragments, hands them to a CalendarManager that animates the
 * panels, registers the month fragment with both presenters and the system time register, then
 * sets the daily alarm and checks the server for a newer app version. The back and key handlers
 * close whichever panel is open before leaving, and onDestroy undoes the registrations. While the
 * new-user guide is shown, key input is blocked until quitNewerGuidePage runs.
 */
package com.fenrenix.yoko.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.Presenter.LocalCalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.YOKOApplication;
import com.fenrenix.yoko.component.calendar.drawable.DrawerArrowDrawable;
import com.fenrenix.yoko.component.calendar.other.CalendarManager;
import com.fenrenix.yoko.component.calendar.other.DrawerManager;
import com.fenrenix.yoko.component.calendar.other.SlidingMenuManager;
import com.fenrenix.yoko.component.calendar.other.YokoAlarmManager;
import com.fenrenix.yoko.component.calendar.view.CalendarSelectView;
import com.fenrenix.yoko.component.calendar.view.CreateNewCalendar;
import com.fenrenix.yoko.component.calendar.view.FrameLayoutOfCalendarMonth;
import com.fenrenix.yoko.component.calendar.view.NewUserGuideView;
import com.fenrenix.yoko.component.calendar.view.SingleMonthView;
import com.fenrenix.yoko.component.calendar.view.WithoutPaddingTextView;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.fragment.CalendarMonthFragment;
import com.fenrenix.yoko.fragment.ChangeMonthYearFragment;
import com.fenrenix.yoko.general.GeneralStatus;
import com.fenrenix.yoko.network.API.APISync;
import com.fenrenix.yoko.network.netManger.VolleyManager;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.DialogFactory;

import org.json.JSONObject;

/**
 * 主界面 日历月视图 日历选择 月份选择等内容
 *
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {

    public static final long CALENDAR_ALL = 0;

    private FrameLayout mCalendarMonthFrameLayout;
    private CalendarMonthFragment mCalendarMonthFragment;
    private ChangeMonthYearFragment mChangeMonthYearFragment;
    private CalendarSelectView mCalendarSelectView;
    private TextView mCalendarSelection;
    private View mFocusHolder;
    private CreateNewCalendar createNewCalendar;
    private CalendarManager mCalendarManager;
    private DrawerManager drawerManager;
    private SlidingMenuManager slidingMenuManager;


    private WithoutPaddingTextView mCurrentMonth;
    private WithoutPaddingTextView mCurrentYear;

    private NewUserGuideView mGuideView;            ///引导页的view

    private boolean isNewUser = false;

    public CalendarManager getmCalendarManager()
    {
        return this.mCalendarManager;
    }

    public enum OPEN_STATUS {
        MONTH_SELECTION, //打开月份选择
        CALENDAR_SELECTION, //打开日程选择
        CALENDAR_EDIT_ENABLE,  //打开日程编辑
        STATUS_CLOSED //默认为关闭
    }

    private boolean flipped;
    private float offset;

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.activity_calendar_drawer:
                slidingMenuManager.toggleMenu();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Set before initView so that the presenter already has this activity as its context when
        // the month fragment is registered with it.
        LocalCalendarPresenter.getInstance().setContext(this);

        // Must run before initBoardReceiver and initAlarm, which read the month fragment's thread
        // pool; until initView assigns the fragment, getCalendarMonthFragment returns null.
        initView();
        initBoardReceiver();

        //设置闹钟,管理
        initAlarm();
        checkoutForUpdate();
    }

    private void initBoardReceiver() {

        YokoAlarmManager mAlarmManager = YokoAlarmManager.newInstance(this);                 //设置每日一次的系统闹钟
        // Schedules the once-a-day system alarm, handing it the month fragment's thread pool for
        // its work.
        mAlarmManager.addDayEventsAlarm(getCalendarMonthFragment().getmThreadPool());

    }




    /**
     * 初始化闹钟
     */
    private void initAlarm() {
        YokoAlarmManager mAlarmManager = YokoAlarmManager.newInstance(this);                 //设置每日一次的系统闹钟
        mAlarmManager.addDayEventsAlarm(getCalendarMonthFragment().getmThreadPool());
    }


    /**
     * 初始化view和监听器
     */

    private void initView() {

        // Shown by startTutorial and hidden by quitNewerGuidePage.
        mGuideView = (NewUserGuideView) findViewById(R.id.new_guide_view);
        ///增加event的按钮
        ImageView mAddIcon = (ImageView) findViewById(R.id.activity_calendar_add);

        ImageView mDrawerIcon = (ImageView) findViewById(R.id.activity_calendar_drawer);
        mDrawerIcon.setOnClickListener(this);
//设置阻止日历界面获取焦点的view
        mFocusHolder = findViewById(R.id.view_calendar_focusholder);
//日历选择界面
        mCalendarSelectView = (CalendarSelectView) findViewById(R.id.activity_calendar_select_view);  //这是选择日历界面的左上角的view
        mCalendarSelection = (TextView) findViewById(R.id.activity_calendar_selection);   //这是日历界面的左上角的textview
        //日历新建界面
        createNewCalendar = (CreateNewCalendar) findViewById(R.id.view_calendar_calendarEditor);

        //月选择界面
        mChangeMonthYearFragment = (ChangeMonthYearFragment) getFragmentManager().findFragmentById(R.id.fragment_change_month_year);

//显示主要的日历界面
        mCalendarMonthFrameLayout = (FrameLayoutOfCalendarMonth) findViewById(R.id.fragment_calendar_mian);

//设置点击切换月份显示按钮的监听事件
        RelativeLayout mChangeMonthYearButton = (RelativeLayout) findViewById(R.id.activity_change_time_button);
        // This listener reads mCalendarMonthFragment, which is assigned further down in this
        // method; that is fine because it only runs on a click, after initView has finished.
        mChangeMonthYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses an expanded month first, so the selector moves a closed grid.
                if (mCalendarMonthFragment.getCurView().getOpenNumber() != SingleMonthView.MONTHCLOSE) {
                    mCalendarMonthFragment.getCurView().CloseMidPager();
                }
                // Toggles the month selector: closing returns the status to STATUS_CLOSED, while
                // opening first hides the calendar selector and the new-calendar editor so only
                // one panel is open at a time.
                if (mChangeMonthYearFragment.isShown()) {
                    mCalendarManager.startMoveCalendarView(mChangeMonthYearFragment.closeSelector(), OPEN_STATUS.STATUS_CLOSED);
                } else {
                    mCalendarSelectView.setVisibility(View.GONE);
                    createNewCalendar.setVisibility(View.GONE);
                    mCalendarManager.startMoveCalendarView(mChangeMonthYearFragment.openSelector(), OPEN_STATUS.MONTH_SELECTION);
                }


            }
        });
//新建calendarEvent的图标
        mAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewEvent();
            }
        });
// 获取 CalendarMonthFragment
        mCalendarMonthFragment = (CalendarMonthFragment) getSupportFragmentManager().findFragmentById(R.id.calendar_activity_fragment);
//注册SystemTimeReceiver
        GeneralStatus.getInstance().getSystemTimeReigster().registerWatcher(mCalendarMonthFragment);
        // Both presenters push their updates to this fragment from now on; onDestroy sets them
        // back to null.
        CalendarPresenter.getInstance().setGeneralUpdateItem(mCalendarMonthFragment);
        LocalCalendarPresenter.getInstance().setGeneralUpdateItem(mCalendarMonthFragment);

        mChangeMonthYearFragment.bindCalendarMonthFragment(mCalendarMonthFragment, mCalendarMonthFrameLayout);

        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(getResources());
        drawerArrowDrawable.setStrokeColor(getResources().getColor(R.color.TypeOne));


        ///////设置当前月和年的显示
        mCurrentMonth = (WithoutPaddingTextView) findViewById(R.id.Current_month);
        mCurrentYear = (WithoutPaddingTextView) findViewById(R.id.Current_year);

        // Year and month labels are derived from the pager's current page through the
        // CalendarTools index mapping.
        mCurrentYear.setText("" + CalendarTools.getYearFromIndex(mCalendarMonthFragment.getPager().getCurrentItem()));
        setMonthValue(CalendarTools.getMonthFromIndex(mCalendarMonthFragment.getPager().getCurrentItem()));

        // Keeps both labels in step with the pager on every page change.
        mCalendarMonthFragment.setCalendarMonthFragmentLinstener(new CalendarMonthFragment.CalendarMonthFragmentLinstener() {
            @Override
            public void onPageSelected(int position) {
                setMonthValue(CalendarTools.getMonthFromIndex(position));
                mCurrentYear.setText("" + CalendarTools.getYearFromIndex(mCalendarMonthFragment.getPager().getCurrentItem()));
            }
        });

        // Runs after every view and fragment above is found, because CalendarManager receives them
        // by reference; the tutorial starts last so the guide appears over a fully built screen.
        addCalendarSelection();
        addSlidingMenu();
        if (UserInfo.getInstance().isNewUser()) {
            startTutorial();
        }
    }

    //检查更新
    private void checkoutForUpdate() {
        // Skips the update check entirely when offline.
        if (!VolleyManager.getInstance().isNetConnected()) {
            return;
        }
        // Local version code, compared below with the server's numeric id.
        final int version = YOKOApplication.getInstance().getVersionCode();
        Log.d("Tag","local version is :" + version + " name is " + YOKOApplication.getInstance().getVersionName());
        APISync.getNewestAppVersion(new APISync.APISyncListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A missing "id" yields 0, which the check below treats as no update.
                int newestVersion = jsonObject.optInt("id", 0);
                String newestVersionName = jsonObject.optString("version");
                StringBuffer sb = new StringBuffer("新的版本")
                        .append(newestVersionName==null?"":newestVersionName)
                        .append("已上线,快去下载吧!");
                final String downloadUrl = jsonObject.optString("download");
                // Stops when the server gives no id or no download link, so no dialog offers an
                // empty link.
                if (newestVersion == 0 || downloadUrl.isEmpty()) return ;
                // Only a strictly newer id prompts, e.g. local 12 and server 13 shows the dialog,
                // while 12 and 12 does nothing.
                if (newestVersion > version) {
                    DialogFactory.showYONDialog(CalendarActivity.this, sb.toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                            // The intent names the stock browser activity explicitly; on devices
                            // without it, any app that views the link opens it.
                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                startActivity(intent.setComponent(null));
                            }
                        }
                    });
                }
            }
        });


    }

    private void startTutorial() {
        // Sets the flag that makes onKeyDown swallow every key while the guide is visible.
        isNewUser = true;
        mGuideView.setVisibility(View.VISIBLE);

    }

    private void addSlidingMenu() {
        slidingMenuManager = new SlidingMenuManager(this);
        slidingMenuManager.initMenu();
    }


    private void setMonthValue(int position)
    {
        int month = CalendarTools.getMonthFromIndex(position);
        // Months 0 to 8 take their text from monthOfYearChina; from 9 on the number is built
        // directly, e.g. 9 gives "10月" and 11 gives "12月".
        if(month<9)
        {
            mCurrentMonth.setText(CalendarTools.monthOfYearChina.get(month));
        }
        else
        {
            mCurrentMonth.setText((month+1)+"月");
        }

    }

    private void addCalendarSelection() {
        mCalendarManager = new CalendarManager();
        mCalendarManager.setCalendarActivity(this);
        // The current calendar id is static in CalendarManager and starts as the presenter's
        // default calendar.
        CalendarManager.setCurrentCalendarId(CalendarPresenter.getInstance().getDefaultId());
        mCalendarManager.setmCalendarMonthFragment(mCalendarMonthFragment);
        mCalendarManager.setmChangeMonthYearFragment(mChangeMonthYearFragment);
        mCalendarManager.setmCalendarMonthFrameLayout(mCalendarMonthFrameLayout);
        mCalendarManager.setmCalendarSelection(mCalendarSelection);
        mCalendarManager.setmCalendarSelectView(mCalendarSelectView);
        mCalendarManager.setCreateNewCalendar(createNewCalendar);
        // Called only after every view setter above, because it builds the selection UI from those
        // references.
        mCalendarManager.addCalendarSelection();
    }

    public boolean isCalendarSelectOpened() {
        return mCalendarManager.isCalendarSelectOpened();
    }

    public CalendarMonthFragment getCalendarMonthFragment() {
        return mCalendarMonthFragment;
    }

    public static long getCurrentCalendar() {
        return CalendarManager.getCurrentCalendar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the new-user guide is up, every key is consumed, including Back.
        if(isNewUser)
            return true;
        // Handles only the first Back press, not auto-repeats, and closes one layer per press in
        // this order: calendar selector, month selector, expanded month.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mCalendarManager.isCalendarSelectOpened()) {
                mCalendarManager.startMoveCalendarView(mCalendarManager.closeCalendarSelectionView(), OPEN_STATUS.STATUS_CLOSED);
                return true;
            }
            if (mChangeMonthYearFragment.isShown()) {
                mChangeMonthYearFragment.closeSelector().start();
                return true;
            }
            SingleMonthView singleMonthView = mCalendarMonthFragment.getCurView();
            if (singleMonthView.getOpenNumber() != SingleMonthView.MONTHCLOSE) {
                singleMonthView.CloseMidPager();
                return true;
            }
        }

        // Reached when no panel was open or the key was not Back; returning true earlier keeps the
        // default Back handling from running.
        return super.onKeyDown(keyCode, event);
    }

    public void setCalendarOpenMode(OPEN_STATUS calendarOpenMode) {
        mCalendarManager.setCalendarOpenMode(calendarOpenMode);
    }

    public void openNewEvent(Event event) {
        // Server events open in NewEventActivity with the event attached; local events open the
        // system calendar's own view of that event, by its local id.
        if(!event.isLocalEvent()) {
            Intent intent = new Intent(this, NewEventActivity.class);
            intent.putExtra(NewEventActivity.INITDATA, NewEventActivity.EVENT_INITDATA);
            intent.putExtra(NewEventActivity.DATA_EVENT_INITDATA, event);
            startActivity(intent);
        }
        else{
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getLocalId());
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            startActivity(intent);
        }

    }

    public void openNewEvent() {
        Intent intent = new Intent(this, NewEventActivity.class);
        // The INITDATA mode tells NewEventActivity which extras to read: none here, one begin time
        // for DATE_INITDATA, and begin plus end for TIME_INITDATA.
        intent.putExtra(NewEventActivity.INITDATA, NewEventActivity.NO_INITDATA);
        startActivity(intent);
    }

    public void openNewEvent(long beginTime) {
        Intent intent = new Intent(this, NewEventActivity.class);
        intent.putExtra(NewEventActivity.INITDATA, NewEventActivity.DATE_INITDATA);
        intent.putExtra(NewEventActivity.DATA_LONG_INITDATA, beginTime);
        startActivity(intent);
    }

    public void openNewEvent(long startTime, long endTime) {
        Intent intent = new Intent(this, NewEventActivity.class);
        intent.putExtra(NewEventActivity.INITDATA, NewEventActivity.TIME_INITDATA);
        intent.putExtra(NewEventActivity.TIME_BEGIN_INITDATA, startTime);
        intent.putExtra(NewEventActivity.TIME_END_INITDATA, endTime);
        startActivity(intent);
    }

    public ChangeMonthYearFragment getChangeMonthYearFragment() {
        return mChangeMonthYearFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenters and the system time register drop the fragment reference so later
        // updates do not reach a destroyed fragment.
        CalendarPresenter.getInstance().setGeneralUpdateItem(null);
        LocalCalendarPresenter.getInstance().setGeneralUpdateItem(null);
        LocalCalendarPresenter.getInstance().removeObserver();
        GeneralStatus.getInstance().getSystemTimeReigster().unregisterWatch(mCalendarMonthFragment);
    }


    @Override
    public void onBackPressed() {
        // Closes the sliding menu first, then the calendar selector, then the month selector; only
        // when all are closed does the activity leave.
        if(slidingMenuManager.isMenuOpen())
        {
            slidingMenuManager.toggleMenu();
        }
        else if (mCalendarManager.isCalendarSelectOpened()) {
            mCalendarManager.startMoveCalendarView(mCalendarManager.closeCalendarSelectionView(), OPEN_STATUS.STATUS_CLOSED);
        } else if (mChangeMonthYearFragment.isShown()) {
            mChangeMonthYearFragment.closeSelector().start();
        } else {
            super.onBackPressed();
        }
    }

    public void quitNewerGuidePage() {
        // Clears the key-blocking flag and saves false under the isNew key, which initUserInfo
        // reads back, so the guide stays hidden on later launches.
        isNewUser = false;
        UserInfo.getInstance().setNewUser(false);
        UserInfo.getInstance().saveUserData();
        mGuideView.setVisibility(View.GONE);
    }
}
