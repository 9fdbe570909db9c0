/*
 * Runs one question-and-answer chat: it fetches messages, lists them, and sends text or pictures.
 * Every server call goes through CompanyApi with this activity as the callback, and refresh
 * handles each answer by its action. A fetch appends new messages, a sent message starts a fetch
 * from lastId, and an uploaded picture starts a send whose content is the picture id. A picture
 * reaches the upload through a preview screen: either the passed screenshot, or a gallery image
 * first copied to the cache. The message list, the id set and lastId together keep repeated
 * fetches from adding a row twice.
 */
package com.pingan.fcs.guquan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.api.CompanyApi;
import com.pingan.fcs.common.Anseylodar;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.Constant;
import com.pingan.fcs.common.DateConvertUtil;
import com.pingan.fcs.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答疑对话. Opened with "strPath" (the screenshot of the screen a user asks from) or with "um",
 * "umName" and "strPath" (an admin answering that user). queryChatInfo answers
 * {"code":"1","data":[{"IDCHAT","FROMUM","TOUM","CONTENT","PICTURE" (image id or ""),
 * "DATECREATED" (epoch ms)}]}, the messages after idChat, oldest first.
 */
public class QuestionResponseChat extends BaseActivity implements View.OnClickListener {

	private static final int PICK_IMAGE = 1;
	private static final int PREVIEW_IMAGE = 2;
	/** QuestionResponseChatBigPic's answer to 发送. */
	private static final int SEND_IMAGE = 1;

