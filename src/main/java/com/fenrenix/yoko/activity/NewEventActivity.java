/*
 * Hosts the event editor, a view tree built in code around a NewEventLinearLayout whose items
 * NewEventItemManager controls. Items are added in order: summary/type, time, reminder, a "more"
 * item, location and description. initView builds and registers the items, then initData reads an
 * int flag from the intent to fill them from an Event, a date or a begin/end pair, and to decide
 * which items start hidden. The OK button and the back key both take the manager's result Event
 * through a legality check. A legal event is then updated or added through CalendarPresenter and
 * the screen finishes; leaving by back or cancel with a legal event first asks whether to save.
 */
package com.fenrenix.yoko.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.component.newEvent.other.NewEventItemManager;
import com.fenrenix.yoko.component.newEvent.view.NEReminderItem;
import com.fenrenix.yoko.component.newEvent.view.NEStringView;
import com.fenrenix.yoko.component.newEvent.view.NESummaryTypeItem;
import com.fenrenix.yoko.component.newEvent.view.NETimeItem;
import com.fenrenix.yoko.component.newEvent.view.NewEventBaseView;
import com.fenrenix.yoko.component.newEvent.view.NewEventLinearLayout;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.DialogFactory;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.Calendar;

/**
 * Screen for creating or editing an event.
 */
public class NewEventActivity extends BaseActivity {
    /**
     * Extra keys read by initData; which one is used depends on the INITDATA flag.
     */
    public static final String DATA_EVENT_INITDATA = "Event";
    public static final String DATA_LONG_INITDATA = "DateLongTime";
    public static final String TIME_BEGIN_INITDATA = "BeginTime";
    public static final String TIME_END_INITDATA = "EndTime";
    /**
     * The int stored under this key selects which of the extras above initData reads.
     */
    public static final String INITDATA = "NEActivityInitData";
    public static final String LEAVE_WITHOUT_SAVE_MESSAGE = "是否保存对事件的修改?";
    /**
     * Flag values for INITDATA; a value matching none of them skips the filling step but still
     * runs the shared hiding step at the end of initData.
     */
    public static final int NO_INITDATA = 0;
    public static final int EVENT_INITDATA = 1;
    public static final int DATE_INITDATA = 2;
    public static final int TIME_INITDATA = 3;
    private NewEventLinearLayout mItemGroup;
    private NewEventItemManager mItemManager;
    private static final String DEBUG_TAG = "NewEventActivity";
    /**
     * Index of the "more" item, recorded in initView once the manager has registered it.
     */
    private int addIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout set here is replaced at the end of initView by the view tree built there.
        setContentView(R.layout.activity_new_event_v2);

        // initView must run first, because initData needs mItemManager and addIndex.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing flag means NO_INITDATA.
        int flag = intent.getIntExtra(NewEventActivity.INITDATA, NewEventActivity.NO_INITDATA);
        Calendar calendar = Calendar.getInstance();
        long beginDate, end;

        switch (flag) {
            case DATE_INITDATA:
                // A missing date falls back to the current time.
                beginDate = intent.getLongExtra(NewEventActivity.DATA_LONG_INITDATA, calendar.getTimeInMillis());
                mItemManager.setDateLong(beginDate);
                break;
            case TIME_INITDATA:
                long begin = intent.getLongExtra(NewEventActivity.TIME_BEGIN_INITDATA, calendar.getTimeInMillis());
                // default end is one hour after now
                end = intent.getLongExtra(NewEventActivity.TIME_END_INITDATA, calendar.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);
                mItemManager.setDateLong(begin, end);
                break;
            case NO_INITDATA:
                // A blank event hides the last two items in the manager and returns early, so the
                // "more" item stays visible; with a count of 6, indices 5 and 4 are hidden and
                // lastIndex becomes 4.
                mItemManager.hideItem(mItemManager.getViewCount() - 1, false);
                mItemManager.hideItem(mItemManager.getViewCount() - 2, false);
                // lastIndex is static, so it is shared by every instance and each path sets it
                // again.
                NewEventItemManager.lastIndex = mItemManager.getViewCount() - 2;
                return;
            case EVENT_INITDATA:
                // setEvent fills the items from the passed Event.
                Event event = (Event) intent.getSerializableExtra(NewEventActivity.DATA_EVENT_INITDATA);
                mItemManager.setEvent(event);
                break;
        }

