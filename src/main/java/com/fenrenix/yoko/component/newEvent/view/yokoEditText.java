/*
 * Wraps an EditText in a custom container that stretches it to the full width, centres it
 * vertically and places an ImageView band over the top third. The name given to the constructor
 * becomes the field's hint. Any touch on the container is re-sent to the inner field, so the whole
 * area behaves as one input. Callers reach the field through getEditText, for example to read its
 * text, and can cap its length with setMaxTextNum.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.OtherTools;

import java.lang.reflect.Field;

public class yokoEditText extends ViewGroup {

    /**
     * Only read once, as the hint in initView, so changing it later has no visible effect.
     */
    private String name;

    public yokoEditText(Context context, String name) {
        super(context);
        this.name = name;
        // Field initialisers run right after super(), before this line, so the padding values and
        // paint are ready when initView reads them.
        initView();
    }



    private TextPaint mTextPaint = new TextPaint();
    private EditText mEditText;
    private ImageView mTopView;
    /**
     * Base insets in pixels. initView applies them inside the edit text, and setPadding adds them
     * to whatever the caller asks for.
     */
    private int paddingTop = OtherTools.dip2px(getContext(), 10);
    private int paddingLeft = OtherTools.dip2px(getContext(), 10);
    private int paddingRight = OtherTools.dip2px(getContext(), 10);
    private int paddingBottom = OtherTools.dip2px(getContext(), 72);


    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Requested padding is added to the base, never replacing it: setPadding(0, 0, 0, 0) still
        // gives 10, 10, 10 and 72 dp.
        super.setPadding(paddingLeft + left, paddingTop + top, paddingRight + right, paddingBottom + bottom);
    }

    public void setMaxTextNum(int num){
        // Replaces any filters already on the field with this single length limit.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num)});
    }


    private void initView(){
        mTextPaint.setTextSize(OtherTools.sp2px(getContext(),20));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mEditText = new EditText(getContext());
        mEditText.setHint(name);
        mEditText.setHintTextColor(Color.LTGRAY);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setTextColor(Color.BLACK);

        mEditText.setGravity(Gravity.CENTER);
        mEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        mEditText.setVerticalScrollBarEnabled(true);
        mEditText.setPadding(paddingLeft, paddingTop,paddingRight, paddingBottom);

        mEditText.setTextIsSelectable(true);
        // use the custom cursor drawable through the hidden TextView field
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            // The field is private in TextView, so access must be forced before it can be set.
            f.setAccessible(true);
            f.set(mEditText, R.drawable.yoko_cursor_drawable);
        } catch (NoSuchFieldException | IllegalAccessException e ) {
            // A failure is only logged, and the field keeps its default cursor.
            e.printStackTrace();
        }

        addView(mEditText);

        mTopView = new ImageView(getContext());
        mTopView.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_event_edittext_top_drawable));
        // Added after the edit text, so it is drawn on top of it wherever the two overlap.
        addView(mTopView);
    }

    public EditText getEditText(){
        return mEditText;
    }




    // forward touches to the edit text, vertically centred on it
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Only x is taken from the touch. y is pinned to half the EditText's height, in its own
        // coordinates, so a touch anywhere vertically lands on the same row.
        MotionEvent me = MotionEvent.obtain(event);
        me.setLocation(event.getX(), mEditText.getHeight()/2);
        // The copy goes straight to the field's own handler, so selection and scrolling follow the
        // touch.
        mEditText.onTouchEvent(me);
        // obtain() takes an event from a shared pool, and it must be handed back once used.
        me.recycle();
        // Returning true keeps the rest of the gesture, including UP, coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The field gets the exact width and at most the full height, so its height comes from its
        // text and padding. The container takes the raw spec sizes whatever their mode.
        mEditText.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centred vertically: with a height of 300 and a field height of 100, the field spans 100
        // to 200.
        mEditText.layout(0,
                getMeasuredHeight()/2 - (mEditText.getMeasuredHeight() /2),
                r - l,
                getMeasuredHeight()/2 + (mEditText.getMeasuredHeight() /2));
        // The band runs from the top inset down to a third of the height. At 300 px that is 300 /
        // 3 = 100.
        mTopView.layout(0, paddingTop, r - l, getMeasuredHeight()/3);

    }
}