	/** The user an admin answers; null when a user asks. */
	private String um;
	/** The asking user's own um (pref umcode, set by the page's setUM). */
	private String myUm;
	private String strPath;
	/** The picture shown in the preview, uploaded once it is confirmed. */
	private String picPath;
	/**
	 * Id of the newest message held. It starts empty, and each later fetch asks only for messages
	 * after it.
	 */
	private String lastId = "";
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	/**
	 * IDCHAT values already shown, so a message returned by two fetches is added only once.
	 */
	private final Set<String> ids = new HashSet<String>();
	private ChatAdapter adapter;
	private ListView chatList;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionresponsechat);
		um = getIntent().getStringExtra("um");
		strPath = getIntent().getStringExtra("strPath");
		// Empty when the preference was never stored, and an empty value then matches only an
		// empty FROMUM in the adapter.
		myUm = getSharedPreferences("config", MODE_PRIVATE).getString("umcode", "");
		initView();
		initListener();
		initData();
		load();
	}

	@Override
	public void initView() {
		super.initView();
		button_right.setVisibility(View.GONE);
		button_middle.setVisibility(View.GONE);
		newMsgIv.setVisibility(View.GONE);
		chatList = (ListView) findViewById(R.id.chat_list);
		input = (EditText) findViewById(R.id.chat_input);
	}

	@Override
	public void initListener() {
		super.initListener();
		button_left.setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_screenshot).setOnClickListener(this);
		findViewById(R.id.chat_album).setOnClickListener(this);
		chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows with a picture react to a tap. The picture id is passed as "url", and
				// the screen is told it was opened from a row.
				String picture = field(messages.get(position), "PICTURE");
				if (picture.length() > 0) {
					Intent intent = new Intent(QuestionResponseChat.this,
							QuestionResponseChatBigPic.class);
					intent.putExtra("flag", "fromItem");
					intent.putExtra("url", picture);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		setTitle(um == null ? "在线答疑" : getIntent().getStringExtra("umName"));
		// The screenshot button appears only when a path was passed and that file exists, so
		// preview(strPath) is never offered for a missing file.
		findViewById(R.id.chat_screenshot).setVisibility(
				strPath != null && new File(strPath).exists() ? View.VISIBLE : View.GONE);
		adapter = new ChatAdapter();
		chatList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The answers are read here, so the new-answer poll stops as on the picture screen.
		run = false;
	}

	private void load() {
		CompanyApi.getInstance().getqueryChatInfo(um, lastId, this,
				Constant.QUESTION_RESPONSE_CHECKLIST);
	}

	private String toUm() {
		return um == null ? "" : um;
	}

	@Override
	public void refresh(Object... param) {
		// Not BaseActivity's: its 9500 answer would show the new-answer dot hidden here.
		int action = (Integer) param[0];
		if (action != Constant.QUESTION_RESPONSE_CHECKLIST
				&& action != Constant.QUESTION_RESPONSE_ORDINARY_INSERT
				&& action != Constant.QUESTION_RESPONSE_UPLOADPIC) {
			return;
		}
		// A reply that is missing, is not a String, is not valid JSON, or has a code other than
		// "1" ends in the same network toast, with nothing changed.
		JSONObject reply = null;
		if (param.length > 1 && param[1] instanceof String) {
			try {
				reply = new JSONObject((String) param[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (reply == null || !"1".equals(reply.optString("code"))) {
			Utils.toastInfo(this, "网络不太给力，请稍后重试");
			return;
		}
		// A sent message is never added locally. The load that follows fetches it from the server
		// with its IDCHAT, so it appears once and in server order.
		if (action == Constant.QUESTION_RESPONSE_CHECKLIST) {
			addMessages(reply.optJSONArray("data"));
		} else if (action == Constant.QUESTION_RESPONSE_ORDINARY_INSERT) {
			load();
		} else {
			// The uploaded picture's id becomes the message's picture.
			CompanyApi.getInstance().setInsertChat(reply.optString("data"), toUm(), "", this,
					Constant.QUESTION_RESPONSE_ORDINARY_INSERT);
		}
	}

	private void addMessages(JSONArray data) {
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject message = data.optJSONObject(i);
			// Set.add returns false for a repeat. For example, after ids 5 and 6, a fetch
			// returning 6 and 7 adds only 7 and moves lastId to "7". A message without IDCHAT
			// counts as id "".
			if (message != null && ids.add(message.optString("IDCHAT"))) {
				messages.add(message);
				lastId = message.optString("IDCHAT");
			}
		}
		adapter.notifyDataSetChanged();
		chatList.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			// Leaving by the title button sends the same broadcast as the back key, so both exits
			// restore the screen underneath.
			finish();
			leave();
			break;
		case R.id.chat_send:
			// Blank or whitespace-only input sends nothing. The field is cleared before the
			// request, so the text is not kept if the send fails.
			String text = input.getText().toString().trim();
			if (text.length() > 0) {
				input.setText("");
				CompanyApi.getInstance().setInsertChat("", toUm(), text, this,
						Constant.QUESTION_RESPONSE_ORDINARY_INSERT);
			}
			break;
		case R.id.chat_screenshot:
			preview(strPath);
			break;
		case R.id.chat_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		}
	}

	private void preview(String path) {
		// Stored here because the preview's result carries no path; the upload in onActivityResult
		// reads this file.
		picPath = path;
		Intent intent = new Intent(this, QuestionResponseChatBigPic.class);
		intent.putExtra("strPath", path);
		startActivityForResult(intent, PREVIEW_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null
					&& data.getData() != null) {
				preview(copyPicked(data.getData()));
			} else if (requestCode == PREVIEW_IMAGE && resultCode == SEND_IMAGE) {
				// Reached when the preview returns SEND_IMAGE, which is compared with the result
				// code instead of RESULT_OK. A missing file throws FileNotFoundException into the
				// same failure toast. The upload's answer comes to refresh under
				// QUESTION_RESPONSE_UPLOADPIC.
				CompanyApi.getInstance().uploadPic(new FileInputStream(picPath), this,
						Constant.QUESTION_RESPONSE_UPLOADPIC);
			}
		} catch (IOException e) {
			Utils.toastInfo(this, "图片读取失败");
		}
	}

	/** Copies the picked image into the app's cache, where the preview reads files from. */
	private String copyPicked(Uri uri) throws IOException {
		File file = new File(getCacheDir() + "/fcs/pic", "picked.jpg");
		file.getParentFile().mkdirs();
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return file.getPath();
	}

	/** The screen underneath shows its back button again. */
	private void leave() {
		sendBroadcast(new Intent("com.pingan.fcs.guquan.QuestionResponseChat"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * optString gives "" for a missing key and the text "null" for a JSON null. Both become ""
	 * here, so callers only need to test the length.
	 */
	private static String field(JSONObject message, String key) {
		String value = message.optString(key);
		return "null".equals(value) ? "" : value;
	}

	/** DATECREATED in the epoch seconds DateConvertUtil's chat helpers take. */
	private static String seconds(JSONObject message) {
		// Divides milliseconds by 1000, e.g. "1500000000123" becomes "1500000000". An empty or
		// non-numeric value throws NumberFormatException, which getView catches.
		return String.valueOf(Long.parseLong(field(message, "DATECREATED")) / 1000);
	}

	private class ChatAdapter extends BaseAdapter {

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is set on each call, visibility included, and
			// not only when the row is inflated.
			View row = convertView != null ? convertView : getLayoutInflater().inflate(
					R.layout.questionresponsechat_item, parent, false);
			JSONObject message = messages.get(position);
			// The time shows above the first message and wherever five minutes have passed.
			TextView time = (TextView) row.findViewById(R.id.chat_time);
			try {
				String date = seconds(message);
				// Compares this message with the one before it. A DATECREATED that cannot be
				// parsed in either message hides the time.
				boolean show = position == 0
						|| !DateConvertUtil.JudgeChatTimeInFiveMinutes(
								seconds(messages.get(position - 1)), date);
				time.setText(show ? DateConvertUtil.convertTimeStamp(date) : "");
				time.setVisibility(show ? View.VISIBLE : View.GONE);
			} catch (NumberFormatException e) {
				time.setVisibility(View.GONE);
			}
			// The signed-in side's messages stand on the right.
			String from = field(message, "FROMUM");
			// For an admin, everything not sent by the answered user is the admin's own. For a
			// user, only messages whose FROMUM equals myUm, ignoring case, are.
			boolean mine = um != null ? !um.equals(from) : myUm.equalsIgnoreCase(from);
			View bubble = row.findViewById(R.id.chat_bubble);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bubble.getLayoutParams();
			lp.gravity = mine ? Gravity.RIGHT : Gravity.LEFT;
			bubble.setLayoutParams(lp);
			bubble.setBackgroundColor(mine ? 0xffb3e0f5 : 0xffffffff);
			TextView content = (TextView) row.findViewById(R.id.chat_content);
			String text = field(message, "CONTENT");
			content.setText(text);
			content.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
			ImageView pic = (ImageView) row.findViewById(R.id.chat_pic);
			String picture = field(message, "PICTURE");
			pic.setVisibility(picture.length() > 0 ? View.VISIBLE : View.GONE);
			if (picture.length() > 0) {
				Anseylodar loader = app.getAnseylodar();
				loader.setContext(QuestionResponseChat.this);
				// The picture id is appended to the image download path on the host from
				// app.getWANLITONG(). The shared loader's context is reset to this screen before
				// each load.
				loader.showimgAnsy(pic, "http://" + app.getWANLITONG()
						+ "do/common/json/ImageDownload/download/" + picture);
			}
			return row;
		}
	}
}
