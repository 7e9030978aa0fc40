/*
 * Wraps each server call as a static method that names the endpoint and lists its fields as
 * alternating name/value arguments. post passes them to send. send form-encodes the pairs, POSTs
 * them to BASEADDR plus "RRQWalletService/" plus the endpoint name, and reads the whole body,
 * which post then parses as a JSON object. For picture paths, file reads the file and sends its
 * bytes as Base64 text. Network and file failures surface as NetConnectionException, and a body
 * that is not a JSON object as JSONException.
 */
package com.valnenix.data;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Base64;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;

/** The server calls of shared/API.md, with the changes the README lists: each POSTs its form and returns the answer. */
public class BaseDataService {

	/**
	 * Blocks on the network, like every call here, so it must run off the main thread; Android
	 * throws NetworkOnMainThreadException otherwise.
	 */
	public static JSONObject userLogin(String mobile, String pwd, String type) throws NetConnectionException, JSONException {
		return post("userLogin", "mobile", mobile, "pwd", pwd, "type", type);
	}

	/** Logs in again with the token that an earlier userLogin answered, instead of the password. */
	public static JSONObject tokenLogin(String mobile, String token, String type) throws NetConnectionException, JSONException {
		return post("userLogin", "mobile", mobile, "token", token, "type", type);
	}

	public static JSONObject userRegister(String mobile, String pwd, String name, String pwdPay, String userType, String imgLicense,
			String code) throws NetConnectionException, JSONException {
		// imgLicense is a file path: the file's bytes go out as Base64 text, and a null or empty
		// path sends an empty value.
		return post("userRegister", "mobile", mobile, "pwd", pwd, "name", name, "pwdPay", pwdPay, "userType", userType, "imgLicense",
				file(imgLicense), "code", code);
	}

	/** Has the server make an SMS code and send it to the mobile; the calls that need it carry what the user typed. */
	public static JSONObject sendIdentifyingCode(String mobile) throws NetConnectionException, JSONException {
		return post("sendIdentifyingCode", "mobile", mobile);
	}

	public static JSONObject forgetPwd(String mobile, String pwd, String type, String code) throws NetConnectionException, JSONException {
		return post("forgetPwd", "mobile", mobile, "pwd", pwd, "type", type, "code", code);
	}

	public static JSONObject userInformation(String userId) throws NetConnectionException, JSONException {
		return post("userInformation", "userId", userId);
	}

	public static JSONObject userbalance(String userId) throws NetConnectionException, JSONException {
		return post("userbalance", "userId", userId);
	}

	public static JSONObject bannerList() throws NetConnectionException, JSONException {
		return post("bannerList");
	}

	public static JSONObject versionInformation(String version) throws NetConnectionException, JSONException {
		return post("versionInformation", "version", version);
	}

	public static JSONObject transactionList(String userId, String yearMonth) throws NetConnectionException, JSONException {
		return post("transactionList", "userId", userId, "yearMonth", yearMonth);
	}

	public static JSONObject isReadMessage(String userId) throws NetConnectionException, JSONException {
		return post("isReadMessage", "userId", userId);
	}

	public static JSONObject alertIcon(String userId, String iconPath) throws NetConnectionException, JSONException {
		// Uses the same file handling as userRegister: the icon is sent as the Base64 text of the
		// file at iconPath.
		return post("alertIcon", "userId", userId, "icon", file(iconPath));
	}

	public static JSONObject MyAccountsList(String userId) throws NetConnectionException, JSONException {
		return post("MyAccountsList", "userId", userId);
	}

	public static JSONObject searchMobileUser(String mobile) throws NetConnectionException, JSONException {
		return post("searchMobileUser", "mobile", mobile);
	}

	public static JSONObject transferCount(String userId, String recUserId, String money, String pwdPay)
			throws NetConnectionException, JSONException {
		// money and pwdPay go out exactly as the caller formats them; nothing here checks or
		// converts the amount.
		return post("transferCount", "userId", userId, "recUserId", recUserId, "money", money, "pwdPay", pwdPay);
	}

	public static JSONObject userPayment(String userId, String usId, String price, String pwdPay) throws NetConnectionException, JSONException {
		return post("userPayment", "userId", userId, "usId", usId, "price", price, "pwdPay", pwdPay);
	}

	public static JSONObject exhcangeRatio() throws NetConnectionException, JSONException {
		return post("exhcangeRatio");
	}

	/** The mobile-recharge provider's call: answers its plain result, "0" when accepted. */
	public static String chongzhi(Context c, String orderid, String money, String telNum) throws NetConnectionException, JSONException {
		// Uses send instead of post because the answer is plain text, not JSON. trim drops
		// surrounding spaces and line breaks, so the result can be compared with "0".
		return send("chongzhi", "orderid", orderid, "money", money, "telNum", telNum).trim();
	}

	public static JSONObject rechargeCard(String userId, String money, String telNum) throws NetConnectionException, JSONException {
		return post("rechargeCard", "userId", userId, "money", money, "telNum", telNum);
	}

	public static JSONObject generateOrder(String userId, String money) throws NetConnectionException, JSONException {
		return post("generateOrder", "userId", userId, "money", money);
	}

