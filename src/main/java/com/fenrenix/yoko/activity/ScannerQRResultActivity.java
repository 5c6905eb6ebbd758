/*
 * Shows the first event of a scanned activity record, passed in the intent under "ScannerData",
 * and lets the user add it to the calendar or dismiss it. onCreate inflates the layout, then
 * initView binds the views, wires both buttons, reads the extra and fills the text fields.
 * getDateText turns the event's begin and end into Chinese date text, using the hour-and-minute
 * numbers made by timeOfDay. Both buttons return to CalendarActivity. Only OK passes the event to
 * CalendarPresenter first.
 */
package com.fenrenix.yoko.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.database.module.YOKOActivity;

import java.util.Calendar;
import java.util.Date;

public class ScannerQRResultActivity extends BaseActivity {

	/**
	 * These are filled only when the extra holds at least one event; otherwise they keep the
	 * layout's own text.
	 */
	private TextView mActivityName, mDetailTitle, mDetailTime, mDetailLocation,
			mDetailIntroduction;

	private View mOkButton, mCancelButton;

	/**
	 * Set once in initView from the intent and read again by the OK handler, so the handler adds
	 * the same event that is on screen.
	 */
	private YOKOActivity mScannerData;
	private static final int SCANNER_OK = 0;
	private static final int SCANNER_CANCEL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner_result);
		initView();
	}

	private void initView() {
		mActivityName = (TextView) findViewById(R.id.qr_result_activity_name);
		mDetailTitle = (TextView) findViewById(R.id.qr_result_detail_title);
		mDetailTime = (TextView) findViewById(R.id.qr_result_detail_time);
		mDetailLocation = (TextView) findViewById(R.id.qr_result_detail_location);
		mDetailIntroduction = (TextView) findViewById(R.id.qr_result_detail_introduction);
		mOkButton = findViewById(R.id.QR_result_ok);
		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the same guard as the display code. With no record or an empty event
				// list, nothing is added, but the screen still returns to the calendar.
				if (mScannerData != null && mScannerData.getEvents().size() != 0) {
					CalendarPresenter.getInstance().addEvent(
							mScannerData.getEvents().get(0));
				}
				Intent intent = new Intent(ScannerQRResultActivity.this,
						CalendarActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing CalendarActivity to the front and
				// finishes the activities above it, this one included, instead of stacking a new
				// calendar.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		mCancelButton = findViewById(R.id.QR_resule_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScannerQRResultActivity.this,
						CalendarActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		// This is null when the intent has no such extra, which leaves the screen unfilled.
		mScannerData = (YOKOActivity) getIntent().getSerializableExtra(
				"ScannerData");
		if (mScannerData != null && mScannerData.getEvents().size() != 0) {
			mActivityName.setText(mScannerData.getName());
			Event event = mScannerData.getEvents().get(0);
			mDetailTitle.setText(event.getSummary());
			// The begin's time of day follows the begin date, the end's follows the end part.
			mDetailTime.setText(getDateText(event.getTimeBegin(),
					event.getTimeEnd(), timeOfDay(event.getTimeBegin()),
					timeOfDay(event.getTimeEnd())));
			mDetailLocation.setText(event.getLocation());
			mDetailIntroduction.setText(event.getDescription());
		}
	}

	/** The time of day of date as getDateText takes it: hour * 100 + minute. */
	private static int timeOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
	}

	private String getDateText(Date begindate, Date enddate,
			Integer begintime, Integer endtime) {
		String text = "";
		Calendar date = Calendar.getInstance();
		date.setTime(begindate);
		text += date.get(Calendar.YEAR) + "年" + (date.get(Calendar.MONTH) + 1)
				+ "月" + date.get(Calendar.DAY_OF_MONTH) + "日";
		if (begintime != null) {
			// The minute is not zero-padded. 930 gives "9:30", but 905 gives "9:5".
			text += (begintime / 100) + ":" + (begintime % 100);
		}
		if (enddate != null || endtime != null) {
			text += " - ";
			if (enddate != null) {
				Calendar secondCalendar = Calendar.getInstance();
				secondCalendar.setTime(enddate);
				// The end date is written only down to the first field that differs. A different
				// year gives the full date, a different month gives month and day, and a different
				// day gives the day only. On the same day nothing is written, so only the end time
				// follows the dash.
				if (secondCalendar.get(Calendar.YEAR) != date
						.get(Calendar.YEAR)) {
					text += secondCalendar.get(Calendar.YEAR)
							+ "年"
							+ (secondCalendar.get(Calendar.MONTH) + 1)
							+ "月"
							+ secondCalendar.get(Calendar.DAY_OF_MONTH)
							+ "日";
				} else if (secondCalendar.get(Calendar.MONTH) != date
						.get(Calendar.MONTH)) {
					text += (secondCalendar.get(Calendar.MONTH) + 1) + "月"
							+ secondCalendar.get(Calendar.DAY_OF_MONTH) + "日";
				} else if (secondCalendar.get(Calendar.DAY_OF_MONTH) != date
						.get(Calendar.DAY_OF_MONTH)) {
					text += secondCalendar.get(Calendar.DAY_OF_MONTH) + "日";
				}
			}
			if (endtime != null) {
				// Example: begin and end on the same day with times 930 and 1745 give the begin
				// date, then "9:30 - 17:45".
				text += (endtime / 100) + ":" + (endtime % 100);
			}
		}
		return text;
	}
}
