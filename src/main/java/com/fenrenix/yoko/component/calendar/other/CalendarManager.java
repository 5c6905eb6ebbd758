/*
 * Coordinates the calendar screen's header: a title TextView with a dropdown triangle, a
 * CalendarSelectView listing calendars, a CreateNewCalendar editor, and the month FrameLayout,
 * which slides down by translationY to reveal them. Every collaborator arrives through a setter
 * and must be set before addCalendarSelection wires the listeners. The start and close methods
 * build animators and flip the open flags at once, and startMoveCalendarView runs these animators,
 * first closing a panel that is in the way. Writes go through CalendarPresenter, and the Realm
 * change listener then rebuilds the selector and finishes the add, rename or delete using
 * calendarStatus. Selector position n reads calendars.get(n+1), and -1 stands for the main
 * calendar.
 */
package com.fenrenix.yoko.component.calendar.other;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.component.calendar.drawable.TriangleDrawable;
import com.fenrenix.yoko.component.calendar.view.CalendarSelectView;
import com.fenrenix.yoko.component.calendar.view.CreateNewCalendar;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.fragment.CalendarMonthFragment;
import com.fenrenix.yoko.fragment.ChangeMonthYearFragment;
import com.fenrenix.yoko.tools.AnimaitonFactory;
import com.fenrenix.yoko.tools.OtherTools;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * 这个类是负责控制日历界面的各种组件各种的控次序和动画,给出一个精确的开关
 * 顺序,同时也会负责各种按钮的响应和移动
 */

public class CalendarManager {



    /**
     * A value of -1 means no write is pending. The save and delete handlers set it to one of the
     * three constants below, and the change listener acts on it and resets it.
     */
    private int calendarStatus = -1;

    private static final int CHANGE_CALENDAR_NAME = 0;//修改日历名字
    private static final int DELETE_CALENDAR = 1;//删除日历
    private static final int ADD_CALENDAR = 2;//添加日历
    private TextView mCalendarSelection;//这个是计算日历TEXT
    private CalendarSelectView mCalendarSelectView;//这个是下拉的日历选择器
    /**
     * Only this animator is tracked, and startMoveCalendarView cancels it if it is still running
     * before starting a new one.
     */
    private Animator mCalendarMoveAnimator;//作者日历下拉都会影响到日历体整体,需要点击的时候会有重影.所以需要有一个搞一个集中的管理
    private CalendarActivity calendarActivity;
    private RealmResults<CalendarEntry> calendars;
    /**
     * Opening animators set this when they start, and closing ones set it when they end;
     * startMoveCalendarView reads it to decide whether to chain a close first.
     */
    private CalendarActivity.OPEN_STATUS calendarOpenMode = CalendarActivity.OPEN_STATUS.STATUS_CLOSED;//一开始看的时候是关闭的
    /**
     * This flag and isCalendarSelectOpened change when an animator is built, not when it runs.
     */
    private boolean isCalendarEditorOpen = false;//编辑界面自然也是关闭的
    private boolean isCalendarSelectOpened = false;
    private CreateNewCalendar createNewCalendar;//在上面扣出的的那个用于新建日历的View
    /**
     * Static, so it is shared by every instance; 0 means unset, and getCurrentCalendar then
     * replaces it with the default id.
     */
    private static long mCurrentCalendarId = 0;//记录日历的ID

    public void setCreateNewCalendar(CreateNewCalendar createNewCalendar) {//都是外面初始声明的这里只负责管理
        this.createNewCalendar = createNewCalendar;
    }

    /**
     * 管理器会负责其他各操作的东西,
     * mChangeMonthYearFragment是选择月份的
     * mCalendarMonthFragment是显示月份的
     * mCalendarMonthFrameLayout是放月份的桶
     */
    private ChangeMonthYearFragment mChangeMonthYearFragment;
    private CalendarMonthFragment mCalendarMonthFragment;
    private FrameLayout mCalendarMonthFrameLayout;

