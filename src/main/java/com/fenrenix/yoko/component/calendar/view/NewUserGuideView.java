/*
 * A five-step onboarding overlay drawn over the calendar screen. onSizeChanged divides the view
 * into seven columns of dayWidth, and the area below topHeight into five rows of weekHeight.
 * onDraw uses that grid and resource dimensions for three layers: it dims everything except a
 * highlighted spot, draws a skip image in the toolbar, then draws the current step's hint bitmaps.
 * The field page picks the step in drawing and in onTouchEvent; a touch in the step's target
 * forwards the action to the host, increments page and calls invalidate. The host context must be
 * a CalendarActivity, because touch handling casts it.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.activity.CalendarActivity;

public class NewUserGuideView extends View {
	private int viewWidth;
	private int viewHeight;

	private Paint cloudPaint;
	private Paint imagePaint;
	private Paint dayViewBg;

	/**
	 * Current step; every switch handles only 0 to 4, so at any other value only the skip image is
	 * drawn and only the skip region reacts.
	 */
	private int page = 0;
	private int dayWidth;
	private int weekHeight;
	/**
	 * Field initializers run after super() returns, so getResources() is usable here; this is the
	 * y where the month grid and every spotlight measurement start.
	 */
	private int topHeight = (int) getResources().getDimension(R.dimen.toolbar_height)
			+ getResources().getDimensionPixelSize(R.dimen.Month_Week_Bar_Height);
	/**
	 * Height of one date row: the date and the second-line date heights plus top padding counted
	 * twice; the quick-add area is placed just below it.
	 */
	private int dateHeight = getResources().getDimensionPixelSize(R.dimen.Month_Item_Date_Height)
			+ getResources().getDimensionPixelSize(R.dimen.Month_Item_Top_Padding) * 2
			+ getResources().getDimensionPixelSize(R.dimen.Month_Item_ChinaDate_Height);
	private int quickAddPadding = getResources().getDimensionPixelSize(R.dimen.edit_text_marging_TOP_BOTTOM);
	private int quickAddEtHeight = getResources().getDimensionPixelSize(R.dimen.quick_add_tv_height);
	private int quickAddHeight = getResources().getDimensionPixelSize(R.dimen.fragment_quickadd_height)
			+ getResources().getDimensionPixelSize(R.dimen.divider_view_height);
	private int paddingLR = getResources().getDimensionPixelSize(R.dimen.quickadd_layout_padding_left)
			+ getResources().getDimensionPixelSize(R.dimen.edit_text_padding_right);
	private int paddingTB = getResources().getDimensionPixelSize(R.dimen.edit_text_marging_TOP_BOTTOM);

	private int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_buttom_layout_height);
	private int toolBarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
	private Paint bgPaint;
	private Paint contentButton;
	private Paint alphaCirclePaint;

	/**
	 * Reused target rect for every drawBitmap call; each draw sets it first, so onDraw allocates
	 * no Rect.
	 */
	Rect dest = new Rect();

	public NewUserGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();

	}

	public NewUserGuideView(Context context) {
		this(context, null);
	}

	public NewUserGuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		// BlurMaskFilter is not rendered on a hardware-accelerated canvas, so the view forces a
		// software layer for cloudPaint's glow.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imagePaint = new Paint();
		bgPaint = new Paint();
		bgPaint.setColor(getResources().getColor(R.color.guide_background));
		// A 30 px blur; cloudPaint rects are drawn while their own area is clipped out, so only
		// the blurred fringe shows as a glow around each hole.
		BlurMaskFilter blurMaskFilter = new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL);
		alphaCirclePaint = new Paint();
		alphaCirclePaint.setColor(getResources().getColor(R.color.guide_circle));
		alphaCirclePaint.setAntiAlias(true);

		contentButton = new Paint();
		contentButton.setColor(Color.WHITE);
		contentButton.setAlpha(100);
		cloudPaint = new Paint();
		cloudPaint.setStyle(Paint.Style.FILL);
		cloudPaint.setStrokeJoin(Paint.Join.ROUND);
		cloudPaint.setStrokeCap(Paint.Cap.ROUND);
		cloudPaint.setColor(Color.WHITE);
		cloudPaint.setMaskFilter(blurMaskFilter);
		dayViewBg = new Paint();
		dayViewBg.setColor(getResources().getColor(R.color.day_view_bg));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// The grid is assumed to have five week rows; e.g. height 1600 and topHeight 200 give
		// weekHeight 280, width 1080 gives dayWidth 154.
		weekHeight = (viewHeight - topHeight) / 5;
		dayWidth = viewWidth / 7;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		drawQuitGuideImage(canvas);
		drawContent(canvas);
	}

	/**
	 * Each case clips a hole out of the full-view clip, fills the rest with guide_background,
	 * draws the glow, and restores so the clip does not reach later drawing.
	 */
	private void drawBackground(Canvas canvas) {
		switch (page) {
		case 0:
			canvas.save();
			// Starting from the full bounds makes the DIFFERENCE ops below subtract holes from the
			// whole view.
			canvas.clipRect(0, 0, viewWidth, viewHeight);
			// Page 0 hole is the cell in column 1, row 1; with the example sizes x 154..308, y
			// 480..760, the same box onTouchEvent tests for page 0.
			canvas.clipRect(dayWidth, topHeight + weekHeight, dayWidth * 2, topHeight + weekHeight * 2, Region.Op.DIFFERENCE);
			canvas.drawColor(getResources().getColor(R.color.guide_background));
			canvas.drawRect(dayWidth, topHeight + weekHeight, dayWidth * 2, topHeight + weekHeight * 2, cloudPaint);
			canvas.restore();
			break;
		case 1:
			canvas.save();
			canvas.clipRect(0, 0, viewWidth, viewHeight);
			// Pages 1 and 2 hole: the quick-add text field, inset dayWidth/5 from both sides,
			// quickAddPadding below the date row and quickAddEtHeight tall.
			canvas.clipRect(dayWidth / 5, topHeight + dateHeight + quickAddPadding, viewWidth - dayWidth / 5, topHeight + dateHeight + quickAddPadding
					+ quickAddEtHeight, Region.Op.DIFFERENCE);
			canvas.drawColor(getResources().getColor(R.color.guide_background));
			canvas.drawRect(dayWidth / 5, topHeight + dateHeight + quickAddPadding, viewWidth - dayWidth / 5, topHeight + dateHeight + quickAddPadding
					+ quickAddEtHeight, cloudPaint);
			canvas.restore();
			break;
		// Same hole as page 1; only the hint image and the touch target differ.
		case 2:
			canvas.save();
			canvas.clipRect(0, 0, viewWidth, viewHeight);
			canvas.clipRect(dayWidth / 5, topHeight + dateHeight + quickAddPadding, viewWidth - dayWidth / 5, topHeight + dateHeight + quickAddPadding
					+ quickAddEtHeight, Region.Op.DIFFERENCE);
			canvas.drawColor(getResources().getColor(R.color.guide_background));
			canvas.drawRect(dayWidth / 5, topHeight + dateHeight + quickAddPadding, viewWidth - dayWidth / 5, topHeight + dateHeight + quickAddPadding
					+ quickAddEtHeight, cloudPaint);
			canvas.restore();
			break;
		case 3:
			int eventItemHeight = getResources().getDimensionPixelSize(R.dimen.Day_Event_List_Of_Event_Height);
			int timeItemHeight = getResources().getDimensionPixelSize(R.dimen.Day_Event_List_Of_NoEvent_Height);
			int weekButtonWidth = getResources().getDimensionPixelSize(R.dimen.week_day_switch_button_width);
			int weekButtonHeight = getResources().getDimensionPixelSize(R.dimen.bottom_buttom_layout_height)
					- getResources().getDimensionPixelSize(R.dimen.week_day_switch_button_margin_top);
			int paddingLeft = dayWidth / 5;
			int weekButtonMarginRight = getResources().getDimensionPixelSize(R.dimen.week_day_switch_button_margin_right);
			int dayWeekCircleMargin = getResources().getDimensionPixelSize(R.dimen.day_week_circle_margin);
			canvas.save();
			canvas.clipRect(0, 0, viewWidth, viewHeight);
			// Page 3 has two rect holes, the first event row under the quick-add area and the
			// ninth time row after eight time items, spanning from dayWidth/5 to paddingLR from
			// the right.
			canvas.clipRect(paddingLeft, topHeight + dateHeight + quickAddHeight, viewWidth - paddingLR, topHeight + dateHeight + quickAddHeight
					+ eventItemHeight, Region.Op.DIFFERENCE);
			canvas.clipRect(paddingLeft, topHeight + dateHeight + quickAddHeight + eventItemHeight + timeItemHeight * 8, viewWidth - paddingLR, topHeight
					+ dateHeight + quickAddHeight + eventItemHeight + timeItemHeight * 9, Region.Op.DIFFERENCE);
			Path circleWeekDay = new Path();
			// Circle hole around the week/day switch button: centered on the button's horizontal
			// middle and half its height up from the bottom, radius half the button height plus a
			// margin.
			circleWeekDay.addCircle(
					viewWidth - weekButtonMarginRight - weekButtonWidth / 2,
					viewHeight - weekButtonHeight / 2,
					weekButtonHeight / 2 + dayWeekCircleMargin,
					Path.Direction.CW);
			canvas.clipPath(circleWeekDay, Region.Op.DIFFERENCE);
			canvas.drawColor(getResources().getColor(R.color.guide_background));
			canvas.drawRect(paddingLeft, topHeight + dateHeight + quickAddHeight, viewWidth - paddingLR, topHeight + dateHeight + quickAddHeight
					+ eventItemHeight, cloudPaint);
			canvas.drawRect(paddingLeft, topHeight + dateHeight + quickAddHeight + eventItemHeight + timeItemHeight * 8, viewWidth - paddingLR, topHeight
					+ dateHeight + quickAddHeight + eventItemHeight + timeItemHeight * 9, cloudPaint);
			canvas.restore();
			// The clip is gone after restore, so these paint the circle with guide_circle and the
			// two rects with day_view_bg over what the holes left uncovered.
			canvas.drawCircle(viewWidth - weekButtonMarginRight - weekButtonWidth / 2,
					viewHeight - weekButtonHeight / 2, weekButtonHeight / 2 + dayWeekCircleMargin,
					alphaCirclePaint);
			canvas.drawRect(paddingLeft, topHeight + dateHeight + quickAddHeight, viewWidth - paddingLR, topHeight + dateHeight + quickAddHeight
					+ eventItemHeight, dayViewBg);
			canvas.drawRect(paddingLeft, topHeight + dateHeight + quickAddHeight + eventItemHeight + timeItemHeight * 8, viewWidth - paddingLR, topHeight
					+ dateHeight + quickAddHeight + eventItemHeight + timeItemHeight * 9, dayViewBg);
			break;
		case 4:
			int pullBackMarginTop = getResources().getDimensionPixelSize(R.dimen.pull_back_button_margin_top);
			canvas.save();
			canvas.clipRect(0, 0, viewWidth, viewHeight);
			Path circleBack = new Path();
			// Page 4 circle sits centered at the bottom with diameter bottomBarHeight minus its
			// top margin; e.g. 150 and 30 give radius 60 centered 60 px above the bottom.
			circleBack.addCircle(
					viewWidth / 2, viewHeight - (bottomBarHeight - pullBackMarginTop) / 2,
					(bottomBarHeight - pullBackMarginTop) / 2,
					Path.Direction.CW);
			canvas.clipPath(circleBack, Region.Op.DIFFERENCE);
			canvas.drawColor(getResources().getColor(R.color.guide_background));
			canvas.restore();
			canvas.drawCircle(viewWidth / 2, viewHeight - (bottomBarHeight - pullBackMarginTop) / 2,
					(bottomBarHeight - pullBackMarginTop) / 2, alphaCirclePaint);
			break;

		}
	}

	/**
	 * The bitmap is decoded on every draw and scaled into dest, from 5 columns plus dayWidth/8 to
	 * dayWidth/4 from the right, full toolbar height; dayWidth 154 gives x 789..1042.
	 */
	private void drawQuitGuideImage(Canvas canvas) {
		Bitmap quitButton = BitmapFactory.decodeResource(getResources(), R.drawable.skip_guide);
		dest.set(dayWidth * 5 + dayWidth / 8, 0, viewWidth - dayWidth / 4, toolBarHeight);
		canvas.drawBitmap(quitButton, null, dest, imagePaint);
	}

	/**
	 * Hint bitmaps take both width and height as fractions of viewWidth, so they scale with screen
	 * width; e.g. page 0 at width 1080 is 565×276 px.
	 */
	private void drawContent(Canvas canvas) {
		switch (page) {
		case 0:
			Bitmap firstPage = BitmapFactory.decodeResource(getResources(), R.drawable.guide_first_page);
			// Page 0 image starts 2.25 columns in and 3/4 row below topHeight, to the right of and
			// overlapping the highlighted cell's row; example left 346, top 410.
			dest.set(dayWidth * 9 / 4, topHeight + weekHeight * 3 / 4, (int) (dayWidth * 9 / 4 + 0.523 * viewWidth), (int) (topHeight + weekHeight * 3 / 4 + 0.256
					* viewWidth));
			canvas.drawBitmap(firstPage, null, dest, imagePaint);
			break;
		case 1:
			Bitmap secondPage = BitmapFactory.decodeResource(getResources(), R.drawable.guide_second_page);
			dest.set(dayWidth * 2, topHeight + dateHeight + quickAddHeight, (int) (dayWidth * 2 + 0.659 * viewWidth), (int) (topHeight + dateHeight
					+ quickAddHeight + viewWidth * 0.298));
			canvas.drawBitmap(secondPage, null, dest, imagePaint);
			break;
		case 2:
			Bitmap thirdPage = BitmapFactory.decodeResource(getResources(), R.drawable.guide_third_page);
			dest.set((int) (viewWidth - dayWidth - 0.578 * viewWidth), topHeight + dateHeight + quickAddHeight, viewWidth - dayWidth, (int) (topHeight
					+ dateHeight + quickAddHeight + 0.378 * viewWidth));
			canvas.drawBitmap(thirdPage, null, dest, imagePaint);
			break;
		case 3:
			int eventItemHeight = getResources().getDimensionPixelSize(R.dimen.Day_Event_List_Of_Event_Height);
			int timeItemHeight = getResources().getDimensionPixelSize(R.dimen.Day_Event_List_Of_NoEvent_Height);
			Bitmap forthPage1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_forth_page_1);
			dest.set(dayWidth * 3 / 2, topHeight + dateHeight + quickAddHeight + eventItemHeight, (int) (dayWidth * 3 / 2 + 0.535 * viewWidth), (int) (topHeight
					+ dateHeight + quickAddHeight + eventItemHeight + 0.165 * viewWidth));
			canvas.drawBitmap(forthPage1, null, dest, imagePaint);

			Bitmap forthPage2 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_forth_page_2);
			// Page 3 second image has its right edge at column 6 and its bottom at the top of the
			// ninth time row, so it sits just above the second hole.
			dest.set((int) (dayWidth * 6 - viewWidth * 0.739), (int) (topHeight + dateHeight + quickAddHeight + eventItemHeight + timeItemHeight * 8 - 0.125
					* viewWidth), dayWidth * 6, topHeight + dateHeight + quickAddHeight + eventItemHeight + timeItemHeight * 8);
			canvas.drawBitmap(forthPage2, null, dest, imagePaint);

			Bitmap forthPage3 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_forth_page_3);
			// Bottom-anchored: its lower edge is the top of the bottom bar, and it grows upward by
			// 0.251 of the width.
			dest.set(dayWidth * 2, (int) (viewHeight - bottomBarHeight - 0.251 * viewWidth), (int) (dayWidth * 2 + 0.617 * viewWidth), viewHeight
					- bottomBarHeight);
			canvas.drawBitmap(forthPage3, null, dest, imagePaint);
			break;
		case 4:
			Bitmap fifthPage = BitmapFactory.decodeResource(getResources(), R.drawable.guide_fifth_page);
			dest.set(dayWidth * 2, (int) (viewHeight - bottomBarHeight - 0.415 * viewWidth),
					(int) (dayWidth * 2 + 0.471 * viewWidth), viewHeight - bottomBarHeight);
			canvas.drawBitmap(fifthPage, null, dest, imagePaint);
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Tested on every action and every page before the step switch, so a DOWN or MOVE here
		// already quits; the box starts at column 5 and toolBarHeight/8, a little wider than the
		// skip image.
		if (event.getX() > dayWidth * 5 && event.getX() < viewWidth - dayWidth / 4 && event.getY() > toolBarHeight / 8
				&& event.getY() < toolBarHeight) {
			((CalendarActivity) getContext()).quitNewerGuidePage();
		}
		switch (page) {
		case 0:
			if (event.getX() > dayWidth && event.getX() < dayWidth * 2 && event.getY() > topHeight + weekHeight && event.getY() < topHeight + weekHeight
					* 2) {
				// Page 0 moves y into the month view's coordinates by subtracting topHeight and
				// forwards the whole gesture so the calendar reacts to the day tap; the event
				// object itself is modified.
				event.setLocation(event.getX(), event.getY() - topHeight);
				((CalendarActivity) getContext()).getCalendarMonthFragment().getCurView().dispatchTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					page++;
					invalidate();
				}
			}
			break;
		case 1:
			// Only UP inside the field advances the page, so the rest of the tap is not taken by page 2.
			if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > paddingLR && event.getX() < viewWidth - paddingLR && event.getY() > topHeight + dateHeight + paddingTB && event.getY() < topHeight
					+ dateHeight + quickAddHeight - paddingTB) {
				((CalendarActivity) getContext()).getCalendarMonthFragment().getCurrentSingleMonthInnerFragment().getQuickAddView().getEventEt()
						.setText("您是YOKO第“三位数”位用户！");
				((CalendarActivity) getContext()).getCalendarMonthFragment().getCurrentSingleMonthInnerFragment().getQuickAddView().startAnimation(false);
				page++;
				invalidate();
			}
			break;
		
		case 2:
			// No action check here, so the first event in the save-button strip, normally DOWN,
			// clicks and advances; later events of that gesture are then tested by case 3.
			int saveButtonWidth = getResources().getDimensionPixelSize(R.dimen.quick_save_button_width);
			if (event.getX() > viewWidth - paddingLR - saveButtonWidth && event.getX() < viewWidth - paddingLR && event.getY() > topHeight + dateHeight
					+ paddingTB && event.getY() < topHeight + dateHeight + quickAddHeight - paddingTB) {
				((CalendarActivity) getContext()).getCalendarMonthFragment().getCurrentSingleMonthInnerFragment().getQuickSaveButton().performClick();
				page++;
				invalidate();
			}
			break;
		case 3:
			int weekButtonWidth = getResources().getDimensionPixelSize(R.dimen.week_day_switch_button_width);
			int weekButtonMarginRight = getResources().getDimensionPixelSize(R.dimen.week_day_switch_button_margin_right);
			// Page 3 box is the button's width left of its right margin and, vertically, from
			// weekButtonWidth above the bottom edge; only UP switches the view and advances.
			if (event.getX() > viewWidth - weekButtonMarginRight - weekButtonWidth && event.getX() < viewWidth - weekButtonMarginRight
					&& event.getY() > viewHeight - weekButtonWidth) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((CalendarActivity) getContext()).getCalendarMonthFragment().switchDayWeek();
					page++;
					invalidate();
				}
			}
			break;
		case 4:
			// Page 4 accepts any action within bottomBarHeight of the center inside the bottom
			// bar, pulling back before leaving the guide.
			if (event.getX() > viewWidth / 2 - bottomBarHeight && event.getX() < viewWidth / 2 + bottomBarHeight && event.getY() > viewHeight
					- bottomBarHeight) {
				((CalendarActivity) getContext()).getCalendarMonthFragment().pullBack();
				((CalendarActivity) getContext()).quitNewerGuidePage();
			}
			break;
		}

		// Every event is consumed, so touches outside the targets never reach the views below the
		// overlay.
		return true;
	}

	/**
	 * Looks up the platform dimen by name; getIdentifier gives 0 when it is absent, and the method
	 * then returns 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
