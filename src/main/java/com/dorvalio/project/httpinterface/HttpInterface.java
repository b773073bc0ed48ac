/*
 * Builds HttpRequestBean objects that describe requests to several remote services: a geocoding
 * lookup, a weather XML feed, JSON-RPC endpoints for news, comments, votes and feedback, and a PHP
 * service for account and posting actions. Every method is static and keeps no state, and each one
 * only prepares a request; nothing here sends it or reads a reply. Most JSON methods fill one
 * JSONObject of parameters and hand it to setParam with a method name and 1. Others build the
 * whole method/params/id envelope themselves and pass its text. The two lookups put all input into
 * the URL.
 */
package com.dorvalio.project.httpinterface;

import com.dorvalio.frame.http.bean.HttpRequestBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目的网络接口
 * 
 */
public class HttpInterface {

	/**
	 * 根据经纬度获得地址
	 * 
	 * @param latlng
	 * @return
	 */
	public static HttpRequestBean getAddress(String latlng) {
		// The coordinates are appended unencoded, so 31.23,121.47 becomes latlng=31.23,121.47, and
		// a null argument becomes the text null through string concatenation. The language and
		// sensor values are fixed.
		String url = "http://maps.google.com/maps/api/geocode/xml?latlng=" + latlng
				+ "&language=zh-CN&sensor=true";
		// The bean is built from the URL alone, and no parameters are set on it.
		HttpRequestBean httpRequestBean = new HttpRequestBean(url);
		return httpRequestBean;
	}

