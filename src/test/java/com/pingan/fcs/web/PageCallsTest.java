/*
 * Covers the bridge calls a page makes for its header, user data, gesture, tips, avatar, device
 * binding and SMS, plus two flows driven by activity results. Answers go back to the page as a
 * loaded javascript:adapter.callback URL, so most checks read lastUrl and parse the arguments out
 * of it. setUp clears the preferences and opens mine.html. The SMS test opens its own register
 * page, and the last test has StubServer answer an upload with session expired.
 */
package com.pingan.fcs.web;

import static com.pingan.fcs.Screens.lastUrl;
import static com.pingan.fcs.Screens.open;
import static com.pingan.fcs.web.WebPages.fromPage;
import static com.pingan.fcs.web.WebPages.openPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pingan.fcs.LoadHtmlActivity;
import com.pingan.fcs.R;
import com.pingan.fcs.Screens;
import com.pingan.fcs.Waits;
import com.pingan.fcs.common.FileUtils;
import com.pingan.fcs.photo.PhotoAlbumActivity;

/** The page's header and account calls on NATIVE, the SMS code it asks for, an album avatar the gallery has no file for, and an upload answered "session expired". */
@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
	private SharedPreferences prefs;
	/**
	 * Opened fresh in setUp; most tests call its bridge and then read its last loaded URL.
	 */
	private LoadHtmlActivity page;

	@Before
	public void setUp() {
		prefs = WebPages.clean();
		page = openPage("mine.html", "我的");
	}

	@Test
	public void headerShowStylesTheTitleButtonsWhoseTapsCallThePageBack_headerHideHidesTheBar() throws Exception {
		// The left button gets the text 返回 and the callback goBack. The right one is shown in
		// style "2" with an icon name, so its text stays empty, and gets the callback share.
		fromPage(page, n -> n.headerShow("我的", "1", "返回", "goBack", "2", "neiye_dback", "share"));
		Button left = (Button) page.findViewById(R.id.title_Left);
		Button right = (Button) page.findViewById(R.id.title_right);
		assertEquals("返回", left.getText().toString());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("", right.getText().toString()); // shown as the icon
		left.performClick();
		// A tap answers the page through adapter.callback with the name given for that button.
		assertEquals("javascript:adapter.callback('goBack')", lastUrl(page));
		right.performClick();
		assertEquals("javascript:adapter.callback('share')", lastUrl(page));

		fromPage(page, n -> n.headerShow("我的", "1", "关闭", "close", "0", "", ""));
		// Right style "0" hides the button with INVISIBLE, which keeps its place in the bar.
		assertEquals(View.INVISIBLE, right.getVisibility());

		fromPage(page, n -> n.headerHide()); // from the page's thread, as a page calls it
		assertEquals(View.GONE, page.findViewById(R.id.top_inside_rl).getVisibility());
	}

	@Test
	public void userGestureAndVersionCalls() throws Exception {
		// Old values are seeded so the user calls can be seen to drop the cookie and reset
		// showGuquan.
		prefs.edit().putString("cookie", "um=OLD").putBoolean("showGuquan", true).commit();
		fromPage(page, n -> n.setUser("7", "张三"));
		fromPage(page, n -> n.setUM("ZHANGSAN"));
		assertEquals("7", prefs.getString("uid", null));
		assertEquals("张三", prefs.getString("username", null));
		assertEquals("ZHANGSAN", prefs.getString("umcode", null));
		// Together the two calls store uid, username and umcode, remove the cookie and set the
		// equity flag to false.
		assertNull(prefs.getString("cookie", null));
		assertFalse(prefs.getBoolean("showGuquan", true));

		// getGesture answers '0' without a stored gesture and '1' with one, as the callback's
		// second argument.
		fromPage(page, n -> n.getGesture("hasGesture"));
		assertEquals("javascript:adapter.callback('hasGesture','0')", lastUrl(page));
		prefs.edit().putString("GUE_PWD", "0482").commit();
		fromPage(page, n -> n.getGesture("hasGesture"));
		assertEquals("javascript:adapter.callback('hasGesture','1')", lastUrl(page));
		fromPage(page, n -> n.gestureClose("closed"));
		assertEquals("javascript:adapter.callback('closed')", lastUrl(page));
		// gestureClose removes the key rather than emptying it, since this read defaults to null.
		assertNull(prefs.getString("GUE_PWD", null));

		prefs.edit().putString("GUE_PWD", "0482").putString("cookie", "um=ZHANGSAN").commit();
		// clearUser removes all five account keys, the gesture included.
		fromPage(page, n -> n.clearUser("7"));
		for (String key : new String[] { "uid", "username", "cookie", "umcode", "GUE_PWD" }) {
			assertNull(key, prefs.getString(key, null));
		}

		fromPage(page, n -> n.getVersion("version"));
		assertEquals("javascript:adapter.callback('version','1.0.0')", lastUrl(page));
	}

	@Test
	public void tipsToastAndLoadingShowsUntilThePageFinishes() throws Exception {
		fromPage(page, n -> n.tip("0", "", "请先登录"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		fromPage(page, n -> n.tip("1", "提交成功", "审批后通知您"));
		ViewGroup tip = (ViewGroup) ShadowToast.getLatestToast().getView(); // icon, text, description
		assertEquals("审批后通知您", ((TextView) tip.getChildAt(2)).getText().toString());

		fromPage(page, n -> n.loadingBegin());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		fromPage(page, n -> n.loadingFinish());
		assertFalse(loading.isShowing());
	}

	@Test
	public void headFileIsTheAvatarInBase64_elseTheDefaultPicture() throws Exception {
		prefs.edit().putString("umcode", "ZHANGSAN").commit();
		File avatar = new File(FileUtils.getLocalAvatarCompletePath(page));
		// Deleting any avatar first makes the default picture the answer.
		avatar.delete();
		fromPage(page, n -> n.getHeadFile("head"));
		String url = lastUrl(page);
		// The data URL is labelled image/jpeg even when it carries the default picture.
		String prefix = "javascript:adapter.callback('head','data:image/jpeg;base64,";
		assertTrue(url, url.startsWith(prefix));
		// length - 2 drops the closing "')", leaving only the Base64 text.
		byte[] shown = Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT);
		assertEquals("PNG", new String(shown, 1, 3, "US-ASCII")); // the asset defaultico.png, as a PNG

		// Any bytes will do: the file must come back byte for byte, not re-encoded.
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 });
		}
		fromPage(page, n -> n.getHeadFile("head"));
		url = lastUrl(page);
		assertArrayEquals(Files.readAllBytes(avatar.toPath()),
				Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT));
	}

	@Test
	public void bindingAnswersTheDeviceOrItsKeyCode_writeMsgOpensTheSmsComposer() throws Exception {
		// A fixed ANDROID_ID makes both the device id and the key code predictable.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// With empty second and third-to-last arguments, goBinding answers the model and the raw
		// device id.
		fromPage(page, n -> n.goBinding("", "", "bound"));
		JSONObject device = answer(lastUrl(page), "bound");
		assertEquals(Build.MODEL, device.getString("deviceName"));
		assertEquals("a1b2c3", device.getString("deviceId"));

		fromPage(page, n -> n.goBinding("SYS01", "8848", "bound"));
		JSONObject key = answer(lastUrl(page), "bound");
		assertEquals(Build.MODEL, key.getString("deviceName"));
		// With both given, the key is the hex SHA-256 of the hex SHA-256 of device id plus
		// "SYS01", then "%" and the code, so the inner hash here is over "a1b2c3SYS01". The raw id
		// is left out.
		assertEquals(sha256(sha256("a1b2c3SYS01") + "%8848"), key.getString("keyCode"));
		assertFalse(key.has("deviceId"));

		fromPage(page, n -> n.writeMsg("邀请码 1234"));
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// No recipient is set; the text travels in sms_body.
		assertEquals("smsto:", sms.getData().toString());
		assertEquals("邀请码 1234", sms.getStringExtra("sms_body"));
	}

	/**
	 * Takes the JSON argument out of a two-argument callback URL, failing the test when the URL is
	 * not of that shape.
	 */
	private static JSONObject answer(String url, String callback) throws Exception {
		String prefix = "javascript:adapter.callback('" + callback + "','";
		assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
		return new JSONObject(url.substring(prefix.length(), url.length() - 2));
	}

	/**
	 * Lowercase hex of SHA-256 over the UTF-8 bytes, each byte widened to 0..255 and printed as
	 * two digits, so 0x0a gives 0a.
	 */
	private static String sha256(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	@Test
	public void afterReadMsgTheCodeOfTheCompanysSmsIsGivenToThePage() throws Exception {
		LoadHtmlActivity register = open(LoadHtmlActivity.class, new Intent().putExtra("fromGuide", true));
		// The register page's address before any SMS, to show the ignored messages load nothing.
		String page = lastUrl(register);
		fromPage(register, n -> n.readMsg("fillCode"));
		// A code signed by another company is ignored, as is a company message without a code;
		// only the third message has both a code and the company tag.
		receiveSms("您的验证码654321，请勿告诉他人【其他公司】");
		receiveSms("您好，欢迎注册【中国平安】");
		assertEquals(page, lastUrl(register));
		receiveSms("您的验证码123456，5分钟内有效【中国平安】");
		assertEquals("javascript:adapter.callback('fillCode','123456')", lastUrl(register));
	}

	@Test
	public void albumAvatarTheGalleryHasNoFileForIsNotFound() throws Exception {
		prefs.edit().putString("uid", "7").commit();
		page.getFromAlbum(1, "head");
		IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/media/99"); // the gallery has no such picture
		// The picked URI resolves to no file, so the screen shows a toast and stops before
		// cropping.
		shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivityForResult()); // no crop screen
	}

	@Test
	public void uploadAnsweredSessionExpiredClearsTheUserAndOpensTheLoginPage() throws Exception {
		// The stub answers the upload with session expired.
		StubServer.start().set("sessionExpired", "true");
		prefs.edit().putString("uid", "7").putString("username", "张三").putString("umcode", "ZHANGSAN")
				.putString("cookie", "um=ZHANGSAN").putString("GUE_PWD", "0482").commit();
		Screens.nativeOf(page).setPhoto("uploaded"); // on the main thread: the pop-up belongs to the thread that shows it
		// The latest pop-up is the photo source picker; its album button starts PhotoAlbumActivity
		// for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		ShadowLooper.idleMainLooper();
		IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// A real 60 by 40 JPEG in the cache dir gives the upload a readable file.
		File picture = new File(page.getCacheDir(), "bill.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The album answers with the file path under photoArr, which starts the upload.
		shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("photoArr", picture.getPath()));
		// The upload's answer is handled off the test's flow, so this waits until uid has been
		// cleared.
		Waits.until(() -> prefs.getString("uid", null) == null);
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoadHtmlActivity.class.getName(), login.getComponent().getClassName());
		// A bare intent, the login page, as toLogin starts it.
		assertNull(login.getExtras());
		for (String key : new String[] { "uid", "username", "cookie", "GUE_PWD" }) {
			assertNull(key, prefs.getString(key, null));
		}
		assertEquals("登录超时，请重新登录", ShadowToast.getTextOfLatestToast());
		// The page's callback named uploaded is never loaded once the session has expired.
		assertFalse(lastUrl(page).contains("uploaded"));
	}

	/** Delivers an incoming SMS as the phone does: an SMS_RECEIVED broadcast with its GSM PDU. */
	private static void receiveSms(String body) throws Exception {
		// The 3gpp format tells the receiver to parse the PDU as GSM.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu(body) }).putExtra("format", "3gpp"));
		ShadowLooper.idleMainLooper();
	}

	/** An SMS-DELIVER PDU: no SMSC, sender 5556, UCS-2 text. */
	private static byte[] pdu(String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// Fixed header bytes up to the user data length; only the text written below changes
		// between messages.
		pdu.write(new byte[] { 0x00, 0x04, 0x04, (byte) 0x81, 0x55, 0x65, 0x00, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 });
		byte[] text = body.getBytes("UTF-16BE");
		// The length byte counts the octets of the UCS-2 text, two per character, so "您好" gives 4;
		// write keeps only the low eight bits.
		pdu.write(text.length);
		pdu.write(text);
		return pdu.toByteArray();
	}
}
