/*
 * Turns an EditText into a name editor for a calendar book. It widens the padding by fixed amounts
 * and paints a title bar above the text, a save column on the right, and a bottom strip with a
 * divider and a chevron. Touches in the save column or below the text area are caught before the
 * EditText handles them and reported through NewCalendarEditorListener when the finger is
 * released. setNewCalendarMode switches the title and hint between creating a book and renaming
 * the one at a given index.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.OtherTools;

import java.lang.reflect.Field;

public class NewCalendarEditText extends EditText {
    private static final String changeNameTitle = "修改日历本名称";
    private static final String changeNameHint = "点击修改日历本名称";
    private static final String newCalendarTitle = "新建日历本";
    private static final String newCalendarHint = "点击添加日历本名称";
    /**
     * Fixed extra padding in pixels, added to whatever padding callers set. onDraw and
     * checkDownMode use it to place the drawn parts.
     */
    private int topPadding = 100, leftPadding = 20, rightPadding = 200, bottomPadding = 150;
    private String title, save = "保存";
    private boolean isOdd = false, isNewCalendarMode = true;
    private Paint mDrawPaint = new Paint(), mTextPaint = new Paint();
    private NewCalendarEditorListener mNewCalendarEditorListener;
    /**
     * Zone where the current gesture went down, as returned by checkDownMode: 0 for none, 1 for
     * the save column, 2 for the bottom strip.
     */
    private int downMode = 0;

    int changeNameIndex = 0;

    int textPadding = 25;


    public NewCalendarEditText(Context context) {
        super(context, null);
        initView();
    }

    public NewCalendarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewCalendarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        title = newCalendarTitle;
        try {
            // Sets TextView's hidden mCursorDrawableRes field to the app's cursor drawable by
            // reflection. If the field is missing or inaccessible, the exception is printed and
            // the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(this, R.drawable.yoko_cursor_drawable);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        this.setBackgroundColor(Color.BLACK);
        this.setHint(newCalendarHint);
        this.setTextColor(Color.BLACK);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mDrawPaint.setAntiAlias(true);
    }

    /**
     * @param changeIndex (如果传入负数，就默认是NEW_CALENDAR模式)
     */
    public void setNewCalendarMode(int changeIndex) {
        // A negative index leaves changeNameIndex unchanged, so getChangeNameIndex still returns
        // the last rename target.
        if (changeIndex < 0) {
            this.setHint(newCalendarHint);
            title = newCalendarTitle;
            isNewCalendarMode = true;
        } else {
            this.setHint(changeNameHint);
            title = changeNameTitle;
            changeNameIndex = changeIndex;
            isNewCalendarMode = false;
        }

    }

    public int getChangeNameIndex() {
        return changeNameIndex;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Every padding request gets the extras added, so setPadding(0, 0, 0, 0) yields 20, 100,
        // 200 and 150 px.
        super.setPadding(leftPadding + left, topPadding + top, rightPadding + right, bottomPadding + bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Subtracting the extras recovers the caller's own padding. With no caller padding, all
        // four values are 0.
        int left = this.getPaddingLeft() - leftPadding, right = this.getPaddingRight() - rightPadding, top = this.getPaddingTop() - topPadding, bottom = this.getPaddingBottom() - bottomPadding;
        mDrawPaint.setColor(Color.WHITE);
        // White card behind the text, reaching 25 px above and below the text area. It is drawn
        // before super.onDraw so the text lands on top of it.
        canvas.drawRect(left, this.getPaddingTop() - textPadding, this.getWidth() - right, this.getHeight() - this.getPaddingBottom() + textPadding, mDrawPaint);
        super.onDraw(canvas);
        mDrawPaint.setColor(this.getResources().getColor(R.color.colorPrimary));
        // Title accent bar, 10 px wide and (100 - 25) / 2 = 37 px tall in integer math. The title
        // baseline is computed for the same band.
        canvas.drawRect(left, top, left + 10, (topPadding - textPadding) / 2 + top, mDrawPaint);
        mTextPaint.setTextSize(30);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(title, left + 30, OtherTools.getFontBaseline(mTextPaint.getFontMetrics(), top, (topPadding - textPadding) / 2 + top), mTextPaint);
        // Save column, exactly rightPadding (200 px) wide, with its label centered 100 px in from
        // its left edge.
        canvas.drawRect(this.getWidth() - this.getPaddingRight(), this.getPaddingTop() - textPadding, this.getWidth() - right, this.getHeight() - this.getPaddingBottom() + textPadding, mDrawPaint);
        mTextPaint.setTextSize(50);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(save, this.getWidth() - this.getPaddingRight() + rightPadding / 2, OtherTools.getFontBaseline(mTextPaint.getFontMetrics(), this.getPaddingTop() - 20, this.getHeight() - this.getPaddingBottom() + 20), mTextPaint);
        mDrawPaint.setColor(Color.WHITE);
        mDrawPaint.setStrokeWidth(1);
        canvas.drawLine(left, this.getHeight() - bottom - bottomPadding / 2, this.getWidth() - right, this.getHeight() - bottom - bottomPadding / 2, mDrawPaint);
        mDrawPaint.setStrokeWidth(3);
        // The two strokes meet at width/2, 45 px above the caller's bottom padding, from ends 20
        // px to each side at 30 px, forming an upward chevron.
        canvas.drawLine(this.getWidth() / 2 - 20, this.getHeight() - bottom - bottomPadding / 10 * 2, this.getWidth() / 2, this.getHeight() - bottom - bottomPadding / 10 * 3, mDrawPaint);
        canvas.drawLine(this.getWidth() / 2 + 20, this.getHeight() - bottom - bottomPadding / 10 * 2, this.getWidth() / 2, this.getHeight() - bottom - bottomPadding / 10 * 3, mDrawPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int check = checkDownMode(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down event inside a zone keeps the EditText from handling it.
                // Outside the zones, the gesture goes to the EditText.
                if (check != 0) {
                    downMode = check;
                    return true;
                } else {
                    downMode = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the starting zone abandons the gesture, so the release fires nothing.
                if (downMode != 0 && check != downMode) {
                    downMode = 0;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A listener fires only when the press starts and ends in the same zone.
                if (downMode == 1 && check == 1) {
                    if (mNewCalendarEditorListener != null) {
                        mNewCalendarEditorListener.savePressed();
                    }
                    return true;
                } else if (downMode == 2 && check == 2) {
                    if (mNewCalendarEditorListener != null) {
                        mNewCalendarEditorListener.returnPressed();
                    }
                    return true;
                } else {
                    downMode = 0;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public boolean isNewCalendarMode() {
        return isNewCalendarMode;
    }

    private int checkDownMode(MotionEvent event) {

        // The save column is tested first and reaches 25 px below the text area. A touch in that
        // column 10 px below the text therefore returns 1, not 2.
        if (event.getX() > (this.getWidth() - this.getPaddingRight()) && event.getX() < (this.getWidth() - this.getPaddingRight() + rightPadding) && event.getY() > (this.getPaddingTop() - textPadding) && event.getY() < (this.getHeight() - this.getPaddingBottom() + textPadding)) {
            return 1;
        } else if (event.getY() > (this.getHeight() - this.getPaddingBottom())) {
            return 2;
        }
        return 0;
    }

    public void setNewCalendarEditorListener(NewCalendarEditorListener mNewCalendarEditorListener) {
        this.mNewCalendarEditorListener = mNewCalendarEditorListener;
    }

    public interface NewCalendarEditorListener {

        void returnPressed();

        void savePressed();
    }

}
