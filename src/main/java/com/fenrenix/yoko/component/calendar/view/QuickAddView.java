/*
 * Builds a calendar quick-add bar as a custom ViewGroup that moves between a collapsed state,
 * which shows only a centred hint, and an expanded state. The expanded state has a time label, a
 * text field, a fading save button and a row of event-type choices, and the list below the bar is
 * pushed down. One integer, animatedValue, runs from 0 to MAX_VALUE and drives the whole change:
 * the animator writes it, and onMeasure and onLayout turn it into sizes and positions on every
 * frame. When an animation ends, the field takes or drops focus, and the focus listener opens or
 * hides the keyboard, toggles the hint and reports to a FocusChangedListener, which also receives
 * saved entries. While the bar is collapsed, touches on the top row are intercepted and start the
 * expansion.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.EventTool;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Children are created in code, except the inflated type row, and onLayout places every child by
 * hand, so no layout margins apply.
 */
public class QuickAddView extends ViewGroup implements View.OnClickListener {
    //**************************************控件************************
    private TextView timeTv;
    //window上的小按钮
    private ImageView topIv;
    private EditText eventEt;
    private TextView saveTv;
    private TextView hintView;
    private LinearLayout typeView;
    private MonthInnerListView monthInnerListView;
    private ImageView divideView;
    //**************************************尺寸************************
    private int paddingVertical = getResources().getDimensionPixelSize(R.dimen.edit_text_marging_TOP_BOTTOM);
    private int paddingHorizon = getResources().getDimensionPixelSize(R.dimen.quickadd_layout_padding_left);
    //输入框左侧的时间显示控件的宽
    private int timeTvWidth = getResources().getDimensionPixelSize(R.dimen.quick_add_tv_width);
    //输入框左侧的时间显示空间的高
    private int timeTvHeight = getResources().getDimensionPixelSize(R.dimen.quick_add_tv_height);
    //保存按钮的宽度
    private int saveTvWidth = getResources().getDimensionPixelSize(R.dimen.quick_save_button_width);
    private int saveTvMarginLeft = getResources().getDimensionPixelSize(R.dimen.quick_save_button_margin_left);
    private int divideLineHeight = getResources().getDimensionPixelSize(R.dimen.divider_view_height);
    private int topIvHeight = getResources().getDimensionPixelSize(R.dimen.top_iv_height);
    private int eventTypeHeight = getResources().getDimensionPixelSize(R.dimen.event_type_layout_height);
    //**************************************动画************************
    private ValueAnimator animator;
    /**
     * MAX_VALUE equals the time label's full width, so animatedValue is both the pixel width shown
     * for timeTv and, divided by MAX_VALUE, the expansion fraction. It must be declared after
     * timeTvWidth because field initialisers run in order, and it must be positive or the float
     * divisions in layout give NaN.
     */
    private int MAX_VALUE = timeTvWidth;
    public boolean openType = false;
    //**************************************其它************************
    private FocusChangedListener mFocusChangedListener;
    /**
     * Set false through startAnimation(boolean) to keep the keyboard closed for the next focus
     * gain only; the focus listener sets it back to true.
     */
    private boolean needOpenSoftInput = true;//是否需要打开键盘
    /**
     * Current animator value: 0 is fully collapsed and MAX_VALUE is fully expanded. Measure,
     * layout, touch interception and isOpen all read it.
     */
    private int animatedValue = 0;
    /**
     * Selected event-type view that is handed to saveEvent; it starts as the "other" entry and
     * onClick replaces it.
     */
    private View currentView;

