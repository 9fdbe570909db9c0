/*
 * Runs the equity question flow under Robolectric against the stub server: the user's chat, its
 * picture screen, the admin's user list, and the title button of the tab fragment. Every screen
 * goes through start, which records its controller so tearDown can pause, stop and destroy it and
 * then clear the shared CApplication and Constant flags. The helpers enterModule, ask, row,
 * timeShown and send are the steps the tests compose: they enter the module, tap a question button
 * and follow the intent it started, and read or type in chat rows. Changes that depend on server
 * replies are awaited with Waits.until rather than asserted at once.
 */
package com.pingan.fcs.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.Screens;
import com.pingan.fcs.Waits;
import com.pingan.fcs.api.BaseAPI;
import com.pingan.fcs.common.Anseylodar;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.CApplication;
import com.pingan.fcs.common.Constant;
import com.pingan.fcs.guquan.CompanyListActivity;
import com.pingan.fcs.guquan.GuquanMainActivity;
import com.pingan.fcs.guquan.QuestionResponseAdmin;
import com.pingan.fcs.guquan.QuestionResponseChat;
import com.pingan.fcs.guquan.QuestionResponseChatBigPic;
import com.pingan.fcs.guquan.WelcomeActivity;
import com.pingan.fcs.view.swipelistview.QuestionSwipeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The question button of the equity screens, the chat, its picture screen and the admin's list,
 * against the stub server (ZHANGSAN asks, ADMIN answers; the seed has one unread answer for
 * ZHANGSAN and two unread questions from LISI).
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionResponseTest {
	/**
	 * Every controller that start built, in start order; tearDown walks it so no screen keeps
	 * running into the next test.
	 */
	private final List<ActivityController<?>> open = new ArrayList<>();

	@Before
	public void setUp() {
		// The stub server is reset before every test, so values an earlier test changed with set,
		// such as defaultUm, users or chats, do not carry over.
		StubServer.start().reset();
		// CApplication is one instance shared by all tests, so this flag is set here and cleared
		// again in tearDown.
		CApplication.getInstance().setInGuquan(true);
	}

	@After
	public void tearDown() {
		// Paused screens stop their 5 s polls.
		for (ActivityController<?> c : open) {
			c.pause().stop().destroy();
		}
		// These flags live on the shared application and a static field; if they were not reset,
		// the next test would start inside the module, with stock data, or already flagged as an
		// admin.
		CApplication.getInstance().setInGuquan(false);
		CApplication.getInstance().setHasStockData(false);
		Constant.strAdminFlag = null;
	}

	/**
	 * setup runs the activity through create, start and resume before it is returned, and the
	 * controller is kept for tearDown; the intent supplies whatever extras the screen reads.
	 */
	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		open.add(c);
		return c.get();
	}

	/** Enters the equity module as the home screen does; the company list reply sets the admin flag. */
	private Intent enterModule(String flag) throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		// Waits for both the admin flag, which the company list reply sets to the expected "Y" or
		// "N", and the stock data flag; checking only one could return before the other reply
		// lands.
		Waits.until(() -> flag.equals(Constant.strAdminFlag) && CApplication.getInstance().isHasStockData());
		// The intent the welcome screen started next, which the caller starts itself, as the tab
		// test does with GuquanMainActivity.
		return Screens.next(welcome);
	}

	/** Taps the question button of an equity screen and opens the screen it started. */
	private <T extends Activity> T ask(Activity from, View button, Class<T> expected) {
		button.performClick();
		// Runs the work the click posted to the main thread, so the start request is recorded
		// before it is read.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The button saves a screenshot before starting the screen and passes its path as strPath;
		// the file must already exist when the chat opens.
		assertTrue(new File(next.getStringExtra("strPath")).exists());
		return start(expected, next);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter instead of reading an attached child, so it works
		// for positions the test never laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static int timeShown(ListView list, int position) {
		// VISIBLE, INVISIBLE or GONE for the time label of that chat row.
		return row(list, position).findViewById(R.id.chat_time).getVisibility();
	}

	private static void send(QuestionResponseChat chat, String text) {
		((TextView) chat.findViewById(R.id.chat_input)).setText(text);
		// Callers then wait for the message count to grow rather than asserting at once.
		chat.findViewById(R.id.chat_send).performClick();
	}

	@Test
	public void userAsksFromAnEquityScreen() throws Exception {
		// Marks the user as non-admin directly, without going through the welcome screen.
		Constant.strAdminFlag = "N";
		CompanyListActivity list = start(CompanyListActivity.class, new Intent());
		// The dot appears once the screen's poll sees the seeded unread answer.
		Waits.until(() -> ((BaseActivity) list).newMsgIv.getVisibility() == View.VISIBLE);

		QuestionResponseChat chat = ask(list, list.button_middle, QuestionResponseChat.class);
		// While the chat is open, the screen underneath hides its back button and its new-message
		// dot.
		assertEquals(View.INVISIBLE, list.button_left.getVisibility());
		assertEquals(View.INVISIBLE, ((BaseActivity) list).newMsgIv.getVisibility());
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		// Two rows: the seeded question and its answer.
		Waits.until(() -> messages.getAdapter().getCount() == 2);
		assertEquals("集团直接持有52.38%，另经星河寿险持有6.10%。",
				((TextView) row(messages, 1).findViewById(R.id.chat_content)).getText().toString());
		// The seeded answer came ten minutes after the question: both show their time.
		assertEquals(View.VISIBLE, timeShown(messages, 1));

		// Two messages are sent back to back: the first shows its time because it follows the
		// seeded answer, and the second hides its time because it comes right after the first.
		send(chat, "还有别的股东吗？");
		Waits.until(() -> messages.getAdapter().getCount() == 3);
		send(chat, "谢谢");
		Waits.until(() -> messages.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, timeShown(messages, 2));
		assertEquals(View.GONE, timeShown(messages, 3));

		// The title's back button finishes the chat, and the list screen shows its back button
		// again once it learns the chat has closed.
		chat.button_left.performClick();
		assertTrue(chat.isFinishing());
		Waits.until(() -> list.button_left.getVisibility() == View.VISIBLE);
	}

	@Test
	public void userSendsThePreviewedScreenshotAndOpensIt() throws Exception {
		Constant.strAdminFlag = "N";
		CompanyListActivity list = start(CompanyListActivity.class, new Intent());
		QuestionResponseChat chat = ask(list, list.button_middle, QuestionResponseChat.class);
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		Waits.until(() -> messages.getAdapter().getCount() == 2);

		// The screenshot button opens a large preview rather than sending straight away.
		chat.findViewById(R.id.chat_screenshot).performClick();
		Intent preview = shadowOf(chat).getNextStartedActivity();
		QuestionResponseChatBigPic big = start(QuestionResponseChatBigPic.class, preview);
		// The preview shows the screenshot at once, without waiting for a download.
		assertNotNull(((ImageView) big.findViewById(R.id.iv_bigpic)).getDrawable());
		big.findViewById(R.id.btn_send).performClick();
		// Send finishes the preview with result code 1, which the test hands back to the chat
		// itself because the two activities were built separately.
		assertEquals(1, shadowOf(big).getResultCode());
		shadowOf(chat).receiveResult(preview, shadowOf(big).getResultCode(), null);
		Waits.until(() -> messages.getAdapter().getCount() == 3);

		// The sent picture, tapped in the conversation, opens large from the server.
		messages.performItemClick(row(messages, 2), 2, 2);
		Intent item = shadowOf(chat).getNextStartedActivity();
		// The fromItem flag marks a picture opened from a conversation row, so the screen loads it
		// by url instead of from a local file.
		assertEquals("fromItem", item.getStringExtra("flag"));
		QuestionResponseChatBigPic shown = start(QuestionResponseChatBigPic.class, item);
		// A picture opened from a row cannot be sent again, so its send button is hidden.
		assertEquals(View.GONE, shown.findViewById(R.id.btn_send).getVisibility());
		ImageView image = (ImageView) shown.findViewById(R.id.iv_bigpic);
		// The large picture is loaded from the server, so the test waits for it.
		Waits.until(() -> image.getDrawable() != null);

		// A picture from the album is copied and previewed the same way.
		chat.findViewById(R.id.chat_album).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Three bytes are registered under the picked uri, so that the chat's copy has a stream to
		// read.
		shadowOf(chat.getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// After copying, the chat opens the preview with the copy's path; a length of 3 shows the
		// whole stream was copied.
		String path = shadowOf(chat).getNextStartedActivity().getStringExtra("strPath");
		assertEquals(3, new File(path).length());
	}

	@Test
	public void theUserIsTheUmAmongTheLoginsCookies() throws Exception {
		// Screens.clean returns emptied preferences, and this stores a login cookie in which
		// um=ADMIN sits among other cookies.
		Screens.clean().edit().putString("cookie", "um=ADMIN; JSESSIONID=1").commit();
		try {
			// enterModule waits until the admin flag is "Y", so the test can only pass if the app
			// took the user ADMIN from the um cookie.
			enterModule("Y");
		} finally {
			BaseAPI.cookieStore.clear(); // the client's store outlives this test
		}
	}

	/** The width of the picture the view shows, 0 for none. */
	private static int shownWidth(ImageView view) {
		// instanceof is false for a null drawable, so an empty view gives 0.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void aChatRowReusedForAnotherPictureKeepsItWhenTheOldOneArrives() throws Exception {
		// The server's image download base; each test picture is a path under it.
		String images = "http://" + CApplication.getInstance().getWANLITONG() + "do/common/json/ImageDownload/download/";
		String fresh = "?n=" + System.nanoTime(); // no copy on disk from an earlier test
		Anseylodar loader = CApplication.getInstance().getAnseylodar();
		ImageView row = new ImageView(CApplication.getInstance()), other = new ImageView(CApplication.getInstance());
		// The first load of demo1 comes from the server, and the view is 320 wide once it is
		// shown.
		loader.showimgAnsy(row, images + "demo1" + fresh);
		Waits.until(() -> shownWidth(row) == 320);
		loader.showimgAnsy(row, images + "stock/image" + fresh); // downloading
		loader.showimgAnsy(row, images + "demo1" + fresh); // from memory
		loader.showimgAnsy(other, images + "demo1.big" + fresh); // downloaded after the row's old picture
		Waits.until(() -> shownWidth(other) == 320);
		// Waiting for other gives the stale stock/image download time to finish first; row still
		// being 320 wide shows that download did not replace the demo1 picture row now wants.
		assertEquals(320, shownWidth(row));
	}

	@Test
	public void aChatPictureTheServerLacksStillEndsTheLoading() throws Exception {
		// Opens the picture screen as a chat row would, with a url the server has no picture for.
		start(QuestionResponseChatBigPic.class, new Intent().putExtra("flag", "fromItem").putExtra("url", "gone"));
		Dialog loading = ShadowDialog.getLatestDialog(); // shown while the picture downloads
		// The dialog must be dismissed even when the download fails; otherwise this wait never
		// succeeds.
		Waits.until(() -> !loading.isShowing());
	}

	@Test
	public void adminAnswersFromTheUserList() throws Exception {
		// With defaultUm set to ADMIN, enterModule below expects the admin flag "Y".
		StubServer.start().set("defaultUm", "\"ADMIN\"");
		enterModule("Y");
		CompanyListActivity list = start(CompanyListActivity.class, new Intent());
		// The list screen's controller is kept so it can be paused and resumed later, which starts
		// its poll again.
		ActivityController<?> listScreen = open.get(open.size() - 1);
		// The dot shows because LISI's two questions are unread.
		Waits.until(() -> ((BaseActivity) list).newMsgIv.getVisibility() == View.VISIBLE);
		list.button_middle.performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(list).getNextStartedActivity();
		// Kept to check that the admin screen forwards this screenshot to the chat it opens.
		String screenshot = next.getStringExtra("strPath");
		list.displayLeftShow();
		QuestionResponseAdmin admin = start(QuestionResponseAdmin.class, next);
		// Its opening broadcast is heard by the screen underneath.
		Waits.until(() -> list.button_left.getVisibility() == View.INVISIBLE);

		QuestionSwipeListView users = (QuestionSwipeListView) admin.findViewById(R.id.question_list);
		TextView sum = (TextView) admin.findViewById(R.id.question_sum);
		// Waits until the adapter is set and both users with chats are laid out.
		Waits.until(() -> users.getAdapter() != null && users.getChildCount() == 2);
		// The sum shows the number of unread questions in brackets: 2, both from LISI.
		assertEquals("(2)", sum.getText().toString());
		View lisi = users.getChildAt(0);
		assertEquals("李四", ((TextView) lisi.findViewById(R.id.customer_umname_tv)).getText().toString());
		assertEquals("2", ((TextView) lisi.findViewById(R.id.question_count_tv)).getText().toString());
		// A user with no pending question has the count badge hidden, not just zeroed.
		assertEquals(View.GONE, users.getChildAt(1).findViewById(R.id.question_count_layout).getVisibility());

		// A left swipe shows 已解答; its tap marks LISI answered, on the server too.
		Screens.swipeLeft(users, 0);
		// The swipe scrolls the row by exactly the width of its right-hand action.
		assertEquals(users.getRightViewWidth(), lisi.getScrollX());
		lisi.findViewById(R.id.item_right).performClick();
		ShadowLooper.idleMainLooper();
		// With LISI answered, the sum drops to (0), and LISI moves to the second row because users
		// with pending questions come first.
		assertEquals("(0)", sum.getText().toString());
		assertEquals("李四", ((TextView) users.getChildAt(1).findViewById(R.id.customer_umname_tv)).getText().toString());
		// Pausing and resuming restarts the poll, so the dot reflects that the server now has
		// nothing unread.
		listScreen.pause().resume();
		Waits.until(() -> ((BaseActivity) list).newMsgIv.getVisibility() == View.INVISIBLE);

		// A row opens the chat with that user, with the screenshot the admin came with.
		users.getChildAt(0).findViewById(R.id.item_left).performClick();
		// Opening a chat finishes the admin list.
		assertTrue(admin.isFinishing());
		Intent chatIntent = shadowOf(admin).getNextStartedActivity();
		// The chat is with the user in the tapped row, and it keeps the screenshot the admin came
		// with.
		assertEquals("ZHANGSAN", chatIntent.getStringExtra("um"));
		assertEquals(screenshot, chatIntent.getStringExtra("strPath"));
		QuestionResponseChat chat = start(QuestionResponseChat.class, chatIntent);
		// The title shows the user's name, not their um.
		assertEquals("张三", chat.title_txt.getText().toString());
		// The screenshot button is offered because a strPath came along.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_screenshot).getVisibility());
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		Waits.until(() -> messages.getAdapter().getCount() == 2);
		send(chat, "另有间接持股");
		Waits.until(() -> messages.getAdapter().getCount() == 3);

		// The hardware back key must restore the list's back button just as the title button does.
		chat.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		Waits.until(() -> list.button_left.getVisibility() == View.VISIBLE);
		// ZHANGSAN now has an answer waiting.
		StubServer.start().set("defaultUm", "\"ZHANGSAN\"");
		// Restarting the poll as ZHANGSAN shows the dot again for the answer just sent.
		listScreen.pause().resume();
		Waits.until(() -> ((BaseActivity) list).newMsgIv.getVisibility() == View.VISIBLE);
	}

	@Test
	public void adminListPutsUsersWithQuestionsFirst() throws Exception {
		StubServer server = StubServer.start();
		server.set("defaultUm", "\"ADMIN\"");
		// Replaces the users the server returns; single quotes keep the literal readable and are
		// turned into JSON's double quotes.
		server.set("users", "[{'um':'ADMIN','name':'管理员','admin':'Y'},{'um':'ZHANGSAN','name':'张三'},{'um':'WANGWU','name':'王五'},{'um':'LISI','name':'李四'}]"
				.replace('\'', '"'));
		// Template for one chat to ADMIN: sender, id, creation time and read flag.
		String chat = "{'FROMUM':'%s','TOUM':'ADMIN','CONTENT':'?','PICTURE':'','IDCHAT':'%d','DATECREATED':%d,'READ':'%s'}";
		// newest first from the server: 张三 and 王五 (nothing pending), then 李四 (one question)
		server.set("chats", ("[" + String.format(chat, "ZHANGSAN", 1, 3000, "Y") + "," + String.format(chat, "WANGWU", 2, 2000, "Y")
				+ "," + String.format(chat, "LISI", 3, 1000, "N") + "]").replace('\'', '"'));
		QuestionResponseAdmin admin = start(QuestionResponseAdmin.class, new Intent());
		QuestionSwipeListView users = (QuestionSwipeListView) admin.findViewById(R.id.question_list);
		Waits.until(() -> users.getAdapter() != null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			names.add(((TextView) row(users, i).findViewById(R.id.customer_umname_tv)).getText().toString());
		}
		// LISI comes first although the chat is the oldest, because a question is pending; the
		// users with nothing pending keep the server's newest-first order.
		assertEquals(java.util.Arrays.asList("李四", "张三", "王五"), names);
	}

	@Test
	public void tabFragmentAsksAndPollsAsTheScreensDo() throws Exception {
		// Enters as a non-admin and starts the tab screen with the intent the welcome screen
		// started.
		GuquanMainActivity main = start(GuquanMainActivity.class, enterModule("N"));
		View title = main.findViewById(R.id.title_bar);
		// The back button and new-message dot of the tab fragment's own title bar.
		View back = title.findViewById(R.id.title_Left), dot = title.findViewById(R.id.title_newmsg);
		Waits.until(() -> dot.getVisibility() == View.VISIBLE);

		// title_wenti is the question button in this title bar.
		QuestionResponseChat chat = ask(main, title.findViewById(R.id.title_wenti), QuestionResponseChat.class);
		// The fragment hides its back button and dot while the chat is open, as the screens do.
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertEquals(View.INVISIBLE, dot.getVisibility());
		chat.button_left.performClick();
		Waits.until(() -> back.getVisibility() == View.VISIBLE);
	}
}