    public void setmChangeMonthYearFragment(ChangeMonthYearFragment mChangeMonthYearFragment) {
        this.mChangeMonthYearFragment = mChangeMonthYearFragment;
    }

    public void setmCalendarMonthFragment(CalendarMonthFragment mCalendarMonthFragment) {
        this.mCalendarMonthFragment = mCalendarMonthFragment;
    }

    public boolean isCalendarSelectOpened() {
        return isCalendarSelectOpened;
    }

    public void setCalendarActivity(CalendarActivity calendarActivity) {//这个意义在于获得资源用的
        this.calendarActivity = calendarActivity;
    }

    public void setmCalendarSelectView(CalendarSelectView mCalendarSelectView) {
        this.mCalendarSelectView = mCalendarSelectView;
    }

    public void setmCalendarSelection(TextView mCalendarSelection) {
        this.mCalendarSelection = mCalendarSelection;
    }

    public void setmCalendarMonthFrameLayout(FrameLayout mCalendarMonthFrameLayout) {
        this.mCalendarMonthFrameLayout = mCalendarMonthFrameLayout;
    }

    public static void setCurrentCalendarId(long mCurrentCalendarId) {
        CalendarManager.mCurrentCalendarId = mCurrentCalendarId;
    }

    /**
     * 在顶部增加日历栏
     */
    public void addCalendarSelection() {
        // The dropdown triangle is 10dp square, converted to pixels for the drawable bounds.
        int triangleSize = OtherTools.dip2px(calendarActivity, 10);//下拉三角图标
        TriangleDrawable triangleDrawable = new TriangleDrawable();
        triangleDrawable.setBounds(0, 0, triangleSize, triangleSize);
        triangleDrawable.setColor(Color.WHITE);
        // calendars is a live RealmResults, and the listener below is the only code here that
        // refreshes the selector after a write.
        calendars = CalendarPresenter.getInstance().getAllCalendar();//刚开始加的时候也需要一次将所有的日历都获得进来,
        calendars.addChangeListener(new RealmChangeListener() {//一定要在更改监听器内更新列表
            @Override
            public void onChange() {
                resetCalendarDrawable();
                mCalendarSelectView.invalidate();
                // Every change rebuilds the list, but the close and retitle steps run only after a
                // save or delete recorded a status.
                if(calendarStatus!=-1){
                    switch (calendarStatus){
                        case CHANGE_CALENDAR_NAME:
                        case DELETE_CALENDAR:
                            mCalendarSelectView.invalidate();
                            break;
                        case ADD_CALENDAR:
                            // For an add, the selection moves to the last item, where this code
                            // expects the new calendar to be.
                            mCalendarSelectView.setSelectedNumToLast();
                            mCalendarSelectView.invalidate();
                            break;
                    }
                    // Closes the editor and returns to the selector; closeNewCalendar returns null
                    // when the editor flag is already false.
                    startMoveCalendarView(closeNewCalendar(), CalendarActivity.OPEN_STATUS.CALENDAR_SELECTION);
                    if (mCalendarSelectView.getActualSelectedNum() < 0) {
                        mCalendarSelection.setText(calendarActivity.getResources().getText(R.string.main_calendar));
                    } else {
                        // Adds 1 to map the selector position to a calendars index, for example
                        // position 2 → calendars.get(3).
                        String calendarName = calendars.get(mCalendarSelectView.getActualSelectedNum() + 1).getSummary();
                        // getAvailableText fits the name to this pixel width using the title's
                        // Paint, so long names are cut to the header space.
                        int maxTitleWidth = calendarActivity.getResources().getDimensionPixelSize(R.dimen.calendar_select_title_width);//这里就来限制长度
                        String displayCalendarName = OtherTools.getAvailableText(maxTitleWidth, calendarName, mCalendarSelection.getPaint());
                        mCalendarSelection.setText(displayCalendarName);
                    }
                    // When the selected position is -1, this reads calendars.get(0).
                    mCurrentCalendarId = calendars.get(mCalendarSelectView.getActualSelectedNum() + 1).getLocalId();
                    mCalendarMonthFragment.refreshEvent();
                    // Resets the status so that later changes from elsewhere only rebuild the
                    // list.
                    calendarStatus=-1;//初始化
                    mCalendarSelectView.scrollToCurrentItem();
                }
            }
        });
        resetCalendarDrawable();//初始化
        mCalendarSelectView.setCalendarSelectorLisener(new CalendarSelectView.CalendarSelectorLisener() {
            @Override
            public void onSelectionChanged(int num) {//数字代表新的位置的这个有可能是-1;对应的是那个一开始的主日历的位置
                if (num >= 0) {
                    // Example: tapping selector position 0 selects calendars.get(1).
                    num += 1;//记得加1
                    mCurrentCalendarId = calendars.get(num).getLocalId();
                    String calendarName = calendars.get(num).getSummary();
                    int maxTitleWidth = calendarActivity.getResources().getDimensionPixelSize(R.dimen.calendar_select_title_width);//这里就来限制长度
                    String displayCalendarName = OtherTools.getAvailableText(maxTitleWidth, calendarName, mCalendarSelection.getPaint());
                    mCalendarSelection.setText(displayCalendarName);
                } else if (num == -1) {
                    // The main calendar's id comes from the presenter's default id, not from the
                    // calendars list.
                    mCurrentCalendarId = CalendarPresenter.getInstance().getDefaultId();//这里获得的是默认的
                    mCalendarSelection.setText(calendarActivity.getResources().getText(R.string.main_calendar));
                }
                mCalendarMonthFragment.pullBack();
                // Closes the selector and then reloads the month with the id chosen above.
                startMoveCalendarView(closeCalendarSelectionView(), CalendarActivity.OPEN_STATUS.STATUS_CLOSED);
                mCalendarMonthFragment.refreshEvent();
            }

            @Override
            public void createCalendar() {
                // An index of -1 with new mode true tells savePressed to add a calendar rather
                // than rename one.
                createNewCalendar.setCalendarIndex(-1);
                createNewCalendar.setNewCalendarMode(true);
                createNewCalendar.setCalendarEditText("");
                createNewCalendar.requestForFocus();
                startMoveCalendarView(startNewCalendar(), CalendarActivity.OPEN_STATUS.CALENDAR_SELECTION);
                mCalendarMonthFragment.pullBack();
            }

            @Override
            public void changeCalendarName(int num) {
                num += 1;//这里也是要加上1的
                // The editor keeps the already-shifted index, so savePressed can use it on
                // calendars directly; position 0 and out-of-range values do nothing.
                if (num > 0 && num < calendars.size()) {
                    createNewCalendar.setCalendarIndex(num);
                    createNewCalendar.setNewCalendarMode(false);
                    createNewCalendar.setCalendarEditText(calendars.get(num).getSummary());
                    createNewCalendar.requestForFocus();
                    startMoveCalendarView(startNewCalendar(), CalendarActivity.OPEN_STATUS.CALENDAR_EDIT_ENABLE);
                }
            }

            @Override
            public void deleteCalendar(int num) {
                num += 1;//这里也是要加上1的
                if (num > 0 && num < calendars.size()) {
                    CalendarPresenter.getInstance().deleteCalendar(calendars.get(num));
                    // closeNewCalendar in the change listener returns null unless the editor flag
                    // is set, and this call sets it.
                    startMoveCalendarView(startNewCalendar(), CalendarActivity.OPEN_STATUS.CALENDAR_SELECTION);
                    mCalendarSelectView.setActivedIndex(-1);
                    // Set after the delete call; the change listener reads it to close the editor
                    // and retitle the header.
                    calendarStatus=DELETE_CALENDAR;
                }
                mCalendarMonthFragment.pullBack();
            }
        });
        createNewCalendar.setNewCalendarEditorListener(new CreateNewCalendar.NewCalendarEditorListener() {//这里处理从新编辑界面出来的输入
            @Override
            public void savePressed() {
                String text = createNewCalendar.getCalendarEditTextResult();
                // Empty text shows a toast and saves nothing, so the editor stays open.
                if (!text.isEmpty()) {//如果更改成功,修改日历本的名字
                    CalendarEntry calendar = new CalendarEntry();
                    calendar.setSummary(text);
                    if (createNewCalendar.isNewCalendarMode()) {//添加日历本
                        CalendarPresenter.getInstance().addCalendar(calendar);
                        calendarStatus=ADD_CALENDAR;
                    } else {//否则就是更改日历本
                        // In rename mode a negative index returns early, without saving or
                        // clearing the text.
                        if (createNewCalendar.getCalendarIndex() < 0) {
                            return;
                        }
                        // Built from the stored entry at the editor's index, with only the summary
                        // replaced before the update.
                        calendar = new CalendarEntry(calendars.get(createNewCalendar.getCalendarIndex()));
                        calendar.setSummary(text);
                        CalendarPresenter.getInstance().updateCalendar(calendar);
                        mCalendarSelectView.setActivedIndex(-1);
                        calendarStatus=CHANGE_CALENDAR_NAME;
                    }
                    createNewCalendar.setCalendarEditText("");//设置过后要清空
                } else {
                    Toast.makeText(calendarActivity, "请输入日历本名称", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void returnPressed() {//返回按钮,其实就是结束编辑
                startMoveCalendarView(closeNewCalendar(), CalendarActivity.OPEN_STATUS.CALENDAR_SELECTION);
                // Selects the current calendar's index in calendars plus 1; when the id is not
                // found, getCalendarIndex gives -1 and the value becomes 0.
                mCalendarSelectView.setSelectedNum(getCalendarIndex(mCurrentCalendarId)+1);
                // Clears the active item only when its index is above 0.
                if(mCalendarSelectView.getActivedIndex()>0) {
                    mCalendarSelectView.setActivedIndex(-1);//退出编辑的时候不能有活跃的日历单元
                }
                mCalendarSelectView.invalidate();//立刻刷新以方便更新名字
            }
        });
        // Places the triangle at the right end of the title.
        mCalendarSelection.setCompoundDrawables(null, null, triangleDrawable, null);
        mCalendarSelection.setCompoundDrawablePadding(calendarActivity.getResources().getDimensionPixelSize(R.dimen
                .calendar_select_view_commpond_padding));
        mCalendarSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on isCalendarSelectOpened, which changes when the animator is built, so
                // a second tap during an animation reverses it.
                if (!isCalendarSelectOpened) {
                    startMoveCalendarView(startCalendarSelectionView(), CalendarActivity.OPEN_STATUS.CALENDAR_SELECTION);
                } else {
                    startMoveCalendarView(closeCalendarSelectionView(), CalendarActivity.OPEN_STATUS.STATUS_CLOSED);
                }
            }
        });
    }