    /**
     * initView must run before addControl, because addControl attaches a listener to eventEt and
     * its animator updates saveTv, and both views are created in initView.
     */
    public QuickAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        addControl();
    }

    public QuickAddView(Context context) {
        this(context, null);
    }

    public QuickAddView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //controller,设置各种事件和状态转换等.
    private void addControl() {
        // Built once over 0..MAX_VALUE with an accelerating curve and a 200 ms duration;
        // startAnimation later resets the range with setIntValues so that a reversal starts from
        // the current value.
        animator = ValueAnimator.ofInt(0, MAX_VALUE);
        animator.setInterpolator(new AccelerateInterpolator(2));
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (int) animation.getAnimatedValue();
                // Save button opacity follows the fraction, so a value of 60 out of 120 gives
                // alpha 0.5.
                saveTv.setAlpha(1f * animatedValue / MAX_VALUE);
                // requestLayout is needed because onMeasure and onLayout read animatedValue;
                // invalidate alone would redraw the old positions.
                QuickAddView.this.requestLayout();
                QuickAddView.this.invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The outcome depends on the final value, not on the direction the animation ran.
                // cancel() also reaches this method, with the value at which the animation
                // stopped. Collapsing clears the focus, hint and text. Expanding focuses the
                // field, which opens the keyboard through the focus listener.
                if (animatedValue < MAX_VALUE / 2) {
                    eventEt.clearFocus();
                    eventEt.setHint("");
                    eventEt.setText("");
                } else {
                    eventEt.requestFocus();
                    eventEt.setHint("快速添加事件");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        eventEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (needOpenSoftInput) {
                        openSoftInput(eventEt);
                    }
                    // Reset here so that a suppression requested by startAnimation(false) applies
                    // to one focus gain only.
                    needOpenSoftInput = true;
                    hintView.setVisibility(INVISIBLE);
                    if (mFocusChangedListener != null) {
                        mFocusChangedListener.gainFocus();
                    }
                } else {
                    closeSoftInput(eventEt);
                    hintView.setVisibility(VISIBLE);
                    if (mFocusChangedListener != null) {
                        mFocusChangedListener.releaseFocus();
                    }
                    // Losing focus drops the tag set by setTagForTimeTv, so a later save that gets
                    // no new tag passes null to saveEvent.
                    timeTv.setTag(null);
                }
            }
        });
    }

    private void initView() {
        // MATCH_PARENT matters: measureChild turns it into the exact size passed from onMeasure.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //输入框左侧的时间提示
        timeTv = new TextView(getContext());
        timeTv.setLayoutParams(params);
        timeTv.setGravity(Gravity.CENTER_VERTICAL);
        timeTv.setBackgroundColor(Color.WHITE);
        timeTv.setText("全天");
        //window上的隐藏按钮指示图标
        topIv = new ImageView(getContext());
        topIv.setBackgroundResource(R.drawable.quick_add_view_top_iv_background);
        topIv.setLayoutParams(params);
        //输入事件的输入框
        eventEt = new EditText(getContext());
        eventEt.setBackgroundColor(Color.WHITE);
        eventEt.setTextColor(Color.BLACK);
        eventEt.setLayoutParams(params);
        eventEt.setBackgroundResource(R.drawable.et_quick_add_background);
        eventEt.setHintTextColor(getResources().getColor(R.color.Calendar_Month_inner_quickadd_hint));
        eventEt.setGravity(Gravity.CENTER_VERTICAL);
        eventEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.quick_add_view_hint_size));
        //光标颜色设置
        try {
            // Points the cursor at a custom drawable through TextView's private field. If the
            // field is missing or cannot be written, the exception is only printed and the default
            // cursor stays.
            Field f;
            f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(eventEt, R.drawable.yoko_cursor_drawable);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        eventEt.setPadding(getResources().getDimensionPixelSize(R.dimen.edit_text_padding_left), 0, 0, 0);
        //输入框右侧的保存按钮
        saveTv = new TextView(getContext());
        saveTv.setGravity(Gravity.CENTER);
        saveTv.setText("保存");
        saveTv.setLayoutParams(params);
        saveTv.setBackgroundResource(R.drawable.iv_ok_save_button);
        saveTv.setTextColor(Color.WHITE);
        // Starts fully transparent, and the animator raises its alpha in step with the expansion.
        saveTv.setAlpha(0f);
        saveTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = eventEt.getText().toString();
                // Empty text is not saved, and nothing is saved without a listener, but the field
                // is still cleared and the bar toggled, which collapses it when it is open.
                if (!item.isEmpty() && mFocusChangedListener != null) {
                    mFocusChangedListener.saveEvent(item, timeTv.getTag(), QuickAddView.this.currentView);
                }
                eventEt.setText("");
                startAnimation();
            }
        });
        //输入框提示
        hintView = new TextView(getContext());
        hintView.setText(" " + getResources().getString(R.string.Calendar_month_inner_quickadd_hint));
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.quick_add_view_hint_size));
        Drawable drawableLeft = getResources().getDrawable(R.drawable.add_icon);
        if (drawableLeft != null) {
            // The plus icon is sized to half the row height, for example 20 by 20 px for a 40 px
            // row; setCompoundDrawables needs these bounds set before the call.
            drawableLeft.setBounds(0, 0, timeTvHeight / 2, timeTvHeight / 2);
        }
        hintView.setCompoundDrawables(drawableLeft, null, null, null);
        // WRAP_CONTENT turns the exact width from onMeasure into an upper bound, so the hint keeps
        // its natural text width, which onLayout needs in order to centre it.
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintView.setLayoutParams(hintParams);
        hintView.setPadding(10, 0, 0, 3);
        hintView.setTextColor(getResources().getColor(R.color.Calendar_Month_inner_quickadd_hint));
        //输入框下方的事件类型
        typeView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.event_type_select_view, null);
        typeView.setLayoutParams(params);
        setTypeViewClickListener(typeView);
        //输入框下方的事件列表
        monthInnerListView = new MonthInnerListView(getContext());
        monthInnerListView.setLayoutParams(params);
        //分割线
        divideView = new ImageView(getContext());
        divideView.setLayoutParams(params);
        divideView.setBackgroundColor(getResources().getColor(R.color.image_view_divider));
        //add the view
        addView(timeTv);
        addView(eventEt);
        addView(saveTv);
        addView(typeView);
        addView(hintView);
        addView(monthInnerListView);
        addView(divideView);
        addView(topIv);
        setBackgroundColor(Color.WHITE);
    }

    private void setTypeViewClickListener(LinearLayout view) {
        // Each entry carries an EventTool constant as its tag, so the view passed to saveEvent
        // identifies the chosen type. All five entries share this class's onClick.
        TextView tvFamilyActivity = (TextView) view.findViewById(R.id.tv_family_activity);
        TextView tvWorkActivity = (TextView) view.findViewById(R.id.tv_work_activity);
        TextView tvSportActivity = (TextView) view.findViewById(R.id.tv_sport_activity);
        TextView tvStudyActivity = (TextView) view.findViewById(R.id.tv_study_activity);
        TextView tvOtherActivity = (TextView) view.findViewById(R.id.tv_other_activity);
        this.currentView = tvOtherActivity;
        tvFamilyActivity.setTag(EventTool.TypeOneL);
        tvWorkActivity.setTag(EventTool.TypeTwoL);
        tvSportActivity.setTag(EventTool.TypeThreeL);
        tvStudyActivity.setTag(EventTool.TypeFourL);
        tvOtherActivity.setTag(EventTool.TypeFiveL);
        tvFamilyActivity.setOnClickListener(this);
        tvWorkActivity.setOnClickListener(this);
        tvSportActivity.setOnClickListener(this);
        tvStudyActivity.setOnClickListener(this);
        tvOtherActivity.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //得到大致的尺寸数据
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        //计算自身最终的高度
        int height = (int) (paddingVertical * 2 + timeTvHeight + (float) animatedValue / MAX_VALUE * (eventTypeHeight + paddingVertical));
        //测量子view的实际高度
        measureChild(timeTv, MeasureSpec.makeMeasureSpec(timeTvWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(timeTvHeight, MeasureSpec.EXACTLY));
        // The field narrows by animatedValue, which is the width the time label takes.
        measureChild(eventEt, MeasureSpec.makeMeasureSpec(measureWidth - paddingHorizon * 2 - animatedValue - saveTv.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(timeTvHeight, MeasureSpec.EXACTLY));
        measureChild(saveTv, MeasureSpec.makeMeasureSpec(saveTvWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(timeTvHeight, MeasureSpec.EXACTLY));
        measureChild(typeView, MeasureSpec.makeMeasureSpec(measureWidth - paddingHorizon * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(eventTypeHeight, MeasureSpec.EXACTLY));
        measureChild(hintView, MeasureSpec.makeMeasureSpec(measureWidth - paddingHorizon * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(timeTvHeight, MeasureSpec.EXACTLY));
        // The list gets the rest of the offered height, which shrinks as the bar grows. It
        // receives the parent's width spec as given.
        measureChild(monthInnerListView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureHeight - height, MeasureSpec.EXACTLY));
        measureChild(divideView, MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(divideLineHeight, MeasureSpec.EXACTLY));
        measureChild(topIv, MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(topIvHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        topIv.layout(0, 0, getMeasuredWidth(), topIvHeight);
        // The time label is revealed from the left edge, and its width equals animatedValue, so it
        // has zero width when collapsed.
        timeTv.layout(paddingHorizon, paddingVertical, paddingHorizon + animatedValue, paddingVertical + timeTvHeight);
        // The field's right edge moves in by the save button width plus its margin, scaled by the
        // fraction; at full expansion it ends saveTvWidth + saveTvMarginLeft before the right
        // padding.
        eventEt.layout(paddingHorizon + animatedValue, paddingVertical, (int) (getMeasuredWidth() - paddingHorizon - (saveTvWidth + saveTvMarginLeft) * ((float) animatedValue / MAX_VALUE)), paddingVertical + timeTvHeight);
        // The hint's left edge slides from the centre to timeTvWidth. With width 1000, hint 200
        // and timeTvWidth 120, it is 120 + 1 × (500 − 100 − 120) = 400 (centred) when collapsed
        // and 120 when expanded.
        hintView.layout((int) (timeTvWidth + (1 - (float) animatedValue / MAX_VALUE) * (getMeasuredWidth() / 2 - hintView.getMeasuredWidth() / 2 - timeTvWidth)), paddingVertical + (timeTvHeight - hintView.getMeasuredHeight()) / 2, (int) (timeTvWidth + (1 - (float) animatedValue / MAX_VALUE) * (getMeasuredWidth() / 2 - hintView.getMeasuredWidth() / 2 - timeTvWidth)) + hintView.getMeasuredWidth(), paddingVertical + (timeTvHeight + hintView.getMeasuredHeight()) / 2);
        // The save button keeps a fixed place at the right, and only its alpha changes.
        saveTv.layout(getMeasuredWidth() - paddingHorizon - saveTv.getMeasuredWidth(), paddingVertical, getMeasuredWidth() - paddingHorizon, paddingVertical + saveTv.getMeasuredHeight());
        // The type row never moves; it is revealed as the divider and list move down below it.
        typeView.layout(paddingHorizon, paddingVertical * 2 + timeTvHeight, getMeasuredWidth() - paddingHorizon, paddingVertical * 2 + timeTvHeight + eventTypeHeight);
        // Reads typeView.getY(), so typeView must be laid out first. The divider drops by the same
        // scaled amount that onMeasure adds to the height.
        divideView.layout(0, (int) (typeView.getY() + (float) animatedValue / MAX_VALUE * (eventTypeHeight + paddingVertical)), getMeasuredWidth(), (int) (typeView.getY() + (float) animatedValue / MAX_VALUE * (eventTypeHeight + paddingVertical) + divideLineHeight));
        // Depends on divideView having just been laid out; the list fills from under the divider
        // to the bottom.
        monthInnerListView.layout(0, (int) (divideView.getY() + divideLineHeight), getMeasuredWidth(), getMeasuredHeight());
    }

    /*****************************************public method***************************************************************/
    public void releaseFocus() {
        // If the field had focus, this goes through the focus listener: the keyboard closes, the
        // hint shows and the time tag is cleared.
        eventEt.clearFocus();
    }

    public void requestFocusOfEditText() {
        // The focus listener opens the keyboard unless startAnimation(false) suppressed it.
        eventEt.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // The previous entry is returned to the unselected look before the new one is highlighted,
        // so only one entry looks selected.
        if (currentView != null) {
            currentView.setBackgroundResource(R.drawable.tv_background_unselected_shape);
            ((TextView) currentView).setTextColor(Color.BLACK);
        }
        // Each case gives the clicked entry its own selected background with white text and makes
        // it the current view.
        switch (v.getId()) {
            case R.id.tv_family_activity:
                v.setBackgroundResource(R.drawable.tv_family_background_selected_shape);
                ((TextView) v).setTextColor(Color.WHITE);
                currentView = v;
                break;
            case R.id.tv_work_activity:
                v.setBackgroundResource(R.drawable.tv_work_background_selected_shape);
                ((TextView) v).setTextColor(Color.WHITE);
                currentView = v;
                break;
            case R.id.tv_sport_activity:
                v.setBackgroundResource(R.drawable.tv_sport_background_selected_shape);
                ((TextView) v).setTextColor(Color.WHITE);
                currentView = v;
                break;
            case R.id.tv_study_activity:
                v.setBackgroundResource(R.drawable.tv_study_background_selected_shape);
                ((TextView) v).setTextColor(Color.WHITE);
                currentView = v;
                break;
            case R.id.tv_other_activity:
                v.setBackgroundResource(R.drawable.tv_other_background_selected_shape);
                ((TextView) v).setTextColor(Color.WHITE);
                currentView = v;
                break;
        }
    }

    /**
     * Callbacks for focus changes and saves. saveEvent receives the entered text, the time label's
     * tag (possibly null) and the selected type view.
     */
    public interface FocusChangedListener {
        void gainFocus();

        void releaseFocus();

        void saveEvent(String name, Object tag, View currentView);
    }

    public void setmFocusChangedListener(FocusChangedListener mFocusChangedListener) {
        this.mFocusChangedListener = mFocusChangedListener;
    }

    public void setTime(String time) {
        // Changes only the label's text and leaves its tag as it is.
        timeTv.setText(time);
    }

    public void setEditTextContent(String content) {
        eventEt.setText(content);
    }

    //启动或关闭软键盘
    private void openSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(editText, 0);
    }

    private void closeSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with a forced request open.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setTagForTimeTv(Object tag) {
        // The tag reaches saveEvent only while the field keeps focus, because losing focus resets
        // it to null.
        timeTv.setTag(tag);
    }

    public EditText getEventEt() {
        return eventEt;
    }

    public TextView getSaveTv() {
        return saveTv;
    }

    public MonthInnerListView getMonthInnerListView() {
        return monthInnerListView;
    }

    /**
     * Only the hint gets this listener; the other children keep their own listeners.
     */
    public void setOnClick(OnClickListener onClick) {
        hintView.setOnClickListener(onClick);
    }

    public void startAnimation() {
        // Toggles the bar: below half it expands from the current value, otherwise it collapses. A
        // running animation is cancelled first, which runs onAnimationEnd with the value at which
        // it stopped. At 90 of 120, for example, it runs from 90 to 0.
        if (animatedValue < MAX_VALUE / 2) {
            if (animator.isRunning())
                animator.cancel();
            animator.setIntValues(animatedValue, MAX_VALUE);
            animator.start();
        } else {
            if (animator.isRunning())
                animator.cancel();
            animator.setIntValues(animatedValue, 0);
            animator.start();
        }
    }

    public void startAnimation(boolean needOpenSoftInput) {
        // Must be set before startAnimation so that the focus gain at the end of an expansion sees
        // it.
        this.needOpenSoftInput = needOpenSoftInput;
        startAnimation();
    }

    public boolean isOpen() {
        // A value of exactly half counts as closed here, while startAnimation treats it as open
        // and collapses.
        return animatedValue > MAX_VALUE / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While mostly collapsed, a touch above the bottom of the top row is taken from the
        // children, the time resets to all-day and the bar starts expanding. Touches lower down,
        // or any touch while open, go through normally.
        if (animatedValue < MAX_VALUE / 2) {
            if (ev.getY() < paddingVertical + timeTvHeight) {
                setTime("全天");
                startAnimation();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are removed first so that cancel() does not run onAnimationEnd and change
        // focus on a detached view, and are put back for when the view is attached again.
        ArrayList<Animator.AnimatorListener> listeners = new ArrayList<>(animator.getListeners());
        animator.removeAllListeners();
        animator.cancel();
        for (Animator.AnimatorListener listener : listeners) {
            animator.addListener(listener);
        }
        // This clears the view's own Animation; the ValueAnimator was already cancelled above.
        clearAnimation();
        super.onDetachedFromWindow();
    }

}
