/*
 * Collects company search filters (two free-text fields, three picked labels and a year-month
 * range) and passes them on as Intent extras. Category, property and area values come back from
 * selection screens through onActivityResult, keyed by request code. The two month labels are
 * filled by a DatePickerDialog through the shared dateAndTime calendar and the select flag. The
 * search button checks that some filter is set and that the range is complete and ordered, then
 * opens CompanyListActivity or returns the extras to the caller. The static markers firStatus and
 * secStatus coordinate the soft keyboard between the two text fields.
 */
package com.pingan.fcs.guquan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.fcs.R;
import com.pingan.fcs.common.BaseActivity;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Builds on BaseActivity's title bar views (title_txt, button_left, button_right, button_middle,
 * newMsgIv); here button_right clears the form and button_left closes the screen.
 */
public class SearchCompanyActivity extends BaseActivity {
    
    private EditText gongshi_name_txt;
    private EditText faren_daibiao_txt;
    private LinearLayout guquan_condition;
    private LinearLayout leibie_condition;
    private LinearLayout quyu_condition;
    private TextView guquan_condition_txt;
    private TextView leibie_condition_txt;
    private TextView quyu_condition_txt;
    private LinearLayout from_time_layout;
    private LinearLayout to_time_layout;
    private TextView from_time_txt;
    private TextView to_time_txt;
    private Button search_btn;
    private LinearLayout clear_focus;
    /**
     * Dialog ids accepted by onCreateDialog; each one picks which label's text seeds the picker.
     */
    private final int FROM_TIME_ID = 1;
    private final int TO_TIME_ID = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to send the returned
     * subtype text to the matching label.
     */
    private final int select_guquan = 1;
    private final int select_leibie = 2;
    private final int select_quyu = 3;
    private LinearLayout search_company_text;
    private LinearLayout search_faren_text;
    /**
     * Static, so every instance of this activity shares these markers. firStatus becomes 1 when
     * the name row is tapped and secStatus when the faren row is tapped; onPause resets both to 0.
     */
    static int firStatus = 0;
    static int secStatus = 0;
    /**
     * Tells updateLabel which month label to write: 1 for from_time_txt, 2 for to_time_txt. The
     * two date-row listeners set it before their picker opens.
     */
    private int select = 1;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_company);
        // initView must run first, since initListener and initData both use the views it looks up.
        initView();
        initListener();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        search_company_text = (LinearLayout)findViewById(R.id.search_company_text);
        search_faren_text = (LinearLayout)findViewById(R.id.search_faren_text);
        gongshi_name_txt = (EditText)findViewById(R.id.gongshi_name_txt);//公司名称
        faren_daibiao_txt = (EditText)findViewById(R.id.faren_daibiao_txt);//法人代表
        guquan_condition = (LinearLayout)findViewById(R.id.guquan_condition);//股权性质条件
        leibie_condition = (LinearLayout)findViewById(R.id.leibie_condition);//企业类别条件
        quyu_condition = (LinearLayout)findViewById(R.id.quyu_condition);//区域条件
        guquan_condition_txt = (TextView)findViewById(R.id.guquan_condition_txt);
        leibie_condition_txt = (TextView)findViewById(R.id.leibie_condition_txt);
        quyu_condition_txt = (TextView)findViewById(R.id.quyu_condition_txt);
        from_time_layout = (LinearLayout)findViewById(R.id.from_time_layout);
        to_time_layout = (LinearLayout)findViewById(R.id.to_time_layout);
        from_time_txt = (TextView)findViewById(R.id.from_time_txt);
        to_time_txt = (TextView)findViewById(R.id.to_time_txt);
        search_btn = (Button)findViewById(R.id.search_btn);//搜索按钮
        clear_focus = (LinearLayout)findViewById(R.id.clear_focus);
    }
    
    @Override
    protected void onPause() {
        // Clears the keyboard markers so that a focus change after returning does not act on a row
        // tap from before the pause.
        firStatus = 0;
        secStatus = 0;
        super.onPause();
    }

    @Override
    public void initListener() {
        super.initListener();
        // button_right clears all filters; button_left only finishes the activity.
        button_right.setOnClickListener(qingkongListener);
        button_left.setOnClickListener(backListener);
        from_time_layout.setOnClickListener(fromListener);
        to_time_layout.setOnClickListener(toListener);
        guquan_condition.setOnClickListener(guquanListener);
        leibie_condition.setOnClickListener(leibieListener);
        quyu_condition.setOnClickListener(quyuListener);
        search_btn.setOnClickListener(searchListener);
        
        search_company_text.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The marker is set after requestFocus returns. The focus listener checks it in a
                // posted runnable, which can only run after this handler finishes, so the check
                // sees firStatus as 1.
                gongshi_name_txt.requestFocus();
                firStatus = 1;
            }
        });
        search_faren_text.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Same order as the name row: secStatus becomes 1 after requestFocus, and the
                // focus listener's delayed check reads it afterwards.
                faren_daibiao_txt.requestFocus();
                secStatus = 1;
            }
        });
       
        gongshi_name_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is blanked while the field has focus and restored from
                // R.string.please_input when focus leaves.
                if (hasFocus) {
                    gongshi_name_txt.setHint("");
                }else{
                    gongshi_name_txt.setHint(getString(R.string.please_input));
                }
                
                final boolean isFocus = hasFocus;

                // delay so the soft keyboard reacts after the focus change has settled
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) gongshi_name_txt
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        // Runs 100 ms after the focus change. When the name field gains focus
                        // after its row was tapped, the keyboard is toggled; when it then loses
                        // focus, its marker is cleared and the keyboard hidden. If secStatus is
                        // already set, the runnable only sets firStatus to 1.
                        if (secStatus == 0) {
                            if (isFocus) {
                                if (firStatus == 1) {
                                    imm.toggleSoftInput(0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                            } else {
                                if (firStatus == 1) {
                                    firStatus = 0;
                                    imm.hideSoftInputFromWindow(
                                            gongshi_name_txt.getWindowToken(),
                                            0);
                                }
                            }
                        } else {
                            firStatus = 1;
                        }
                    }
                }, 100);
                
                
            }
        });
        faren_daibiao_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    faren_daibiao_txt.setHint("");
                }else{
                    faren_daibiao_txt.setHint(getString(R.string.please_input));
                }
                
                final boolean isFocus = hasFocus;

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) faren_daibiao_txt
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        // Mirrors the name field's runnable with the roles swapped. It acts only
                        // while firStatus is 0: it toggles the keyboard when the field gains focus
                        // after its row tap, and it clears secStatus and hides the keyboard when
                        // focus is lost. Otherwise it only sets secStatus to 1.
                        if (firStatus == 0) {
                            if (isFocus) {
                                if (secStatus == 1) {
                                    imm.toggleSoftInput(0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                            } else {
                                if (secStatus == 1) {
                                    secStatus = 0;
                                    imm.hideSoftInputFromWindow(
                                            faren_daibiao_txt.getWindowToken(),
                                            0);
                                }
                            }
                        }else{
                            secStatus = 1;
                        }
                    }
                }, 100);
                
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code leaves the labels unchanged. On RESULT_OK the selection screen's
        // "subtype" extra replaces the text of the label named by the request code.
        if (resultCode == RESULT_OK) {
            String datastr = data.getExtras().getString("subtype");
            // Request codes not listed here are ignored.
            switch (requestCode) {
                case select_guquan:
                    guquan_condition_txt.setText(datastr);
                    break;
                case select_leibie:
                    leibie_condition_txt.setText(datastr);
                    break;
                case select_quyu:
                    quyu_condition_txt.setText(datastr);
                    break;
                }
        }
    }

    /**
     * Calendar shared by the pickers and onDateSet. Opening a picker replaces it with the parsed
     * label value, and onDateSet then changes only its year and month.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    private View.OnClickListener searchListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Any exception during validation or parsing is caught at the end and printed, and the
            // screen stays open.
            try {
                String toStr = to_time_txt.getText().toString().trim();
                String fromStr = from_time_txt.getText().toString().trim();
                
                String gongshiStr = gongshi_name_txt.getText().toString().trim();
                String farenStr = faren_daibiao_txt.getText().toString().trim();
                String leibieStr = leibie_condition_txt.getText().toString().trim();
                String guquanStr = guquan_condition_txt.getText().toString().trim();
                String quyuStr = quyu_condition_txt.getText().toString().trim();
                String beginStr = getString(R.string.begin_time);
                String endStr = getString(R.string.end_time);
                // Refuses to search while every filter still holds its default: both text fields
                // empty, the three picked labels at "全部" and both month labels at their resource
                // placeholders.
                if (TextUtils.isEmpty(gongshiStr) && TextUtils.isEmpty(farenStr) && "全部".equals(leibieStr) && "全部".equals(guquanStr) && "全部".equals(quyuStr) && beginStr.equals(fromStr) && endStr.equals(toStr)) {
                    Toast.makeText(SearchCompanyActivity.this, "必须选择筛选条件", 2000).show();
                }else {
                    // Both range ends must be set together. A start placeholder with a real end
                    // warns that the start is empty. A real start with an end placeholder warns
                    // that the end is empty. Two placeholders pass with no range.
                    if(beginStr.equals(fromStr)) {
                        if(!endStr.equals(toStr)) {
                            Toast.makeText(SearchCompanyActivity.this, beginStr+"不能为空", 2000).show();
                            return;
                        }
                    }else if(endStr.equals(toStr)) {
                        Toast.makeText(SearchCompanyActivity.this, endStr+"不能为空", 2000).show();
                        return;
                    }else {
                        // Both ends are parsed with the yyyy-MM format, so the comparison is by
                        // month. A start in month 5 and an end in month 3 of the same year makes
                        // toDate before fromDate, and the search stops. Equal months pass.
                        Date toDate = sdf.parse(toStr);
                        Date fromDate = sdf.parse(fromStr);
                        if(toDate.before(fromDate)) {
                            Toast.makeText(SearchCompanyActivity.this, beginStr+"不能在"+endStr+"之后", 2000).show();
                            return;
                        }
                    }
                    
                    // A non-empty forResult extra on the launching Intent sends the filters back
                    // to the caller; otherwise a new CompanyListActivity is started with them.
                    String forResult = null;
                    if(getIntent() != null) {
                        forResult = getIntent().getStringExtra("forResult");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("isSearch", true);
                    intent.putExtra("companyShortDesc", gongshi_name_txt.getText().toString().trim());
                    intent.putExtra("corporateRepresentative", faren_daibiao_txt.getText().toString().trim());
                    intent.putExtra("category", leibie_condition_txt.getText().toString().trim());
                    intent.putExtra("property", guquan_condition_txt.getText().toString().trim());
                    intent.putExtra("area", quyu_condition_txt.getText().toString().trim());
                    // Each month extra is added only when its label no longer shows the literal
                    // placeholder text, so the receiver gets no from_date or to_date key for an
                    // unset end.
                    if(!from_time_txt.getText().toString().equals("开始时间")) {
                        intent.putExtra("from_date", from_time_txt.getText().toString().trim());
                    }
                    if(!to_time_txt.getText().toString().equals("结束时间")) {
                        intent.putExtra("to_date", to_time_txt.getText().toString().trim());
                    }
                    intent.putExtra("flag", "searchcompany");
                    if(TextUtils.isEmpty(forResult)) {
                        intent.setClass(SearchCompanyActivity.this, CompanyListActivity.class);
                        SearchCompanyActivity.this.startActivity(intent);
                    }else {
                        SearchCompanyActivity.this.setResult(RESULT_OK, intent);
                    }
                    
                    // The screen finishes in both branches, after either startActivity or
                    // setResult.
                    SearchCompanyActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener backListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener leibieListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Passes the current label text as "subtype" so the selection screen gets the present
            // choice; the answer returns under select_leibie.
            Intent intent = new Intent(SearchCompanyActivity.this,CompanySelectionActivity.class);
            intent.putExtra("type", "category");
            intent.putExtra("subtype", leibie_condition_txt.getText());
            SearchCompanyActivity.this.startActivityForResult(intent, select_leibie);
        }
    };
    private View.OnClickListener guquanListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // Same as the category row, with type "property"; the answer returns under
          // select_guquan.
          Intent intent = new Intent(SearchCompanyActivity.this,CompanySelectionActivity.class);
          intent.putExtra("type", "property");
          intent.putExtra("subtype", guquan_condition_txt.getText());
            SearchCompanyActivity.this.startActivityForResult(intent, select_guquan);
        }
    };
    private View.OnClickListener quyuListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // No current value is passed to AreaCityList; its "subtype" result is routed by
            // select_quyu.
            Intent intent = new Intent(SearchCompanyActivity.this,AreaCityList.class);
            SearchCompanyActivity.this.startActivityForResult(intent, select_quyu);
        }
    };
    private View.OnClickListener fromListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Set before the dialog opens so updateLabel writes the chosen month to from_time_txt.
            select = 1;
            // Seeds the picker from the label text. Text that does not parse as yyyy-MM makes
            // strToCal fall back to the current date.
            dateAndTime = strToCal(from_time_txt.getText().toString());
            DatePickerDialog dpd = new DatePickerDialog(SearchCompanyActivity.this, dateSetListener,
                    dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                    dateAndTime.get(Calendar.DATE));
            // hide the day spinner so only year and month can be picked
            try {
                // Searches the dialog's declared fields for mDatePicker, then that picker's
                // declared fields for mDaySpinner. If either name is not found, nothing is hidden.
                // Any reflection or cast exception is swallowed below, and the dialog still opens.
                Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
                for (Field datePickerDialogField : datePickerDialogFields) {
                    if (datePickerDialogField.getName().equals("mDatePicker")) {
                        datePickerDialogField.setAccessible(true);
                        DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                        // getType() gives the field's declared type, so only fields declared
                        // directly on that class are searched for the spinner.
                        Field[] datePickerFields = datePickerDialogField.getType()
                                .getDeclaredFields();
                        for (Field datePickerField : datePickerFields) {
                            if ("mDaySpinner".equals(datePickerField.getName())) {
                                datePickerField.setAccessible(true);
                                Object dayPicker = new Object();
                                dayPicker = datePickerField.get(datePicker);
                                ((View) dayPicker).setVisibility(View.GONE);
                            }
                        }
                    }

                }
            } catch (Exception ex) {
            }
            
            dpd.show();
        }
    };
    private View.OnClickListener toListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Same flow as the start picker, but select 2 sends the chosen month to to_time_txt.
            select = 2;
            dateAndTime = strToCal(to_time_txt.getText().toString());
            DatePickerDialog dpd = new DatePickerDialog(SearchCompanyActivity.this, dateSetListener,
                    dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                    dateAndTime.get(Calendar.DATE));
            // hide the day spinner so only year and month can be picked
            try {
                Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
                for (Field datePickerDialogField : datePickerDialogFields) {
                    if (datePickerDialogField.getName().equals("mDatePicker")) {
                        datePickerDialogField.setAccessible(true);
                        DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                        Field[] datePickerFields = datePickerDialogField.getType()
                                .getDeclaredFields();
                        for (Field datePickerField : datePickerFields) {
                            if ("mDaySpinner".equals(datePickerField.getName())) {
                                datePickerField.setAccessible(true);
                                Object dayPicker = new Object();
                                dayPicker = datePickerField.get(datePicker);
                                ((View) dayPicker).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
            dpd.show();
        }
    };
    private View.OnClickListener qingkongListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Restores every filter to the values the search button treats as unset, so pressing
            // search right after clearing shows the filter-required toast.
            gongshi_name_txt.setText("");
            faren_daibiao_txt.setText("");
            guquan_condition_txt.setText("全部");
            leibie_condition_txt.setText("全部");
            quyu_condition_txt.setText("全部");
            from_time_txt.setText(getString(R.string.begin_time));
            to_time_txt.setText(getString(R.string.end_time));
            // Moving focus to the clear_focus layout takes it off both text fields, which brings
            // their hints back.
            clear_focus.requestFocus();
            // The markers are zeroed before the focus listeners' delayed runnables run, so those
            // runnables neither toggle nor hide the keyboard. The explicit hide below does that
            // after the same 100 ms delay.
            firStatus = 0;
            secStatus = 0;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Uses the faren field's window token; both fields belong to the same activity
                    // window.
                    InputMethodManager imm = (InputMethodManager) faren_daibiao_txt
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            faren_daibiao_txt.getWindowToken(), 0);
                }
            }, 100);
        }
    };
    /**
     * Month-level format used to parse labels, compare the range and write picked values.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
    DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // The picker's day is ignored. monthOfYear is zero-based, so 4 here is written as
            // "05".
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            updateLabel();
            
        }
    };
    
    /**
     * Formats the calendar as yyyy-MM into the label chosen by select. Any other select value
     * leaves both labels untouched.
     */
    private void updateLabel() {
        try {
        Date date = dateAndTime.getTime();
        if(select == 1){
            from_time_txt.setText(sdf.format(date));
        }else if(select == 2){
            to_time_txt.setText(sdf.format(date));
        }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        String selectTime="";
        switch (id) {
            case FROM_TIME_ID:
                selectTime = from_time_txt.getText().toString();
                break;
            case TO_TIME_ID:
                selectTime = to_time_txt.getText().toString();
                break;
            
            default:
                break;
        }
        strToCal(selectTime);
        dateAndTime = strToCal(selectTime);
        // select is not changed here, so the month picked in this dialog goes to whichever label
        // select last named (1, the start label, until a date row is tapped).
        DatePickerDialog dpd = new DatePickerDialog(SearchCompanyActivity.this, dateSetListener,
                dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DATE));
        // hide the day spinner so only year and month can be picked
        try {
            Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                    Field[] datePickerFields = datePickerDialogField.getType()
                            .getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = new Object();
                            dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return dpd;
    }
    
    /**
     * Parses a yyyy-MM label into a CHINA-locale calendar at day 1 of that month. On a
     * ParseException the trace is printed and the current date and time are used instead.
     */
    private Calendar strToCal(String timeStr){
        Date date = new Date();
        try {
            date = sdf.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(date);
        return c;
    }
    
    DateFormat fmtDateAndTime=DateFormat.getDateTimeInstance();
    @Override
    public void initData() {
        super.initData();
        // Turns button_right into a transparent white text button labelled from R.string.qingkong,
        // and hides the middle button and the message icon.
        title_txt.setText(R.string.search_company);
        button_right.setText(R.string.qingkong);
        button_right.setBackgroundColor(Color.TRANSPARENT);//透明
        button_right.setTextSize(15);
        button_right.setTextColor(Color.WHITE);
        
        button_middle.setVisibility(View.GONE);
        newMsgIv.setVisibility(View.GONE);
        // Prefills the form from the launching Intent so that a previous search can be refined.
        // Missing or empty extras leave the layout's defaults in place.
        Intent intent = getIntent();
        String category = intent.getStringExtra("category");
        String property = intent.getStringExtra("property");
        String area = intent.getStringExtra("area");
        String corporateRepresentative = intent.getStringExtra("corporateRepresentative");
        String companyShortDesc = intent.getStringExtra("companyShortDesc");//名称条件
        String beginTime = intent.getStringExtra("beginTime");
        String endTime = intent.getStringExtra("endTime");
        if(!TextUtils.isEmpty(companyShortDesc)) {
            gongshi_name_txt.setText(companyShortDesc);
        }
        if(!TextUtils.isEmpty(corporateRepresentative)) {
            faren_daibiao_txt.setText(corporateRepresentative);
        }
        
        // Start and end labels are prefilled only when the beginTime and endTime extras are
        // non-empty and differ from their placeholder strings.
        if(!getString(R.string.begin_time).equals(beginTime)&&!TextUtils.isEmpty(beginTime)){
            from_time_txt.setText(beginTime);
        }
        if(!getString(R.string.end_time).equals(endTime)&&!TextUtils.isEmpty(endTime)){
            to_time_txt.setText(endTime);
        }
        
        if (category != null && !"".equals(category)) {
            leibie_condition_txt.setText(category);
        }
        if (property != null && !"".equals(property)) {
            guquan_condition_txt.setText(property);
        }
        if (area != null && !"".equals(area)) {
            quyu_condition_txt.setText(area);
        }
        
    }
    @Override
    public void refresh(Object... param) {
        super.refresh(param);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        run = false;
        // Hides the message icon again on every resume. INVISIBLE keeps its layout space, unlike
        // the GONE set in initData.
        newMsgIv.setVisibility(View.INVISIBLE);
    }
    
}
