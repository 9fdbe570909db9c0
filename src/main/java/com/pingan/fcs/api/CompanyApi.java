/*
 * Wraps server endpoints for company lists, follows, news, finance data, chat and image upload as
 * thin calls into the inherited request(). Each call passes a relative path, optional
 * RequestParams, the "POST" method, a boolean flag, and the calling activity or fragment with its
 * request code. Identifiers are appended either as a path segment or in a query string. Only the
 * chat content in setInsertChat is URL-encoded. One shared instance is reached through
 * getInstance().
 */
package com.pingan.fcs.api;

import com.loopj.android.http.RequestParams;
import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.common.BaseFragment;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 公司列表、关注列表、新闻列表API封装类
 */
public class CompanyApi extends BaseAPI {

	/**
	 * Created by the first getInstance() call and reused for every later call.
	 */
	private static CompanyApi mInstance = null;

	public static CompanyApi getInstance() {
		if (mInstance == null) {
			mInstance = new CompanyApi();
		}
		return mInstance;
	}

	/**
	 * 公司列表
	 * 
	 * @param act
	 * @param requsetCode
	 */
	public void getCompanyList(BaseActivity act, int requsetCode) {
		request("do/stock/queryCompany/getCompanyList", null, "POST", false,
				act, requsetCode);
	}

	/**
	 * 关注列表
	 * 
	 * @param fra
	 * @param requsetCode
	 */
	public void getFollowList(BaseFragment fra, int requsetCode) {
		request("do/stock/queryCompany/getFollowList", null, "POST", false,
				fra, requsetCode);
	}

	/**
	 * 关注
	 * 
	 * @param indexCompany
	 * @param fra
	 * @param requsetCode
	 */
	public void addFollow(String indexCompany, BaseFragment fra, int requsetCode) {
		// indexCompany becomes the last path segment, so "600000" yields
		// do/stock/queryCompany/addFollow/600000; follow, update, cancel and markNewRead all build
		// their paths this way.
		request("do/stock/queryCompany/addFollow/" + indexCompany, null,
				"POST", false, fra, requsetCode);
	}

	/**
	 * 关注更新
	 * 
	 * @param indexCompany
	 * @param fra
	 * @param requsetCode
	 */
	public void updateFollow(String indexCompany, BaseFragment fra,
			int requsetCode) {
		request("do/stock/queryCompany/updateFollow/" + indexCompany, null,
				"POST", false, fra, requsetCode);
	}

	/**
	 * 取消关注
	 * 
	 * @param indexCompany
	 * @param fra
	 * @param requsetCode
	 */
	public void cancelFollow(String indexCompany, BaseFragment fra,
			int requsetCode) {
		request("do/stock/queryCompany/cancelFollow/" + indexCompany, null,
				"POST", false, fra, requsetCode);
	}

	/**
	 * 点击之后，将新闻标记为已读
	 * 
	 * @param id
	 * @param fra
	 * @param requsetCode
	 */
	public void markNewRead(String id, BaseFragment fra, int requsetCode) {
		request("do/stock/queryCompany/markNewRead/" + id, null, "POST", false,
				fra, requsetCode);
	}

	/**
	 * 全局新闻列表
	 * 
	 * @param fra
	 * @param requsetCode
	 */
	public void getNews(BaseFragment fra, int requsetCode) {
		// Same endpoint as getNewsWithAct; the two differ only in whether a fragment or an
		// activity makes the call.
		request("do/stock/queryCompany/getNews", null, "POST", false, fra,
				requsetCode);
	}
	/**
	 * 全局新闻列表
	 * @param act
	 * @param requsetCode
	 */
	public void getNewsWithAct(BaseActivity act, int requsetCode) {
		request("do/stock/queryCompany/getNews", null, "POST", false, act,
				requsetCode);
	}

	/**
	 * 财务信息
	 * 
	 * @param indexCompany
	 * @param act
	 * @param requsetCode
	 */
	public void getFinance(String indexCompany, BaseActivity act,
			int requsetCode) {
		request("do/stock/queryCompany/getFinance/" + indexCompany, null, "POST", false,
				act, requsetCode);
	}

	/**
	 * 全局问题
	 */
	public void getAllUserInfo(BaseActivity act, int requsetCode) {
		request("do/stock/chat/getAllUserInfo/", null, "POST", false, act,
				requsetCode);
	}

	public void updateAdminAnswerStatus(String fromUm, BaseActivity act,
			int requsetCode) {
		request("do/stock/chat/updateAdminAnswerStatus?fromUm=" + fromUm,
				null, "POST", false, act, requsetCode);
	}

	public void getqueryChatInfo(String toUm, String idChat, BaseActivity act,
			int requsetCode) {
		// A non-empty toUm sends toUm and idChat in the query string; a null or "" toUm falls back
		// to the bare path with no parameters, and idChat is then ignored.
		if (toUm != null && !"".equals(toUm)) {
			request("do/stock/chat/queryChatInfo/?toUm=" + toUm + "&idChat="
					+ idChat, null, "POST", true, act, requsetCode);
		} else {

			request("do/stock/chat/queryChatInfo", null, "POST", true, act,
					requsetCode);

		}
	}

	public void setInsertChat(String strPicture, String toUm, String strContent,
			BaseActivity act, int requsetCode) {

		try {
			// strContent is URL-encoded as UTF-8, while toUm and strPicture go in as given. Java
			// always supports UTF-8, so the catch is only reached in theory; if it were, no
			// request would be sent.
			request("do/stock/chat/insertChat/?content="
					+ URLEncoder.encode(strContent, "utf-8") + "&toUm=" + toUm
					+ "&picture=" + strPicture, null, "POST", false, act,
					requsetCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request as the BaseActivity overload below; the overload chosen only decides whether a
	 * fragment or an activity makes the call.
	 */
	public void getHasCount(String adminFlag, BaseFragment fra, int requsetCode) {

		request("do/stock/chat/getIsAdminAnswer/?adminFlag=" + adminFlag, null,
				"POST", false, fra, requsetCode);
	}

	public void getHasCount(String adminFlag, BaseActivity act, int requsetCode) {

		request("do/stock/chat/getIsAdminAnswer/?adminFlag=" + adminFlag, null,
				"POST", false, act, requsetCode);
	}

	/**
	 * 上传图片
	 * 
	 * @param stream
	 * @param act
	 * @param requsetCode
	 */
	public void uploadPic(InputStream stream, BaseActivity act, int requsetCode) {
		// Builds a form with two fields: source is fixed to "stock" and the image stream is sent
		// under the key "files.jpg".
		RequestParams params = new RequestParams();
		params.put("source", "stock");
		params.put("files.jpg", stream);
		request("do/common/json/image/upload", params, "POST", true, act,
				requsetCode);
	}

}
