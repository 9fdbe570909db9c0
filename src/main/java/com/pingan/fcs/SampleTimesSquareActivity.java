/*
 * Shows a single-selection calendar bounded by dates passed in the launching bundle and preselects
 * a given day. It returns the chosen day to the caller as a yyyy-MM-dd "date" extra, along with
 * the incoming "type" value. The left title button closes without a result, and the right one
 * scrolls the calendar to today.
 */
package com.pingan.fcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.common.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleTimesSquareActivity extends BaseActivity {

     private CalendarPickerView calendar;
     
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.sample_calendar_picker);
         initView();
         String selectDate = Utils.GetBundleValue(this, "selectday");
         String start = Utils.GetBundleValue(this, "start");
         String end = Utils.GetBundleValue(this, "end");
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
         Date startDate = Utils.getLastDate(start);
         Date endDate = Utils.getNextDate(end);
         Date date;
         try {
			// An unparsable "selectday" falls back to the current time, so the calendar always has
			// a date to preselect.
			date = sdf.parse(selectDate);
		} catch (ParseException e) {
			date = new Date();
		}
         
         calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
         
         // The calendar is only initialized when the end lies strictly after the start. Otherwise,
         // or when init throws, it stays uninitialized and the error is ignored.
         if (endDate.after(startDate)) {
        	 try {
        		 
        		 calendar.init(startDate, endDate).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(date);
        	 } catch (Exception e) {
        	 }
         }
         calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			public void onDateSelected(Date date) {
				// Reuses the same yyyy-MM-dd formatter, so a picked day goes back in the format
				// "selectday" is read in. "type" is echoed unchanged from the starting bundle.
				setResult(RESULT_OK, new Intent().putExtra("date", sdf.format(date)).putExtra("type", Utils.GetBundleValue(SampleTimesSquareActivity.this, "type")));
				finish();
			}
			public void onDateUnselected(Date date) {
			}
         });
         Button backBtn = (Button) findViewById(R.id.title_Left);
         backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
         });
         
         Button backToToday = (Button) findViewById(R.id.title_right);
         backToToday.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Posting defers the scroll to the view's message queue, so it runs after any
				// pending layout of the list.
				calendar.post(new Runnable() {
		            @Override public void run() {
		            	calendar.smoothScrollToPosition(calendar.getmTodayIndex());
		            }
		          });
			}
        	
        });
     }
  }