    /**
     * 根据传入的id,获得日历的位置
     * @param localId 日历id
     * @return -1 没找到,否则返回日历的位置
     */
    public int getCalendarIndex(long localId) {
        // Before addCalendarSelection assigns calendars, the method returns -1.
        if(calendars!=null){
            for(int i=0;i<calendars.size();i++){
                // A linear scan that returns the first position with a matching id.
                if(calendars.get(i).getLocalId()==localId){
                    return i;
                }
            }
        }
        return  -1;
    }

    /**
     * 打开日历选择界面的动画,已经打开时返回null
     *
     * @return 动画
     */
    public Animator startCalendarSelectionView() {
        // A null return makes startMoveCalendarView start nothing on its plain path.
        if (isCalendarSelectOpened) {
            return null;
        } else {
            // Slides the month container from its current offset down to the selector's full
            // height.
            Animator openSelectionAnimator = AnimaitonFactory.getEasyMoveYAnimatorMaterial(mCalendarMonthFrameLayout, 100, mCalendarMonthFrameLayout.getTranslationY(), mCalendarSelectView.getHeight());
            openSelectionAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Shows both views when the slide begins, so they are visible while the month
                    // container moves.
                    mCalendarSelectView.setVisibility(View.VISIBLE);//启动的时候打开日历
                    createNewCalendar.setVisibility(View.VISIBLE);
                    setCalendarOpenMode(CalendarActivity.OPEN_STATUS.CALENDAR_SELECTION);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Set before the animator runs, so a caller must start it or the flag and the screen
            // disagree.
            isCalendarSelectOpened = true;
            return openSelectionAnimator;
        }
    }

