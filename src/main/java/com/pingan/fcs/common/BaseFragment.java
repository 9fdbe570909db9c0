/*
 * Gives the equity module's fragments a shared title bar. initView finds the title views and, in
 * the equity module, registers a receiver on the host activity that toggles the back button;
 * onDestroyView unregisters it. While the fragment is resumed, a background thread polls the
 * answer flag every 5 s with this fragment as listener, and refresh turns the reply into the
 * new-message dot on the UI thread. The question button screenshots the window and opens the admin
 * or chat screen chosen by Constant.strAdminFlag. initView must run before initListener and before
 * any reply arrives, since both read the views it sets.
 */
package com.pingan.fcs.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.api.CompanyApi;
import com.pingan.fcs.guquan.QuestionResponseAdmin;
import com.pingan.fcs.guquan.QuestionResponseChat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the equity module's fragments: the title bar of the fragment's view, and its question
 * button (title_wenti), which opens the questions screens with a screenshot as BaseActivity's does.
 */
public class BaseFragment extends Fragment implements FragmentCallback {

	/**
	 * Each stays null when the layout lacks its id, which is why every use below checks for null.
	 */
	public Button button_left, button_right, button_middle;
	public TextView title_txt;
	public ImageView newMsgIv;

	/** The hosting activity, or the application while detached (as a bare request listener). */
	@Override
	public Context getContext() {
		Context context = super.getContext();
		return context != null ? context : CApplication.getInstance();
	}

	@Override
	public void initView(View view) {
		button_left = (Button) view.findViewById(R.id.title_Left);
		button_right = (Button) view.findViewById(R.id.title_right);
		button_middle = (Button) view.findViewById(R.id.title_wenti);
		title_txt = (TextView) view.findViewById(R.id.tvTitle);
		newMsgIv = (ImageView) view.findViewById(R.id.title_newmsg);
		// In the equity module the questions screens' broadcasts hide and show the back button, as
		// BaseActivity's receiver does.
		if (registeredWith == null && getActivity() != null && CApplication.getInstance().isInGuquan()) {
			IntentFilter filter = new IntentFilter();
			for (String screen : new String[] { "QuestionResponseChat", "QuestionResponseAdmin" }) {
				filter.addAction("com.pingan.fcs.guquan." + screen);
				filter.addAction("com.pingan.fcs.guquan." + screen + ".gone");
			}
			// Remembering the activity makes the unregister use the same context, and a non-null
			// value stops a second initView from registering twice.
			registeredWith = getActivity();
			registeredWith.registerReceiver(receiver, filter);
		}
	}

	private Context registeredWith;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (button_left != null) {
				// INVISIBLE keeps the button's space in the bar, so the title does not shift while
				// it is hidden.
				button_left.setVisibility(intent.getAction().endsWith(".gone") ? View.INVISIBLE : View.VISIBLE);
			}
		}
	};

	@Override
	public void onDestroyView() {
		if (registeredWith != null) {
			registeredWith.unregisterReceiver(receiver);
			// Cleared so a later initView on a new view registers again.
			registeredWith = null;
		}
		super.onDestroyView();
	}

	@Override
	public void initListener() {
		if (button_middle != null) {
			button_middle.setOnClickListener(onGoToQuestionResponse);
		}
	}

	/**
	 * Replies of requests made with this fragment as listener; subclasses read their own codes.
	 * 9500 is the answer flag polled below: {"data":"Y"} shows the new-message dot title_newmsg.
	 */
	@Override
	public void refresh(Object... params) {
		// params[0] is compared as a boxed Integer; the getActivity check drops replies that
		// arrive after the fragment is detached.
		if (params.length > 1 && Integer.valueOf(Constant.QUESTION_RESPONSE_HASCOUNT).equals(params[0]) && params[1] instanceof String
				&& getActivity() != null) {
			String flag;
			try {
				// A reply that is not JSON, or has no data, gives "" and so hides the dot.
				flag = new JSONObject((String) params[1]).optString("data");
			} catch (JSONException e) {
				flag = "";
			}
			final boolean show = "Y".equals(flag);
			// Replies can arrive on a worker thread, so the view is changed on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (newMsgIv != null) {
						newMsgIv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
					}
				}
			});
		}
	}

	/** While resumed in the equity module, asks every 5 s whether an answer waits (as BaseActivity). */
	private volatile boolean polling;
	private volatile Thread pollThread; // the current poll: one a later onResume replaced ends
	private Runnable poller = new Runnable() {
		@Override
		public void run() {
			try {
				// After onPause the loop still ends only at its next check, so one more request
				// can go out up to 5 s later.
				while (polling && pollThread == Thread.currentThread()) {
					// Outside the equity module the thread keeps sleeping and sends nothing.
					if (CApplication.getInstance().isInGuquan()) {
						CompanyApi.getInstance().getHasCount(Constant.strAdminFlag, BaseFragment.this, Constant.QUESTION_RESPONSE_HASCOUNT);
					}
					Thread.sleep(5000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		polling = true;
		// Each resume starts a fresh thread; the previous one sees pollThread changed and exits
		// after its current sleep.
		pollThread = new Thread(poller);
		pollThread.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		polling = false;
	}

	/** Saves the screen, fitted to 480x800 at JPEG quality 60, to cacheDir/fcs/pic/shortscreen.jpg. */
	private String takeScreenShot() throws Exception {
		// The drawing cache of the decor view captures the whole window, title bar included.
		View decor = getActivity().getWindow().getDecorView();
		decor.setDrawingCacheEnabled(true);
		decor.buildDrawingCache();
		String dir = getActivity().getCacheDir() + "/fcs/pic";
		FileUtils.writeFile(decor.getDrawingCache(), dir, "shortscreen.jpg");
		// The cache is released only after the bitmap has been written to the file.
		decor.destroyDrawingCache();
		decor.setDrawingCacheEnabled(false);
		String path = dir + "/shortscreen.jpg";
		// The full-size JPEG is read back downsampled and recompressed over the same path, so only
		// the small file remains.
		PicUtill.compressImageBySize(PicUtill.getSmallBitmap(path, 480, 800), 60, path);
		return path;
	}

	/**
	 * "Y" (an administrator) opens QuestionResponseAdmin, "N" QuestionResponseChat; the back button
	 * hides until they close.
	 */
	private View.OnClickListener onGoToQuestionResponse = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String flag = Constant.strAdminFlag;
			// Any other value (for example a flag not yet loaded) makes the click do nothing.
			if (!"Y".equals(flag) && !"N".equals(flag)) {
				return;
			}
			if (button_left != null) {
				button_left.setVisibility(View.INVISIBLE);
			}
			// Only a chat user's dot is cleared on opening; an administrator's dot stays.
			if ("N".equals(flag) && newMsgIv != null) {
				newMsgIv.setVisibility(View.INVISIBLE);
			}
			try {
				Intent intent = new Intent(getActivity(),
						"Y".equals(flag) ? QuestionResponseAdmin.class : QuestionResponseChat.class);
				// If the screenshot throws, startActivity is never reached and the screen does not
				// open.
				intent.putExtra("strPath", takeScreenShot());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
