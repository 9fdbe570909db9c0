/*
 * Runs the splash screen and the first data load. onCreate clears stored companies when online,
 * requests the company list and the news, then a Handler plays a scale animation and later opens
 * GuquanMainActivity. The company-list reply comes back through refresh and is parsed on an
 * AsyncTask thread into the static maps in CompanyMountData and into the database. Tapping the
 * image skips the wait by disabling the queued transition and opening the main screen directly.
 */
package com.pingan.fcs.guquan;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pingan.fcs.R;
import com.pingan.fcs.api.CompanyApi;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.common.Constant;
import com.pingan.fcs.common.DataUtil;
import com.pingan.fcs.common.Netb;
import com.pingan.fcs.common.Utils;
import com.pingan.fcs.entity.CityModel;
import com.pingan.fcs.guquan.entity.CompanyEntity;
import com.pingan.fcs.guquan.entity.Subsidiary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: WelcomeActivity
 * @Description: 欢迎界面Activity
 * 
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = WelcomeActivity.class.getSimpleName();
	/**
	 * Request code passed to getCompanyList; refresh matches the reply against it.
	 */
	private static final int GET_CAMPANY_LIST = 100;
	private Context context;

	/** 欢迎页显示时间. */
	private static final long SPLASH_DELAY_MILLIS = 3500;

	/** 消息渐变消失的常量. */
	private static final int FADE_OUT = 1;

	/** 显示欢迎页动画的常量. */
	private static final int SHOW_ANIM = 2;

	/**
	 * Cleared by a tap on the image, so the delayed FADE_OUT message then does nothing and the
	 * main screen is not opened a second time.
	 */
	boolean bIntent = true;

	/** 自定义Handler对象，可以用来更新UI. */
	private Handler mHandler = new Handler() {
		// SHOW_ANIM starts the animation and queues FADE_OUT 3500 ms later; since SHOW_ANIM is
		// sent 500 ms after onCreate, the main screen opens about 4000 ms in.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// 进入首页.
			case FADE_OUT:
				if (bIntent)
					fadeOut();
				break;

			// 显示动画
			case SHOW_ANIM:
				Animation animation = AnimationUtils.loadAnimation(
						WelcomeActivity.this, R.anim.welcome_scale);
				// Keeps the image at the animation's final scale instead of snapping back when it
				// ends.
				animation.setFillAfter(true);
				mImageView.startAnimation(animation);
				mHandler.sendEmptyMessageDelayed(FADE_OUT, SPLASH_DELAY_MILLIS);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 来显示欢迎页的ImageView对象. */
	private ImageView mImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// Stored company records are deleted only when a connection is present, so offline the
		// saved list remains; the list request below is sent either way.
		if (!Netb.isConn(this)) {
			Utils.toastInfo(this, "网络状况不佳，请检查网络");
		} else {
			// 删除公司信息列表
			DataUtil.deleteCompanyList(context);
		}
		CompanyApi.getInstance().getCompanyList(this, GET_CAMPANY_LIST);

		// The news reply is delivered to the ZiXunFragment instance, not to this activity.
		CompanyApi.getInstance().getNews(ZiXunFragment.getZiXunFragment(), ZiXunFragment.GETNEWS);

		setContentView(R.layout.welcome_act);
		mImageView = (ImageView) findViewById(R.id.point_thr);
		mImageView.setOnClickListener(this);

		mHandler.sendEmptyMessageDelayed(SHOW_ANIM, 500);
	}

	/**
	 * Receives API replies: param[0] is the request code and param[1] the response body. Only a
	 * company-list reply whose body is a String is handled, by parsing it on a background thread;
	 * other codes and bodies are ignored.
	 */
	public void refresh(Object... param) {
		super.refresh(param);
		int action = (Integer) param[0];
		switch (action) {
		case GET_CAMPANY_LIST:
			if (param.length > 1 && param[1] instanceof String) {
				if (param[1] == null) {
					return;
				}
				String data = (String) param[1];
				new DownLoadTask().execute(data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left by back during the splash: the queued animation and fade-out no longer open the
		// main screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public String getLocalClassName() {

		// Returns a fixed label in place of the name the platform derives from the class.
		return "股权欢迎页";
	}

	/**
	 * Opens GuquanMainActivity and finishes; the transition set after finish makes this screen
	 * fade out while the next fades in.
	 */
	private void fadeOut() {
		Intent goToIndex = new Intent(this, GuquanMainActivity.class);
		startActivity(goToIndex);
		finish();

		// 当前Activity淡出退出.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	private String fileName = "res";
	private JSONObject dataObject;

	/**
	 * Parses the response off the UI thread; onPostExecute then runs on the UI thread and drops
	 * the parsed JSON.
	 */
	class DownLoadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... args) {
			if (args != null && args.length > 0 && args[0] instanceof String) {
				getData(args[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dataObject = null;
			System.gc();
		}
	}

	/**
	 * Fills CompanyMountData and the database only when "code" is "1"; any other code leaves
	 * everything unchanged. A JSONException from a malformed entry ends parsing, and whatever was
	 * stored before it remains.
	 */
	private void getData(String data) {
		try {
			dataObject = new JSONObject(data);
			String strCode = dataObject.optString("code");
			if ("1".equalsIgnoreCase(strCode)) {
				// The main company map is emptied before refilling, so afterwards it holds only
				// the companies from this response.
				CompanyMountData.hmGroup.clear();
				JSONObject dataObj = dataObject.optJSONObject("data");
				if (dataObj != null) {
					// An absent adminFlag becomes an empty string, since optString returns "" for
					// missing keys.
					Constant.strAdminFlag = dataObj.optString("adminFlag");
					// 城市列表数据
					JSONArray cityArray = dataObj.optJSONArray("cityList");
					if (cityArray != null && cityArray.length() > 0) {
						for (int i = 0; i < cityArray.length(); i++) {
							// Each city entry splits on "%" into four fields: name, spelling, short
							// name and sort key. For example, "a%b%c%d". An entry with fewer, or
							// with no sort key, is skipped.
							String[] citydatas = cityArray.getString(i).split(
									"%");
							if (citydatas.length < 4) {
								continue;
							}
							CityModel cityModel = new CityModel();
							cityModel.setCityName(citydatas[0]);
							cityModel.setCitySpelling(citydatas[1]);
							cityModel.setCityShortName(citydatas[2]);
							cityModel.setNameSort(citydatas[3]);
							DataUtil.handleAreaListData(this, cityModel);
						}
					}
					// 公司数据
					JSONArray jsonArray = dataObj.optJSONArray("companyList");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							CompanyEntity ce = new CompanyEntity();
							JSONObject item = jsonArray.getJSONObject(i);
							String indexCompany = item.optString("indexCompany");
							// Entries with no index, or whose index reads "null", are skipped
							// because the index is their key in hmGroup.
							if(indexCompany.equals("null")||TextUtils.isEmpty(indexCompany)){	//如果为空，就跳过
								continue;
							}
							ce.setIndexCompany(indexCompany);
							ce.setCharacterDesc(item
									.optString("characterDesc"));
							ce.setCompanyCode(item.optString("companyCode"));
							ce.setCompanyDesc(item.optString("companyDesc"));
							ce.setCompanyShortDesc(item
									.optString("companyShortDesc"));
							ce.setRegisterAddressDesc(item
									.optString("registerAddressDesc"));
							ce.setSortDesc(item.optString("sortDesc"));
							ce.setDateInvest(item
									.optString("dateInvest"));
							ce.setCorporateRepresentative(item
									.optString("corporateRepresentative"));
							ce.setApproverUm(item
									.optString("approverUm"));
							ce.setSeclevel(item
									.optString("seclevel"));
							ce.setSeclevelDesc(item
									.optString("seclevelDesc"));
							ce.setMaglevel(item
									.optString("maglevel"));
							ce.setMaglevelDesc(item
									.optString("maglevelDesc"));
							ce.setInvestLeaveAmount(item
									.optString("investLeaveAmount"));
							ce.setDateInvest(item
									.optString("dateInvest"));
							ce.setDateDispose(item
									.optString("dateDispose"));
							ce.setRegisterAddressId(item
									.optString("registerAddressId"));
							ce.setRegisteredCapital(item
									.optString("registeredCapital"));
							ce.setCapitalStock(item
									.optString("capitalStock"));
							ce.setBusinessArea(item.optString("businessArea"));
							ce.setCorporateRepresentative(item
									.optString("corporateRepresentative"));
							// Carriage returns in the description become "|" characters.
							String temp = item.optString("description").replace(
									"\r", "|");
							ce.setDescription(temp);
							ce.setCrrency(item.optString("crrency"));
							ce.setProposerUm(item
									.optString("proposerUm"));
							ce.setIsAttention(item
									.optString("isAttention"));
							ce.setDateAttention(item.optString("dateAttention"));
							ce.setSort(item.optString("sort"));
							ce.setCharacter(item.optString("character"));
							JSONArray parentArray = item
									.optJSONArray("parentList");
							List<String> parentList = new ArrayList<String>();
							// Parents are stored as their string forms; a missing array leaves an
							// empty list, not null.
							if (parentArray != null && parentArray.length() > 0) {
								for (int k = 0; k < parentArray.length(); k++) {
									parentList.add(parentArray.get(k)
											.toString());
								}
							}
							ce.setParentList(parentList);
							List<Subsidiary> listSubsidiary = new ArrayList<Subsidiary>();
							JSONArray subsidiaryArray = item
									.optJSONArray("subsidiaryList");
							if (subsidiaryArray != null
									&& subsidiaryArray.length() > 0) {
								for (int l = 0; l < subsidiaryArray.length(); l++) {
									Subsidiary sub = new Subsidiary();
									JSONObject subItem = subsidiaryArray
											.getJSONObject(l);
									sub.setCharacter(subItem
											.optString("CHARACTER"));
									sub.setIndexCompany(subItem
											.optString("INDEXCOMPANY"));
									sub.setOwnstckproportion(subItem
											.optString("OWNSTCKPROPORTION"));
									listSubsidiary.add(sub);
								}
							}
							ce.setSubsidiaryList(listSubsidiary);
							// Each company is saved to the database and mapped by its index; a
							// repeated index replaces the earlier entry in the map.
							DataUtil.saveCompanyToDataBase(this, ce);
							CompanyMountData.hmGroup.put(
									ce.getIndexCompany(), ce);
						}
						// Set whenever the list is non-empty, even if every entry in it was
						// skipped.
						app.setHasStockData(true);
					}
					//#################dormantpartnerList#####################
					jsonArray = dataObj.optJSONArray("dormantpartnerList");
					// These entries carry only the index, names and subsidiaries and are not saved
					// to the database. They go into hmGroup_W, which is not emptied first, so keys
					// from earlier loads stay unless they are overwritten.
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							CompanyEntity ce = new CompanyEntity();
							JSONObject item = jsonArray.getJSONObject(i);
							String indexCompany = item.optString("indexCompany");
							if(indexCompany.equals("null")||TextUtils.isEmpty(indexCompany)){
								continue;
							}
							
							ce.setIndexCompany(indexCompany);
							ce.setCompanyDesc(item.optString("companyDesc"));
							ce.setCompanyShortDesc(item.optString("companyShortDesc"));
							
							List<Subsidiary> listSubsidiary = new ArrayList<Subsidiary>();
							JSONArray subsidiaryArray = item
									.optJSONArray("subsidiaryList");
							if (subsidiaryArray != null
									&& subsidiaryArray.length() > 0) {
								for (int l = 0; l < subsidiaryArray.length(); l++) {
									Subsidiary sub = new Subsidiary();
									JSONObject subItem = subsidiaryArray
											.getJSONObject(l);
									sub.setCharacter(subItem
											.optString("CHARACTER"));
									sub.setIndexCompany(subItem
											.optString("INDEXCOMPANY"));
									sub.setOwnstckproportion(subItem
											.optString("OWNSTCKPROPORTION"));
									listSubsidiary.add(sub);
								}
							}
							ce.setSubsidiaryList(listSubsidiary);
							CompanyMountData.hmGroup_W.put(
									ce.getIndexCompany(), ce);
						}
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Skips the splash: clearing bIntent stops the queued FADE_OUT, and fadeOut then opens the
	 * main screen at once.
	 */
	@Override
	public void onClick(View v) {
		bIntent = false;
		finish();
		// 当前Activity淡出退出.
		fadeOut();
	}
}