    /**
     * 重制日历的显示内容,每次变化都整体重置一次
     * 这里会重制选择框内容和设置日历本对应的资源
     */
    public void resetCalendarDrawable() {
        // A new factory is made on each reset, so all icons are decoded again each time.
        CalendarFactory calendarFactory = new CalendarFactory(calendarActivity);
        // Clears the old items before adding the new ones, so nothing is duplicated.
        mCalendarSelectView.resetSelections();
        mCalendarSelectView.setCalendars(calendars);
        for (int i = 0; i < calendars.size(); i++) {
            // Skips the default calendar, because the selector shows it as position -1 rather than
            // as an item.
            if (calendars.get(i).getLocalId() != CalendarPresenter.getInstance().getDefaultId()) {
                mCalendarSelectView.addSelection(calendarFactory.getCalendarBitmapInfo(calendars.get(i)));
            }
        }
    }

    /**
     * 启动真正的月历视图,同时会解决需要动画叠加的话打开关闭一下
     *
     * @param targetAnimator 在外面就把动画创建好
     * @param targetStatus    目标打开状态
     */
    public void startMoveCalendarView(Animator targetAnimator, CalendarActivity.OPEN_STATUS targetStatus) {
        if (mCalendarMoveAnimator != null && mCalendarMoveAnimator.isRunning()) {
            mCalendarMoveAnimator.cancel();//如果当前动画正在运行,取消动画
        }
        Animator beforeAnimator;//先关闭当前打开的界面再执行目标动画
        // Chains only when switching directly between month selection and calendar selection. For
        // example, with the calendar selector open and MONTH_SELECTION as the target, the selector
        // closes first and then the target plays.
        if (targetStatus == CalendarActivity.OPEN_STATUS.MONTH_SELECTION && calendarOpenMode == CalendarActivity.OPEN_STATUS.CALENDAR_SELECTION || targetStatus == CalendarActivity.OPEN_STATUS.CALENDAR_SELECTION && calendarOpenMode == CalendarActivity.OPEN_STATUS.MONTH_SELECTION) {
            mCalendarMoveAnimator = new AnimatorSet();//两个动画同时启动只会出现两个动画跟着移动
            if (calendarOpenMode == CalendarActivity.OPEN_STATUS.MONTH_SELECTION) {
                beforeAnimator = mChangeMonthYearFragment.closeSelector();
            } else {
                beforeAnimator = closeCalendarSelectionView();
            }
            // Plays the target after the closing animator finishes.
            if (beforeAnimator != null) {
                ((AnimatorSet) mCalendarMoveAnimator).play(targetAnimator).after(beforeAnimator);
            } else {
                // With nothing to close, the target runs alone.
                mCalendarMoveAnimator = targetAnimator;
            }
            mCalendarMoveAnimator.start();//启动动画运行
        } else {
            // Every other transition runs the target as is, and a null target starts nothing.
            mCalendarMoveAnimator = targetAnimator;
            if (mCalendarMoveAnimator != null) {
                mCalendarMoveAnimator.start();
            }
        }
    }