	public static JSONObject userTiXian(String userId, String money, String bankCard, String bankCardName, String openBank, String bankName,
			String alipayName, String alipayAccount, int type) throws NetConnectionException, JSONException {
		// type is an int that String.valueOf turns into text, so 1 is sent as "type=1". A null
		// argument is sent as the text "null", not left out.
		return post("userTiXian", "userId", userId, "money", money, "bankCard", bankCard, "bankCardName", bankCardName, "openBank", openBank,
				"bankName", bankName, "alipayName", alipayName, "alipayAccount", alipayAccount, "type", type);
	}

	public static JSONObject userBankList(String userId) throws NetConnectionException, JSONException {
		return post("userBankList", "userId", userId);
	}

	public static JSONObject deleteBankCard(String userId, String bindBankId) throws NetConnectionException, JSONException {
		return post("deleteBankCard", "userId", userId, "bindBankId", bindBankId);
	}

	public static JSONObject bankList() throws NetConnectionException, JSONException {
		return post("bankList");
	}

	public static JSONObject userBindBank(String userId, String bankId, String name, String bankCard, String openAccountBank)
			throws NetConnectionException, JSONException {
		return post("userBindBank", "userId", userId, "bankId", bankId, "name", name, "bankCard", bankCard, "openAccountBank", openAccountBank);
	}

	public static JSONObject userIntegral(String userId) throws NetConnectionException, JSONException {
		return post("userIntegral", "userId", userId);
	}

	public static JSONObject integralRatio(String userId) throws NetConnectionException, JSONException {
		return post("integralRatio", "userId", userId);
	}

	public static JSONObject integralCard(String userId, String integral, String price) throws NetConnectionException, JSONException {
		return post("integralCard", "userId", userId, "integral", integral, "price", price);
	}

	public static JSONObject messgeList(String userId, int pageNum, int pageSize) throws NetConnectionException, JSONException {
		// pageNum and pageSize are ints, sent as decimal text just as type is in userTiXian.
		return post("messgeList", "userId", userId, "pageNum", pageNum, "pageSize", pageSize);
	}

	public static JSONObject messageDtl(String messageId) throws NetConnectionException, JSONException {
		return post("messageDtl", "messageId", messageId);
	}

	public static JSONObject alertPwd(String userId, String oldPwd, String newPwd) throws NetConnectionException, JSONException {
		return post("alertPwd", "userId", userId, "oldPwd", oldPwd, "newPwd", newPwd);
	}

	public static JSONObject alertPayamentPwd(String userId, String pwdPay, String code) throws NetConnectionException, JSONException {
		return post("alertPayamentPwd", "userId", userId, "pwdPay", pwdPay, "code", code);
	}

	public static JSONObject alertMobile(String mobile, String newMobile, String code) throws NetConnectionException, JSONException {
		return post("alertMobile", "mobile", mobile, "newMobile", newMobile, "code", code);
	}

	public static JSONObject alertUser(String userId, String name) throws NetConnectionException, JSONException {
		return post("alertUser", "userId", userId, "name", name);
	}

	public static JSONObject feedBack(String userId, String content) throws NetConnectionException, JSONException {
		return post("feedBack", "userId", userId, "content", content);
	}

	private static JSONObject post(String name, Object... kv) throws NetConnectionException, JSONException {
		// Throws JSONException when the body is not a JSON object, for example an empty body or a
		// top-level array.
		return new JSONObject(send(name, kv));
	}

	/** POSTs the name/value pairs form-encoded and answers the body. */
	private static String send(String name, Object... kv) throws NetConnectionException {
		try {
			StringBuilder b = new StringBuilder();
			// Reads pairs two at a time, so kv must hold an even count; an odd count ends in
			// ArrayIndexOutOfBoundsException. Only values are URL-encoded; names are used as
			// given. For ("userId", 7, "name", "a b") the body is "userId=7&name=a+b", and no
			// pairs give an empty body.
			for (int i = 0; i < kv.length; i += 2)
				b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			// Reads BASEADDR on every call, so a change to it at run time takes effect on the next
			// request.
			HttpURLConnection c = (HttpURLConnection) new URL(Define.BASEADDR + "RRQWalletService/" + name).openConnection();
			// Connecting and each read wait up to 10 seconds, then fail with an IOException that
			// is wrapped below.
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(b.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode sends the request and waits for the status. Any code other than 200,
			// including other 2xx codes, counts as an error, and the body is not read.
			int code = c.getResponseCode();
			if (code != 200)
				throw new NetConnectionException(name + ": HTTP " + code);
			return new String(read(c.getInputStream()), "UTF-8");
		} catch (IOException e) {
			// Every IOException, including timeouts and unknown hosts, is wrapped with the
			// endpoint name, so the message shows which call failed.
			throw new NetConnectionException(name + ": " + e);
		}
	}

	/** The file's bytes in Base64, or "" for no file. */
	private static String file(String path) throws NetConnectionException {
		// Null and empty paths both count as no file.
		if (path == null || path.length() == 0)
			return "";
		try {
			return Base64.encodeToString(read(new FileInputStream(path)), Base64.NO_WRAP);
		} catch (IOException e) {
			// A missing or unreadable file is reported as a NetConnectionException, so callers see
			// it like a network failure and no request is sent.
			throw new NetConnectionException(path + ": " + e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1 at the end of the stream. The stream is
		// then closed here, so callers must not reuse it.
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}
}
