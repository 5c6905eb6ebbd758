/*
 * Reminder item: shows a vertical list of options, one per EventTool.REMINDER_TYPE entry, and
 * keeps the chosen ones as a bit mask where bit i means option i. Tapping an option flips its bit,
 * updates its highlight and pushes the mask to NEReminderView for display. The mask goes out as a
 * decimal string under "reminders" and comes back through setData, which also resyncs the option
 * highlights.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.EventTool;
import com.fenrenix.yoko.tools.OtherTools;

/**
 * 提醒消息管理类，管理结果提醒消息视图，与提醒消息编辑视图
 * 且管理结果视图中点击项与编辑消息的同步
 */

public class NEReminderItem extends NewEventBaseView {

    private final int SelectedColor;   //选中的颜色
    private NEReminderView mResultView;
    private LinearLayout mReminderPicker;
    /**
     * Bit mask of chosen options; 0 means no reminder. Example: options 0 and 2 selected gives 5.
     */
    private Integer mResult;
    private int MarginSize;
    private static final int spotDrawableIdle = R.drawable.ic_yoko_new_event_reminder_idle;
    private static final int spotDrawableActive = R.drawable.ic_yoko_new_event_reminder_active;
    private static final String[] mPropName = {"reminders"};

    public NEReminderItem(Context context){
        super(context,spotDrawableIdle,spotDrawableActive);
        SelectedColor = getResources().getColor(R.color.colorPrimary);
        // 50dp, used as the picker's top and bottom padding.
        MarginSize = OtherTools.dip2px(getContext(),50);
        initView();
    }

    //初始化对象
    private void initView(){
        mResultView = new NEReminderView(getContext());
        mResult = 0;

        mReminderPicker = new LinearLayout(getContext());
        mReminderPicker.setOrientation(LinearLayout.VERTICAL);
        mReminderPicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mReminderPicker.setPadding(0,MarginSize,0,MarginSize);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderPickerItem item = (ReminderPickerItem)v;
                int index = item.getIndex();
                // XOR flips only bit index. Example: mask 5, tap index 2 gives 5 ^ 4 = 1, bit 2 is
                // now clear, so the option is shown as unselected.
                mResult = (mResult ^ (1 << index) );
                if(((mResult >> index) & 1) == 1)
                    item.setIsSelected(true);
                else
                    item.setIsSelected(false);
                mResultView.setResult(mResult);
            }
        };
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Child i is given index i, so the picker's child order matches the bit order; resetState
        // relies on this when it looks children up by position.
        for(int i = 0;i < EventTool.REMINDER_TYPE.size();i++) {
            ReminderPickerItem item = new ReminderPickerItem(getContext());
            item.setText(EventTool.REMINDER_TYPE.get(i));
            item.setLayoutParams(itemParams);
            item.setIndex(i);
            item.setOnClickListener(listener);
            mReminderPicker.addView(item);
        }

        initViewComplete();
        setContentBg();
    }

    /**
     * 判断是否有设置提醒
     * */
    @Override
    public boolean getActiveStatus() {
        // Active when any bit is set.
        return mResult != 0;
    }

    /**
     * 获取提醒结果视图
     * */
    @Override
    public View getResultView() {
        return mResultView;
    }

    /**
     * 设置提醒结果参数
     * */
    public void setResult(Integer result){
        // Stores the mask only; the result view and the picker highlights are not touched, which
        // setData does itself.
        mResult = result;
    }

    /**
     * 获取提醒编辑容器
     * */
    @Override
    public View getToolView() {
        return mReminderPicker;
    }

    /**
     * 打开提醒编辑容器
     * */
    @Override
    public void openTool() {
        mResultView.onPressed(true);
    }

    /**
     * 关闭提醒编辑容器
     * */
    @Override
    public void closeTool() {
        mResultView.onPressed(false);
    }

    /**
     * 设置提醒
     * */
    @Override
    public void setData(Object[] data) {
        // data[0] must be a String holding a decimal integer such as "5"; anything else makes the
        // cast or Integer.parseInt throw.
        int reminderMask = Integer.parseInt((String)data[0]);
        setResult(reminderMask);
        mResultView.setResult(reminderMask);
        resetState();
    }

    /**
     * 获取提醒属性名
     * */
    @Override
    public String[] getPropName() {
        return mPropName;
    }

    /**
     * 获取提醒结果
     * */
    @Override
    public String[] getResult() {
        // Decimal text of the mask, the same form setData parses back.
        return new String[]{String.valueOf(mResult)};
    }

    /**
     * 重置提醒状态
     * */
    private void resetState(){
        for(int i = 0;i < EventTool.REMINDER_TYPE.size();i++){
            // Marks each option by its bit, so options outside the mask are cleared; children are
            // looked up by index i.
            ((ReminderPickerItem)mReminderPicker.getChildAt(i)).setIsSelected((mResult >> i & 1) == 1);
        }
    }
}