    /**
     * 获得当前所在的日历本ID,未设置时使用默认日历的ID
     *
     * @return 日历的ID
     */
    public static long getCurrentCalendar() {
        // An id of 0 is treated as unset, so the default id is fetched and cached.
        if (mCurrentCalendarId == 0) {
            mCurrentCalendarId = CalendarPresenter.getInstance().getDefaultId();//获得默认的东西
        }
        return mCurrentCalendarId;
    }

    public void setCalendarOpenMode(CalendarActivity.OPEN_STATUS calendarOpenMode) {
        this.calendarOpenMode = calendarOpenMode;
    }

    /**
     * 创建新的日历的界面关闭,其实就是把新建日历的高度隐藏了,并且隐藏键盘
     *
     * @return 新关闭的动画
     */
    public Animator closeNewCalendar() {
        if (!isCalendarEditorOpen) {
            return null;
        } else {
            mCalendarSelectView.resetHolderFocusInAdd();
            // Slides back only to the selector's height, so the selector stays open while the
            // editor is hidden.
            Animator closeNewCalendarAnimator = AnimaitonFactory.getEasyMoveYAnimatorMaterial(mCalendarMonthFrameLayout, 100, mCalendarMonthFrameLayout.getTranslationY(), mCalendarSelectView.getActualHeight());
            hideSoftInput();
            isCalendarEditorOpen = false;
            return closeNewCalendarAnimator;
        }
    }

