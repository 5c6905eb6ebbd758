/*
 * Builds a name-editing panel in code: a text field and a save button share the top half, and a
 * PullBackNewCalendarView fills the bottom half. onMeasure gives the save button the fixed width
 * saveWidth, gives the text field the remaining width, and makes each row half the height;
 * onLayout then places the children from those measured widths. Taps on the save button and the
 * pull-back view go to NewCalendarEditorListener as savePressed and returnPressed.
 * isNewCalendarMode and calendarIndex are only stored for callers to read back; nothing here acts
 * on them.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.yoko.R;

import java.lang.reflect.Field;

/**
 * 创建或重命名新日历视图
 */
public class CreateNewCalendar extends ViewGroup {
    /* 保存按钮 */
    private TextView saveTv;
    /* 编辑输入框 */
    private EditText calendarEditText;
    /* 日历编辑相关监听接口 */
    public interface NewCalendarEditorListener {
        /**
         * Called when the save button is tapped.
         */
        void savePressed();
        /**
         * Called when the lower pull-back view is tapped.
         */
        void returnPressed();
    }
    /* 日历编辑相关监听 */
    private NewCalendarEditorListener newCalendarEditorListener;
    /* 缩回视图 */
    private PullBackNewCalendarView pullBackNewCalendarView;

    /* 保存按钮宽度 */
    private int saveWidth = getResources().getDimensionPixelSize(R.dimen.add_calendar_save_btn_width);
    /* 是否为新建日历模式 */
    private boolean isNewCalendarMode = true;
    /* New calendar hint padding left */
    private int newCalendarHintPaddingLeft = getResources().getDimensionPixelSize(R.dimen.new_calendar_hint_padding_left);
    /* 当前编辑日历 index */
    private int calendarIndex = -1;

    public void setNewCalendarEditorListener(NewCalendarEditorListener newCalendarEditorListener) {
        this.newCalendarEditorListener = newCalendarEditorListener;
    }

    public CreateNewCalendar( Context context) {
        this( context, null);
    }

    public CreateNewCalendar( Context context, AttributeSet attrs) {
        this( context, attrs, 0);
    }

    public CreateNewCalendar( Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 创建更换日历相关视图
     */
    private void initView() {
        //  日历名称输入框
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        calendarEditText = new EditText(getContext());
        calendarEditText.setBackgroundColor(Color.WHITE);
        calendarEditText.setLayoutParams(params);
        calendarEditText.setTextColor(getResources().getColor(R.color.TypeFive));
        calendarEditText.setHintTextColor(getResources().getColor(R.color.LightGray));
        // Only left padding is applied, so the hint and the typed text start indented while the
        // field fills the row vertically.
        calendarEditText.setPadding(newCalendarHintPaddingLeft,0,0,0);
        calendarEditText.setHint("输入新日历本！");

        // 通过反射替换编辑光标样式
        try {
            // Sets TextView's private cursor resource field by reflection; if the field is missing
            // or inaccessible, the exception is printed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(calendarEditText, R.drawable.yoko_cursor_drawable);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        //  保存按钮
        saveTv = new TextView(getContext());
        saveTv.setBackgroundColor(getResources().getColor(R.color.TypeFive));
        saveTv.setText("保存");
        saveTv.setGravity(Gravity.CENTER);
        saveTv.setLayoutParams(params);

        //  缩回视图
        pullBackNewCalendarView = new PullBackNewCalendarView(getContext());
        pullBackNewCalendarView.setLayoutParams(params);

        // 添加视图
        addView(calendarEditText);
        addView(saveTv);
        addView(pullBackNewCalendarView);

        // 按钮点击反馈
        saveTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if(newCalendarEditorListener != null){
                    newCalendarEditorListener.savePressed();
                }
            }
        });
        pullBackNewCalendarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(newCalendarEditorListener != null){
                    newCalendarEditorListener.returnPressed();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 保存按钮图层
        saveTv.layout(
                getMeasuredWidth() - getPaddingRight()-saveTv.getMeasuredWidth(),
                0,
                getMeasuredWidth() - getPaddingRight(),
                getMeasuredHeight()/2
        );

        // 编辑框图层
        calendarEditText.layout(
                getPaddingLeft(),
                0,
                getMeasuredWidth() - getPaddingRight() - saveTv.getMeasuredWidth(),
                getMeasuredHeight()/2
        );

        // 缩回视图图层
        pullBackNewCalendarView.layout(
                getPaddingLeft(),
                getMeasuredHeight() / 2,
                getMeasuredWidth() - getPaddingRight(),
                getMeasuredHeight()
        );

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are taken straight from the specs, whatever their mode, and the height is
        // split evenly between the two rows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChild(
                saveTv,
                MeasureSpec.makeMeasureSpec(saveWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height/2,MeasureSpec.EXACTLY)
        );
        measureChild(
                pullBackNewCalendarView,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height/2,MeasureSpec.EXACTLY)
        );
        // Measured last because its width depends on saveTv's measured width.
        measureChild(
                calendarEditText,
                MeasureSpec.makeMeasureSpec(
                        width- getPaddingLeft()-getPaddingRight() - saveTv.getMeasuredWidth(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        height /2,MeasureSpec.EXACTLY)
        );
        setMeasuredDimension(width, height);
    }

    /**
     * 设置是否是新建日历模式
     * @param newCalendarMode boolean
     */
    public void setNewCalendarMode(boolean newCalendarMode) {
        // Only stores the flag; callers read it back through isNewCalendarMode.
        isNewCalendarMode = newCalendarMode;
    }

    /**
     * 设置编辑信息
     * @param text String
     */
    public void setCalendarEditText(String text) {
        calendarEditText.setText(text);
    }

    /**
     * 获取是否是新建日历模式
     * @return boolean
     */
    public boolean isNewCalendarMode() {
        return isNewCalendarMode;
    }

    /**
     * 请求获得编辑框焦点
     */
    public void requestForFocus(){
        calendarEditText.requestFocus();
    }

    /**
     * 获取编辑框编辑结果
     * @return String
     */
    public String getCalendarEditTextResult() {
        // Returns the field's current text as a String.
        return calendarEditText.getText().toString();
    }

    /**
     * 获取当前编辑结果编辑框
     * @return EditText
     */
    public EditText getCalendarEditText() {
        return calendarEditText;
    }

    /**
     * 获取当前编辑日历 index
     * @return int
     */
    public int getCalendarIndex() {
        return calendarIndex;
    }

    /**
     * 设置当前编辑日历 index
     * @param calendarIndex int
     */
    public void setCalendarIndex(int calendarIndex) {
        this.calendarIndex = calendarIndex;
    }
}
