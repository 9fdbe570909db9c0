/*
 * Shows an admin list of users and their pending question counts, loaded from the server. onCreate
 * shows a loading dialog and calls CompanyApi.getAllUserInfo; the reply comes back through
 * refresh, which hands the JSON text to DownLoadTask. The task parses it into userList off the UI
 * thread, then on the UI thread moves zero-count users to the end, builds a UserQuestionAdapter
 * with both click listeners, shows the total count and closes the dialog. A left click opens
 * QuestionResponseChat for that user and finishes this screen. A right click marks the user
 * answered and rebuilds the list.
 */
package com.pingan.fcs.guquan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.api.CompanyApi;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.guquan.adapter.UserQuestionAdapter;
import com.pingan.fcs.guquan.entity.UserInfo;
import com.pingan.fcs.view.swipelistview.QuestionSwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答疑管理
 */
public class QuestionResponseAdmin extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code given to getAllUserInfo and matched against param[0] in refresh.
	 */
	public static final int GETALLUSERINFO = 9100;
	/**
	 * Request code given to updateAdminAnswerStatus; refresh has no case for it, so that reply
	 * only reaches super.refresh.
	 */
	public static final int UPDATEADMINANSWERSTATUS = 9200;
	private Dialog mDialog;
	private Button question_back;
	private QuestionSwipeListView question_list;
	private UserQuestionAdapter queAdapter;
	private JSONObject dataObject;
	private List<UserInfo> userList;
	private LinearLayout question_layout;
	private TextView question_sum;
	/**
	 * onCreate replaces this default with the "strPath" extra, which is null when the caller did
	 * not set it.
	 */
	String strpath = Environment.getExternalStorageDirectory()
			+ "/fcs/pic/shortscreen.jpg";
	private QuestionResponseAdmin qra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.questionresponseadmin);
		// The screenshot BaseActivity took of the screen the admin came from, handed on to the chat.
		strpath = getIntent().getStringExtra("strPath");
		initView();
		initListener();
		initData();
		
		// setContentView comes after show() so the loading layout replaces the dialog's own
		// content once its window exists. Any exception here is swallowed and the request is still
		// sent.
		try {
			mDialog = new AlertDialog.Builder(this).create();
			mDialog.show();
			mDialog.setContentView(R.layout.loading_process_dialog_anim);
		} catch (Exception e) {
		}
		 
		// 异步加载数据
		CompanyApi.getInstance().getAllUserInfo(this, GETALLUSERINFO);
		// Sends the ".gone" action, the same one sent when a chat is opened; leaving through back
		// sends the action without that suffix.
		Intent broadIntent = new Intent("com.pingan.fcs.guquan.QuestionResponseAdmin.gone");
		sendBroadcast(broadIntent);
	}

	public void initView() {
		super.initView();
		question_layout = (LinearLayout) findViewById(R.id.question_layout);
		question_back = (Button) findViewById(R.id.question_back);
		question_list = (QuestionSwipeListView) findViewById(R.id.question_list);
		question_sum = (TextView) findViewById(R.id.question_sum);
	}

	public void initListener() {
		super.initListener();
		question_back.setOnClickListener(this);
	}

	public void initData() {
		super.initData();
		CApplication.setViewSelEffect(this, question_back,
				R.drawable.wenti_dshanchu);
		displayList();
	}

	/**
	 * Adds every parseable count, skipping null users and empty or literal "null" counts. For
	 * example, counts "3", "0" and "2" display "(5)". A non-numeric count makes parseInt throw
	 * NumberFormatException.
	 */
	private void setMaxCount() {
		int sum = 0;
		if (userList != null) {
			for (UserInfo user : userList) {
				if (user != null && !TextUtils.isEmpty(user.getCount())
						&& !"null".equals(user.getCount())) {
					sum = sum + Integer.parseInt(user.getCount());
				}
			}
		}

		question_sum.setText("(" + sum + ")");
	}

	/**
	 * Moves entries whose count is "0" to the tail, keeping their order, so users with pending
	 * questions appear first. Entries moved to the tail are not looked at again.
	 */
	private void sortUserList() {
		if (userList != null) {
			// With counts [0a, 2, 0b, 5]: at i=0 0a goes to the tail, giving [2, 0b, 5, 0a] with
			// n=3. At i=1 0b goes to the tail, giving [2, 5, 0a, 0b] with n=2. The loop ends with
			// pending users first.
			for (int i = 0, n = userList.size(); i < n; i++) {
				UserInfo userInfo = userList.get(i);
				if (userInfo != null && "0".equals(userInfo.getCount())) {
					UserInfo u = userList.remove(i);
					userList.add(u);
					// The next entry has moved into slot i.
					i--;
					// Without this, a list of only zero counts would move the same head entry
					// forever, because i would stay at 0.
					n--;
				}
			}
		}
	}

	/**
	 * Builds an adapter without click listeners, and does nothing until both the list and the list
	 * view exist.
	 */
	private void displayList() {
		if (userList == null || question_list == null) {
			return;
		}
		queAdapter = new UserQuestionAdapter(this, userList,
				question_list.getRightViewWidth());
		question_list.setAdapter(queAdapter);
	}

	/**
	 * position indexes userList directly, which works because each adapter is built on this same
	 * list. The screen finishes before the chat starts, so backing out of the chat does not return
	 * here.
	 */
	UserQuestionAdapter.onLeftItemClickListener leftListener = new UserQuestionAdapter.onLeftItemClickListener() {

		@Override
		public void onLeftItemClick(View v, int position) {

			Intent intent = new Intent(QuestionResponseAdmin.this,
					QuestionResponseChat.class);
			intent.putExtra("um", userList.get(position).getUm());
			intent.putExtra("umName", userList.get(position).getUmName());
			intent.putExtra("strPath", strpath);
			finish();
			startActivity(intent);
			Intent broadIntent=new Intent("com.pingan.fcs.guquan.QuestionResponseAdmin.gone");
			sendBroadcast(broadIntent);
		}

	};
	/**
	 * Sends the status update, closes the swiped row, moves the user to the tail with count "0",
	 * then rebuilds the adapter and total. With counts [3, 2, 0], a click at position 0 gives [2,
	 * 0, 0] and "(2)".
	 */
	UserQuestionAdapter.onRightItemClickListener rightListener = new UserQuestionAdapter.onRightItemClickListener() {

		@Override
		public void onRightItemClick(View v, int position) {

			CompanyApi.getInstance().updateAdminAnswerStatus(
					userList.get(position).getUm(), QuestionResponseAdmin.this,
					UPDATEADMINANSWERSTATUS);
			// Closes the row that was swiped open before the adapter is replaced.
			question_list.hiddenRight(question_list.mPreItemView);
			UserInfo u = userList.remove(position);
			u.setCount("0");
			userList.add(u);
			queAdapter = new UserQuestionAdapter(QuestionResponseAdmin.this, userList,
					question_list.getRightViewWidth());
			queAdapter.setOnLeftItemClickListener(leftListener);
			queAdapter.setOnRightItemClickListener(rightListener);
			question_list.setAdapter(queAdapter);
			setMaxCount();
		}

	};

	/**
	 * 调用后台刷新界面
	 */
	public void refresh(Object... param) {
		
		super.refresh(param);
		// param[0] must be an Integer action code. A non-Integer value throws ClassCastException,
		// and an empty param throws ArrayIndexOutOfBoundsException.
		int action = (Integer) param[0];
		switch (action) {
			case GETALLUSERINFO: {
				if (param.length > 1 && param[1] instanceof String && param[1] != null) {
					String data = (String) param[1];
					// Parsing runs in the task's background thread, and the list is shown in its
					// onPostExecute.
					new DownLoadTask().execute(data);
				}
			}
			break;
		}
	}

	// 取得数据
	private void getData(String data) {
		// Called from doInBackground. Any earlier entries are cleared first, so a code other than
		// "1" leaves the list empty. An exception stops parsing but keeps the users added so far.
		try {
			dataObject = new JSONObject(data);
			if (userList == null) {
				userList = new ArrayList<UserInfo>();
			} else if (userList.size() != 0) {
				userList.clear();
			}
			String strCode = dataObject.optString("code");
			if ("1".equalsIgnoreCase(strCode)) {
				JSONArray dataObj = dataObject.optJSONArray("data");
				if (dataObj != null) {
					for (int i = 0; i < dataObj.length(); i++) {

						JSONObject obj = dataObj.getJSONObject(i);
						UserInfo user = new UserInfo();
						String count = obj.optString("COUNT");
						// optString returns the text "null" for a JSON null, so that value and a
						// missing COUNT both become "0". Sorting and the total then treat the user
						// as having nothing pending.
						if (TextUtils.isEmpty(count) || "null".equals(count)) {
							user.setCount("0");
						} else {
							user.setCount(count);
						}
						user.setDateNew(obj.optString("DATENEW"));
						user.setSeq(obj.optString("SEQ"));
						user.setUm(obj.optString("UM"));
						user.setUmName(obj.optString("UMNAME"));
						userList.add(user);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class DownLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {
			
			if (arg0 != null && arg0.length > 0 && arg0[0] instanceof String) {
				getData(arg0[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		
			if (QuestionResponseAdmin.this == null) {
				dataObject = null;
				System.gc();
			} else {
				try {
					dataObject = null;
					System.gc();
					// The adapter is replaced only when users were parsed; the total is set and
					// the dialog is closed in every case.
					if ((userList != null && userList.size() != 0)
							&& question_list != null) {
						sortUserList();
						queAdapter = new UserQuestionAdapter(QuestionResponseAdmin.this, userList,
								question_list.getRightViewWidth());
						queAdapter.setOnLeftItemClickListener(leftListener);
						queAdapter.setOnRightItemClickListener(rightListener);
						question_list.setAdapter(queAdapter);
					}
					setMaxCount();
					mDialog.cancel();
					mDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			// Same broadcast as the hardware back key in onKeyDown.
			case R.id.question_back: {
				finish();
				Intent broadIntent = new Intent(
						"com.pingan.fcs.guquan.QuestionResponseAdmin");
				sendBroadcast(broadIntent);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (userList != null) {
			userList.clear();
		}
		
	}

	// 处理返回键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent broadIntent = new Intent(
					"com.pingan.fcs.guquan.QuestionResponseAdmin");
			sendBroadcast(broadIntent);
		}
		// The key still goes to super, so back keeps its normal behaviour after the broadcast.
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}
}