    /**
     * 关闭日历的下拉界面
     *
     * @return 关闭动画
     */
    public Animator closeCalendarSelectionView() {


        if (!isCalendarSelectOpened) {
            return null;
        } else {
            hideSoftInput();//关闭的时候要关闭键盘
            // A translationY of 0 fully covers the selector and the editor again.
            Animator closeSelectionAnimator = AnimaitonFactory.getEasyMoveYAnimatorMaterial(mCalendarMonthFrameLayout, 100, mCalendarMonthFrameLayout.getTranslationY(), 0);
            closeSelectionAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the views and resets the selection once the slide ends, and the open
                    // mode becomes closed only here.
                    mCalendarSelectView.setVisibility(View.GONE);
                    createNewCalendar.setVisibility(View.GONE);
                    mCalendarSelectView.resetHolderFocusInAdd();
                    mCalendarSelectView.setActivedIndex(-1);//退出编辑的时候不能有活跃的日历单元
                    mCalendarSelectView.setSelectedNum(getCalendarIndex(mCurrentCalendarId)+1);//要取正确的日历数字出来,取决于日历本地的ID
                    setCalendarOpenMode(CalendarActivity.OPEN_STATUS.STATUS_CLOSED);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Clears both flags, because closing the selector also hides the editor.
            isCalendarEditorOpen = false;
            isCalendarSelectOpened = false;
            return closeSelectionAnimator;
        }
    }

    /**
     * 开启新建日历界面,并且打开键盘
     *
     * @return 动画
     */
    public Animator startNewCalendar() {
        if (isCalendarEditorOpen) {
            return null;
        } else {
            // The target offset is the selector's height plus the editor's height, which exposes
            // both.
            Animator openNewCalendarAnimator = AnimaitonFactory.getEasyMoveYAnimatorMaterial(mCalendarMonthFrameLayout, 100, mCalendarMonthFrameLayout.getTranslationY(), mCalendarSelectView.getActualHeight() + createNewCalendar.getHeight());
            InputMethodManager imm = (InputMethodManager) createNewCalendar.getCalendarEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The edit text takes focus before showSoftInput so that the keyboard attaches to it.
            createNewCalendar.getCalendarEditText().requestFocus();
            imm.showSoftInput(createNewCalendar.getCalendarEditText(), 0);
            isCalendarEditorOpen = true;
            return openNewCalendarAnimator;
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) createNewCalendar.getCalendarEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS is passed, and focus is then cleared so the edit text no longer holds
        // input.
        imm.hideSoftInputFromWindow(createNewCalendar.getCalendarEditText().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        createNewCalendar.getCalendarEditText().clearFocus();
    }

    public CalendarActivity.OPEN_STATUS getCalendarOpenMode() {
        return calendarOpenMode;
    }
}