        // Every path except NO_INITDATA reaches this point: the "more" item is hidden and
        // lastIndex is the full count, for example 6.
        mItemManager.hideItem(addIndex, false);
        NewEventItemManager.lastIndex = mItemManager.getViewCount();
    }

    private void initView() {
        FrameLayout mBack = new FrameLayout(this);
        mBack.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mBack.setBackgroundColor(Color.WHITE);


        mItemGroup = new NewEventLinearLayout(this);
        // The manager receives both the item group and its title line.
        mItemManager = new NewEventItemManager(mItemGroup, mItemGroup.getTitleLine());

        mItemGroup.setBackEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelButtonPressed();
            }
        });

        mItemGroup.setOKEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an event that passes the context-taking legality check is saved.
                Event event = mItemManager.getResultEvent();
                if (mItemManager.checkEventLegal(event, NewEventActivity.this)) {
                    finishActivity(event);
                }
            }
        });

        final TextView addText = new TextView(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addText.setLayoutParams(lp);
        addText.setText("更多");
        addText.setTextColor(Color.GRAY);
        // sp2px turns 6 sp into pixels, and the PX unit stops setTextSize from scaling the value a
        // second time.
        addText.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtherTools.sp2px(this, 6.0F));

        // The "more" item carries no data: it is never active and gives null results, so it adds
        // nothing to the result event.
        NewEventBaseView addView = new NewEventBaseView(this, R.drawable.ic_yoko_new_event_more, R.drawable.ic_yoko_new_event_more) {
            @Override
            public boolean getActiveStatus() {
                return false;
            }

            @Override
            public void setData(Object[] datas) {

            }

            @Override
            public Object[] getResult() {
                return null;
            }

            @Override
            public String[] getPropName() {
                return null;
            }

            @Override
            public boolean privateClick(NewEventBaseView newEventBaseView) {
                // Hides itself, reveals every hidden item and sets lastIndex to the full count.
                mItemManager.hideItem(newEventBaseView.getIndex(), true);
                mItemManager.showAllHiddenView();
                NewEventItemManager.lastIndex = mItemManager.getViewCount();
                return true;
            }

            @Override
            public View getResultView() {
                return addText;
            }

            @Override
            public View getToolView() {
                return null;
            }
        };
        addView.initViewComplete();


        NESummaryTypeItem neSummaryTypeItem = new NESummaryTypeItem(this);
        mItemManager.addNewEventItem(neSummaryTypeItem);

        NETimeItem neTimeItem = new NETimeItem(this);
        mItemManager.addNewEventItem(neTimeItem);

        NEReminderItem neReminderItem = new NEReminderItem(this);
        mItemManager.addNewEventItem(neReminderItem);

        mItemManager.addNewEventItem(addView);
        // The index is read only after addNewEventItem, which assigns it.
        addIndex = addView.getIndex();


        NEStringView locationItem = new NEStringView(this, "location", "地址", R.drawable.ic_yoko_new_event_location_idle, R.drawable.ic_yoko_new_event_location_active);
        mItemManager.addNewEventItem(locationItem);


        NEStringView description = new NEStringView(this, "description", "备注", R.drawable.ic_yoko_new_event_remark_idle, R.drawable.ic_yoko_new_event_remark_active);
        mItemManager.addNewEventItem(description);


        mBack.addView(mItemGroup);
        setContentView(mBack);
    }

    private void finishActivity(Event event) {
        // An edit updates the event; a new event is first given the calendar currently shown in
        // CalendarActivity.
        if (mItemManager.isUpdateEvent()) {
            CalendarPresenter.getInstance().updateEvent(event);
        } else {
            event.setLocalCalendarId(CalendarActivity.getCurrentCalendar());
            CalendarPresenter.getInstance().addEvent(event);
        }
        finishActivity();
    }


    private void finishActivity() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view holds focus.
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open item; only when none is open does it start the cancel
            // flow, and it returns true in both cases so the system does not close the screen
            // itself.
            if (mItemManager.getCurOpenItem() != NewEventItemManager.FocusNull) {
                mItemManager.closeCurItem();
            } else {
                cancelButtonPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancelButtonPressed() {
        final Event finalEvent = mItemManager.getResultEvent();
        // With no event, or an illegal one, the screen closes without asking; a legal event opens
        // a dialog whose first listener saves it and whose second leaves without saving.
        if (finalEvent != null && mItemManager.checkEventLegal(finalEvent)) {
            DialogFactory.showTOFDialog(NewEventActivity.this, LEAVE_WITHOUT_SAVE_MESSAGE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishActivity(finalEvent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishActivity();
                        }
                    }
            );
        } else {
            finishActivity();
        }
    }
}
