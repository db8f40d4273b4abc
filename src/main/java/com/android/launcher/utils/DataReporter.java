/*
 * Builds tab-separated statistics lines and posts each one to a fixed log endpoint. Every report
 * method writes its log type, then the client version, channel and device id from
 * getVersionChannelDid, then its own fields. Each value passes through getString, so no value can
 * add or remove a column. postLogData hands the line to a LogReportTask, and its background thread
 * runs the blocking HTTP POST in submitPostData. Results and errors are only logged; nothing is
 * retried or returned to the caller.
 */
package com.android.launcher.utils;

import android.os.AsyncTask;

import com.android.launcher.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送数据到服务器
 *
 */
public class DataReporter {

	private static final String ENCODE = "UTF-8";

	/**
	 * Background task that posts one log line. Only params[0] is sent, and any further parameters
	 * are ignored.
	 */
	static class LogReportTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// A null or missing first parameter skips the network call entirely.
			if (params != null && params[0] != null) {
				String result = submitPostData("http://log.example/ls/lc/pop", 
						params[0], ENCODE);
				HomeActivity.logger(ConstantsUtils.APP_TAG,
						"Log Reporter data: " + params[0]);
				HomeActivity.logger(ConstantsUtils.APP_TAG, "Log Reporter result: "
						+ result);
			}
			return null;
		}
	}

	/**
	 * 发送请求
	 */
	public static void postLogData(String data) {
		// AsyncTask.execute must run on the main thread. Any exception it throws is logged and
		// swallowed, so a failed report never reaches the caller.
		try {
			new LogReportTask().execute(data);
		} catch (Exception e) {
			HomeActivity.logger(ConstantsUtils.APP_TAG,
					"postLogData ERROR: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 提交数据
	 */
	public static String submitPostData(String strUrlPath, String logData,
			String encode) {
		// Content-Length below is taken from this byte array, not from the string length, so it
		// matches what is written to the body.
		byte[] data = logData.getBytes();
		String result = null;
		try {
			URL url = new URL(strUrlPath);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			// Only a connect timeout is set, so a slow response can still block the background
			// thread while the code is read.
			httpURLConnection.setConnectTimeout(3000);

			// 允许读取响应
			httpURLConnection.setDoInput(true);
			// 允许写入请求体
			httpURLConnection.setDoOutput(true);
			// 设置post请求方式
			httpURLConnection.setRequestMethod("POST");

			httpURLConnection.setUseCaches(false);
			// 设置使用POST的方式发送 Content-Type:application/x-www-form-urlencoded
			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// 设置发送POST请求中的参数的长度
			httpURLConnection.setRequestProperty("Content-Length",
					String.valueOf(data.length));

			OutputStream outptStream = httpURLConnection.getOutputStream();
			outptStream.write(data);

			// The response code decides the result: for HTTP 200 the body is returned, for any
			// other status the literal "-1" is returned, and an IOException returns "err: " plus
			// its message.
			int response = httpURLConnection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream inptStream = httpURLConnection.getInputStream();
				result = dealResponseResult(inptStream);
			} else {
				result = "-1";
			}
		} catch (IOException e) {
			result = "err: " + e.getMessage().toString();
		}
		return result;
	}

	/**
	 * 处理返回结果
	 */
	public static String dealResponseResult(InputStream inputStream) {
		// Reads the stream to EOF in 1024-byte chunks. If a read fails, the bytes read so far are
		// still returned, so a partial body can come back without any sign of the error.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while((len = inputStream.read(data)) != -1) {
				bos.write(data, 0, len);
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		String result = new String(bos.toByteArray());
		return result;
	}

	/**
	 * 安装后，对比黑名单的结果，弹出框的提示统计
	 */
	public static void blacklistCheckReport(String ordinaryPackageName, String popType) {
		// Produces "1101\tversion\tchannel\tdid\tpackage\tpopType". For example, a null popType is
		// sent as "null".
		HomeActivity.logger(ConstantsUtils.APP_TAG, "对比次数统计:" + popType);
		StringBuilder bdr = new StringBuilder();
		bdr.append(ConstantsUtils.BLACKLIST_LOG_TYPE); // #1
		bdr.append("\t");
		bdr.append(getVersionChannelDid()); // #2
		bdr.append("\t");
		bdr.append(getString(ordinaryPackageName)); // #3
		bdr.append("\t");
		bdr.append(getString(popType)); // #4

		postLogData(bdr.toString());
	}

	/**
	 * 安装黑名单，弹出框点击OK、cancel提示统计
	 */
	public static void popupClickReport(String ordinaryPackageName, String funcId) {
		HomeActivity.logger(ConstantsUtils.APP_TAG, "点击弹框次数结果:" + funcId);
		StringBuilder bdr = new StringBuilder();
		bdr.append(ConstantsUtils.POPUP_CLICK_LOG_TYPE); // #1
		bdr.append("\t");
		bdr.append(getVersionChannelDid()); // #2
		bdr.append("\t");
		bdr.append(getString(ordinaryPackageName)); // #3
		bdr.append("\t");
		bdr.append(getString(funcId)); // #4

		postLogData(bdr.toString());
	}

	/**
	 * 奖励统计
	 */
	public static void presentResultReport(String officialPackageName, String stateCode) {
		HomeActivity.logger(ConstantsUtils.APP_TAG, "奖励状态统计:" + stateCode);
		StringBuilder bdr = new StringBuilder();
		bdr.append(ConstantsUtils.PRESENT_LOG_TYPE); // #1
		bdr.append("\t");
		bdr.append(getVersionChannelDid()); // #2
		bdr.append("\t");
		bdr.append(getString(officialPackageName)); // #3
		bdr.append("\t");
		// Fixed placeholder so the state code always lands in the fifth field after the base info.
		bdr.append("null"); // #4
		bdr.append("\t");
		bdr.append(getString(stateCode)); // #5

		postLogData(bdr.toString());
	}

	/**
	 * 下载，安装，启动状态上报
	 */
	public static void downloadStateReport(String packageName, String stateCode,
			String sourceCode) {
		// Passes null as the failure reason, which getString sends as the string "null".
		downloadStateReport(packageName, stateCode, sourceCode, null);
	}

	public static void downloadStateReport(String packageName, String stateCode,
			String sourceCode, String failedReasonCode) {
		HomeActivity.logger(ConstantsUtils.APP_TAG, "下载，安装，启动状态上报: " + packageName
				+ ", code: " + stateCode + ", failedReasonCode: " + failedReasonCode);
		StringBuilder bdr = new StringBuilder();
		bdr.append(ConstantsUtils.DOWNLOAD_STATE_LOG_TYPE); // #1
		bdr.append("\t");
		bdr.append(getVersionChannelDid()); // #2
		bdr.append("\t");
		bdr.append(getString(packageName)); // #3
		bdr.append("\t");
		bdr.append(getString(stateCode)); // #4
		bdr.append("\t");
		// The failure reason comes before the source in the line, in the opposite order from the
		// method parameters.
		bdr.append(getString(failedReasonCode)); // #5
		bdr.append("\t");
		bdr.append(getString(sourceCode)); // #6

		postLogData(bdr.toString());
	}

	/**
	 * 特殊字符过滤
	 */
	private static String getString(String value) {
		// Null or "" becomes "null". Any tab inside a value becomes "#", so "a\tb" is sent as
		// "a#b" and cannot split into an extra column.
		if (value == null || value.equals("")) {
			value = "null";
		} else {
			value = value.replaceAll("\t", "#");
		}
		return value;
	}

	/**
	 * 基本信息统计
	 */
	private static String getVersionChannelDid() {
		// Adds three columns (version, channel and device id), each cleaned by getString, so the
		// field marked #2 in the callers is really three fields.
		StringBuilder bdr = new StringBuilder();
		bdr.append(getString(ConfigUtils.getClientVersion()));
		bdr.append("\t");
		bdr.append(getString(ConfigUtils.getChannelId()));
		bdr.append("\t");
		bdr.append(getString(ConfigUtils.getSystemDid()));
		return bdr.toString();
	}
}