	/**
	 * Sends a single area key to the news endpoint under the method name getAqi.
	 */
	public static HttpRequestBean getTianqi(String area) {
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/news/service/iphone/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a null area is left out of the
			// object rather than sent as null.
			params.put("area", area);
		} catch (JSONException e) {
			// If put throws, the trace is printed and the bean is still returned, possibly missing
			// keys. Every try block below follows this pattern.
			e.printStackTrace();
		}
		httpRequestBean.setParam("getAqi", params, 1);
		return httpRequestBean;
	}

	/**
	 * String.replace swaps each occurrence of shanghai in the template, so beijing yields a path
	 * ending in beijing.xml. A null cityPinyin makes replace throw NullPointerException before any
	 * bean exists.
	 */
	public static HttpRequestBean getTemperature(String cityPinyin) {
		String url = "http://flash.weather.com.cn/wmaps/xml/shanghai.xml".replace("shanghai",
				cityPinyin);
		HttpRequestBean httpRequestBean = new HttpRequestBean(url);
		return httpRequestBean;
	}

	public static HttpRequestBean getVersionCode() {
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/news/service/iphone/jsonrpc");
		// No parameters object is built here; this setParam overload gets only the method name
		// getVer and 1.
		httpRequestBean.setParam("getVer", 1);
		return httpRequestBean;
	}

	/**
	 * 新闻列表接口
	 * 
	 * @param channel
	 * @param currentPage
	 * @param perPageCount
	 * @param paging
	 * @return
	 */
	public static HttpRequestBean getContentList(String method, String channel, String county,
			String top, int currentPage, int perPageCount, boolean paging) {
		// This is the widest getContentList overload and the only one that also sends top. All
		// three overloads use the fixed method name getContentList on the news endpoint.
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/news/service/iphone/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("channel", channel);
			// The int arguments are stored as JSON numbers, so a page of 2 with 20 per page
			// serializes as 2 and 20, not as quoted strings.
			params.put("currentPage", currentPage);
			params.put("perPageCount", perPageCount);
			params.put("top", top);
			params.put("paging", paging);
			params.put("county", county);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getContentList", params, 1);
		return httpRequestBean;
	}

	/**
	 * Builds the same request as the overload above but without top, so the server sees no top key
	 * at all rather than an empty one.
	 */
	public static HttpRequestBean getContentList(String method, String channel, String county,
			int currentPage, int perPageCount, boolean paging) {
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/news/service/iphone/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("channel", channel);
			params.put("currentPage", currentPage);
			params.put("perPageCount", perPageCount);
			params.put("paging", paging);
			// A null county is dropped from the object rather than sent, as with any null value
			// passed to put.
			params.put("county", county);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getContentList", params, 1);
		return httpRequestBean;
	}

	/**
	 * 新闻列表接口，post，jsonrpc
	 * 
	 * @param channel
	 * @param currentPage
	 * @param perPageCount
	 * @param paging
	 * @return
	 */
	public static HttpRequestBean getContentList(String method, String channel, int currentPage,
			int perPageCount, boolean paging) {
		// The narrowest overload, with neither county nor top, only channel and the three paging
		// values.
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/news/service/iphone/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("channel", channel);
			params.put("currentPage", currentPage);
			params.put("perPageCount", perPageCount);
			params.put("paging", paging);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getContentList", params, 1);
		return httpRequestBean;
	}

	/**
	 * 新闻列表接口，post，jsonrpc
	 * 
	 * @param method
	 * @param channel
	 * @param dateline
	 * @return
	 */
	public static HttpRequestBean getPhoneList(String method, String channel, String dateline) {
		// Also calls getContentList on the news endpoint, but it sends only channel and dateline,
		// so none of the paging keys reach the server.
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/news/service/iphone/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("channel", channel);
			params.put("dateline", dateline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getContentList", params, 1);
		return httpRequestBean;
	}

	/**
	 * 新闻内容接口
	 * 
	 * @return
	 */
	public static HttpRequestBean getContentById() {
		// Builds the JSON-RPC envelope by hand: a method name, a params array holding one object,
		// and id as the string "1". The whole text then goes to the single-string setParam.
		HttpRequestBean httpRequestBean = new HttpRequestBean();
		httpRequestBean.setUrl("http://api.newsportal.example/news/service/iphone/jsonrpc");
		JSONObject params = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", "getContentById");
			JSONArray jarr = new JSONArray();
			// The content id is fixed here, so every call requests the same item. The String
			// overload below takes a caller's id.
			params.put("contentIndexId", "100");
			jarr.put(params);
			obj.put("params", jarr);
			obj.put("id", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// toString serializes the envelope as it stands, so if a put threw above, the text lacks
		// the keys that were never added.
		httpRequestBean.setParam(obj.toString());

		return httpRequestBean;
	}

	/**
	 * Sends the same method as the no-argument variant, but through the three-argument setParam
	 * and with the caller's id.
	 */
	public static HttpRequestBean getContentById(String contentIndexId) {
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/news/service/iphone/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("contentIndexId", contentIndexId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getContentById", params, 1);
		return httpRequestBean;
	}

	/**
	 * The method name comes from mathed rather than being fixed, and the parameters hold only
	 * phone.
	 */
	public static HttpRequestBean sendPhoneCode(String mathed, String phone) {
		HttpRequestBean httpRequestBean = new HttpRequestBean();
		httpRequestBean.setUrl("http://t.newsportal.example/api/Service_for_Cms.php");
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam(mathed, params, 1);

		return httpRequestBean;
	}

	/**
	 * Builds a hand-made envelope like getContentById(): the method comes from mathed, and a
	 * single params object carries username, checkCode, password and repeatPassword, with id "1".
	 */
	public static HttpRequestBean reg(String mathed, String username, String checkCode,
			String password, String repeatPassword) {
		HttpRequestBean httpRequestBean = new HttpRequestBean();
		httpRequestBean.setUrl("http://t.newsportal.example/api/Service_for_Cms.php");
		JSONObject params = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", mathed);
			JSONArray jarr = new JSONArray();
			params.put("username", username);
			params.put("checkCode", checkCode);
			params.put("password", password);
			params.put("repeatPassword", repeatPassword);
			jarr.put(params);
			obj.put("params", jarr);
			obj.put("id", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam(obj.toString());
		return httpRequestBean;
	}

	/**
	 * Builds the same hand-made envelope as reg, with only username and password inside params.
	 */
	public static HttpRequestBean login(String mathed, String username, String password) {
		HttpRequestBean httpRequestBean = new HttpRequestBean();
		httpRequestBean.setUrl("http://t.newsportal.example/api/Service_for_Cms.php");
		JSONObject params = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", mathed);
			JSONArray jarr = new JSONArray();
			params.put("username", username);
			params.put("password", password);
			jarr.put(params);
			obj.put("params", jarr);
			obj.put("id", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam(obj.toString());
		return httpRequestBean;
	}

	/**
	 * 评论列表
	 * 
	 * @param contentIndexId
	 * @param currentPage
	 * @param perPageCount
	 * @param paging
	 * @return
	 */
	public static HttpRequestBean getCommentList(String contentIndexId, int currentPage,
			int perPageCount, boolean paging) {
		// {"method":"getCommentList","id":"1","params":[{"contentIndexId":"13522720","currentPage":"1","perPageCount":"5","paging":true}]}

		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/comment/service/jsonrpc");
		// Targets the comment endpoint. paging stays a JSON boolean, and the page values are
		// numbers, unlike the quoted strings in the sample above.
		JSONObject params = new JSONObject();
		try {
			params.put("contentIndexId", contentIndexId);
			params.put("currentPage", currentPage);
			params.put("perPageCount", perPageCount);
			params.put("paging", paging);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getCommentList", params, 1);
		return httpRequestBean;
	}

	/**
	 * 最新评论列表
	 * 
	 * @param currentPage
	 * @param perPageCount
	 * @param paging
	 * @return
	 */
	public static HttpRequestBean getLastComment(int currentPage, int perPageCount, boolean paging) {
		// Sends no contentIndexId, so the request is a paged list that is not tied to one content
		// item.
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/comment/service/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("currentPage", currentPage);
			params.put("perPageCount", perPageCount);
			params.put("paging", paging);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getLastComment", params, 1);
		return httpRequestBean;
	}

	/**
	 * Fixed at page 1, 10 per page, with paging true, in a hand-built envelope. The page values
	 * here are strings, so they serialize quoted, as in the getCommentList sample.
	 */
	public static HttpRequestBean getLastComment() {
		HttpRequestBean httpRequestBean = new HttpRequestBean();
		httpRequestBean.setUrl("http://api.newsportal.example/comment/service/jsonrpc");
		JSONObject params = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", "getLastComment");
			JSONArray jarr = new JSONArray();
			params.put("currentPage", "1");
			params.put("perPageCount", "10");
			params.put("paging", true);
			jarr.put(params);
			obj.put("params", jarr);
			obj.put("id", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam(obj.toString());

		return httpRequestBean;
	}

	/**
	 * Uses a fixed content id and the first page of 10, again as strings, but goes through the
	 * three-argument setParam instead of a hand-built envelope.
	 */
	public static HttpRequestBean getCommentList() {
		HttpRequestBean httpRequestBean = new HttpRequestBean();
		httpRequestBean.setUrl("http://api.newsportal.example/comment/service/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("contentIndexId", "13998461");
			params.put("currentPage", "1");
			params.put("perPageCount", "10");
			params.put("paging", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getCommentList", params, 1);
		return httpRequestBean;
	}

	/**
	 * Sends only contentIndexId under the method name getCommentCount.
	 */
	public static HttpRequestBean getCommentCount(String contentIndexId) {
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/comment/service/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("contentIndexId", contentIndexId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getCommentCount", params, 1);
		return httpRequestBean;
	}

	/**
	 * 提交评论
	 * 
	 * @return
	 */
	public static HttpRequestBean comment(String contentIndexId, String sourceUrl, String username,
			String nickname, String content, String from) {
		// {"method":"comment","id":"1","params":[{"contentIndexId":"13998461",
		// "username":"","nickname":"","content":"",
		// "from":"1","sourceUrl":""}]}
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/comment/service/jsonrpc");
		// All six values are strings, and any null one is left out of the object rather than sent.
		// In the sample above, from is "1".
		JSONObject params = new JSONObject();
		try {
			params.put("contentIndexId", contentIndexId);
			params.put("sourceUrl", sourceUrl);
			params.put("username", username);
			params.put("nickname", nickname);
			params.put("content", content);
			params.put("from", from);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("comment", params, 1);
		return httpRequestBean;
	}

	/**
	 * 投票列表
	 * 
	 * @param currentPage
	 * @param perPageCount
	 * @param paging
	 * @return
	 */
	public static HttpRequestBean getVoteList(int currentPage, int perPageCount, boolean paging) {
		// {"method":"getVoteList","id":"1",
		// "params":[{"currentPage":"1","perPageCount":"5",
		// "paging":true}]}

		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/vote/service/jsonrpc");
		// Sends the same paging trio as getLastComment, but to the vote endpoint under
		// getVoteList.
		JSONObject params = new JSONObject();
		try {
			params.put("currentPage", currentPage);
			params.put("perPageCount", perPageCount);
			params.put("paging", paging);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getVoteList", params, 1);
		return httpRequestBean;
	}

	/**
	 * 投票
	 * 
	 * @param voteId
	 * @param options
	 * @return
	 */
	public static HttpRequestBean vote(String voteId, List<String> options) {
		// {"method":"vote","id":"1",
		// "params":[{"voteId":"13997144",
		// "options":["13997144"]}]}
		// {"method":"vote","id":"1","params":[{"voteId":"13997144","options":["124028","124029"]}]}
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/vote/service/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("voteId", voteId);
			// The list becomes a JSON array in list order, so options 124028 and 124029 give
			// ["124028","124029"], as in the second sample above.
			JSONArray array = new JSONArray(options);
			params.put("options", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("vote", params, 1);
		return httpRequestBean;
	}

	/**
	 * Fetches a single vote by voteId from the vote endpoint.
	 */
	public static HttpRequestBean getVote(String voteId) {
		HttpRequestBean httpRequestBean = new HttpRequestBean(
				"http://api.newsportal.example/vote/service/jsonrpc");
		JSONObject params = new JSONObject();
		try {
			params.put("voteId", voteId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam("getVote", params, 1);
		return httpRequestBean;
	}

	/**
	 * Builds a hand-made envelope for the PHP service. The arguments newpasswrod and surepasswrod
	 * go out under the keys newpassword and repeatPassword, so those key names are what the server
	 * sees.
	 */
	public static HttpRequestBean updatePassword(String mathed, String uid, String username,
			String oldpassword, String newpasswrod, String surepasswrod) {
		HttpRequestBean httpRequestBean = new HttpRequestBean();
		httpRequestBean.setUrl("http://t.newsportal.example/api/Service_for_Cms.php");
		JSONObject params = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", mathed);
			JSONArray jarr = new JSONArray();
			params.put("uid", uid);
			params.put("username", username);
			params.put("oldpassword", oldpassword);
			params.put("newpassword", newpasswrod);
			params.put("repeatPassword", surepasswrod);

			jarr.put(params);
			obj.put("params", jarr);
			obj.put("id", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam(obj.toString());
		return httpRequestBean;
	}

	/**
	 * Posts to the feedback endpoint with a hand-built envelope whose method name comes from
	 * mathed.
	 */
	public static HttpRequestBean commitContent(String mathed, String osName, String osVer,
			String appId, String appName, String appVer, String content, String username,
			String nickname) {
		HttpRequestBean httpRequestBean = new HttpRequestBean();
		httpRequestBean.setUrl("http://api.newsportal.example/feedback/service/jsonrpc");
		JSONObject params = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", mathed);
			JSONArray jarr = new JSONArray();
			// The osName key is set to the fixed text android.
			params.put("osName", "android");
			params.put("osVer", osVer);
			params.put("appId", appId);
			params.put("appName", appName);
			params.put("appVer", appVer);
			params.put("content", content);
			params.put("username", username);
			params.put("nickname", nickname);
			jarr.put(params);
			obj.put("params", jarr);
			obj.put("id", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam(obj.toString());
		return httpRequestBean;
	}

	/**
	 * Builds a hand-made envelope for the PHP service carrying content, uid, nickname, picture and
	 * platform.
	 */
	public static HttpRequestBean postBlog(String mathed, String content, String uid,
			String nickname, String picture, int platform) {
		HttpRequestBean httpRequestBean = new HttpRequestBean();
		httpRequestBean.setUrl("http://t.newsportal.example/api/Service_for_Cms.php");
		JSONObject params = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("method", mathed);
			JSONArray jarr = new JSONArray();
			params.put("content", content);
			params.put("uid", uid);
			params.put("nickname", nickname);
			params.put("picture", picture);
			// platform is an int, so it serializes as a JSON number, while every other value here
			// is a string.
			params.put("platform", platform);
			jarr.put(params);
			obj.put("params", jarr);
			obj.put("id", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpRequestBean.setParam(obj.toString());
		return httpRequestBean;
	}
}
