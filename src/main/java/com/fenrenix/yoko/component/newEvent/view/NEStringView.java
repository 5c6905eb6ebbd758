/*
 * Item that edits one String property of an event, named by prop. A TextView shows the current
 * value, with the prompt as its hint, and a yokoEditText is the editor. A TextWatcher copies each
 * edit into the TextView, so the TextView is what getActiveStatus and getResult read. openTool
 * focuses the editor and shows the keyboard; closeTool hides it.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenrenix.yoko.R;

/**
 * String提醒管理器，显示最终属性结果与
 * 确定当前String item的各个回调
 */

public class NEStringView extends NewEventBaseView {

    private TextView textView;
    private yokoEditText mEditView;
    private String name;
    private String prop;
    private int baseHeight;

    public NEStringView(Context context, String prop, String promptedName, int idleImageId, int activeImageId){
        super(context,idleImageId,activeImageId);
        // Used as the TextView's minimum height, so an empty value still takes up one item row.
        baseHeight = getResources().getDimensionPixelSize(R.dimen.NewEvent_ItemHeight);
        name = promptedName;
        this.prop = prop;
        initView();
    }

    //输入内容的最大长度
    public void setSummaryLength(int len){
        // The limit is handed to the editor; the displayed TextView only mirrors what the editor
        // accepts.
        mEditView.setMaxTextNum(len);
    }
    
    /**
     * 初始化StringView
     * */
    private void initView(){
        textView = new TextView(getContext());
        textView.setHint(name);
        textView.setHintTextColor(Color.LTGRAY);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMinHeight(baseHeight);
        textView.getPaint().setTextSize(getResources().getDimension(R.dimen.new_event_remind_small_text_size));

        mEditView = new yokoEditText(getContext(),name);
        mEditView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the displayed value equal to the editor text after each change, including
                // changes made by setData.
                textView.setText(s.toString());
            }
        });
        initViewComplete();
        setContentBg();
    }

    /**
     * 判断当前String是否设置有效输出
     * 暂设为String为空视为无效数据
     * */
    @Override
    public boolean getActiveStatus() {
        // Empty text means inactive; whitespace-only text counts as active.
        return !textView.getText().toString().isEmpty();
    }

    /**
     * 获取StringView的显示结果
     * */
    @Override
    public View getResultView() {
        return textView;
    }

    /**
     * 获取String结果数据编辑容器
     * */
    @Override
    public View getToolView() {
        return mEditView;
    }

    /**
     * 打开当前String编辑容器响应事件重写
     * */
    @Override
    public void openTool(){
        mEditView.getEditText().requestFocus();
        openInput(mEditView.getEditText());
    }

    /**
     * 关闭当前String编辑容器响应事件重写
     * */
    @Override
    public void closeTool(){
        hideInput(mEditView.getEditText());
    }

    /**
     * 设置String属性结果
     * */
    @Override
    public void setData(Object[] data) {
        // data[0] must be a String or the cast throws. Setting the editor text also fires the
        // watcher, which writes the same value to the TextView again.
        textView.setText((String)data[0]);
        mEditView.getEditText().setText((String)data[0]);
    }

    /**
     * 获取当前String的属性名
     * */
    @Override
    public String[] getPropName() {
        // A new one-element array on each call, holding the property name passed to the
        // constructor.
        return new String[]{prop};
    }

    /**
     * 获取当前String的属性结果
     * */
    @Override
    public Object[] getResult() {
        // Returns the TextView's CharSequence itself, not a String built from it.
        return new Object[]{textView.getText()};
    }
}
