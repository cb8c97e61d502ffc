/*
 * init loads the catalog into a static list, which findPurchase searches; init needs
 * ToolUtil.currentActivity. PrePurchase builds a JSON request from a PurchaseTransaction and posts
 * it on a new thread. It then parses the answer and returns to the UI thread to fill preOrder and
 * call the handler. read serves both the catalog and the network answer, and always closes its
 * stream.
 */
package com.privirix.sdk.addition.purchase;

import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item catalog (res/raw/purchase_items.json) and the pre-purchase, which asks the game's order
 * server (the manifest setting QC_ORDER_URL) for an order id.
 */
public class PurchaseUtil {
	public static final String ORDER_URL_KEY = "QC_ORDER_URL";

	/**
	 * Rebuilt by each init. If the catalog fails to parse partway through, the items read before
	 * the failure stay in the list.
	 */
	private static final List<PurchaseItem> items = new ArrayList<PurchaseItem>();

	public static void init() {
		items.clear();
		int id = ToolUtil.currentActivity.getResources().getIdentifier(
				"purchase_items", "raw", ToolUtil.currentActivity.getPackageName());
		try {
			InputStream in = ToolUtil.currentActivity.getResources().openRawResource(id);
			JSONArray catalog = new JSONArray(read(in));
			for (int i = 0; i < catalog.length(); i++) {
				JSONObject entry = catalog.getJSONObject(i);
				PurchaseItem item = new PurchaseItem();
				// type, count, price and sku are required: an entry missing any of them throws
				// JSONException and ends the loop at that entry.
				item.type = entry.getInt("type");
				item.count = entry.getInt("count");
				item.price = entry.getString("price");
				item.isMonth = entry.optBoolean("isMonth");
				item.icon = entry.optString("icon");
				item.unitName = entry.optString("unitName");
				item.sku = entry.getString("sku");
				item.name = entry.optString("name");
				item.desc = entry.optString("desc");
				items.add(item);
			}
		} catch (IOException | JSONException e) {
			QCLogger.i("The item catalog can't be read: " + e);
		}
	}

	/** The catalog item of that type and count, or null. */
	public static PurchaseItem findPurchase(int type, int count) {
		// A linear search where the first entry matching both type and count wins, so a later
		// duplicate is never returned.
		for (PurchaseItem item : items) {
			if (item.type == type && item.count == count) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Asks the order server for an order id off the UI thread, sets trans.preOrder, and calls
	 * handler on the UI thread with SUCCESS, the code the server refused with, or SYSTEM_ERROR when
	 * the server can't be reached or its answer can't be read.
	 */
	public static void PrePurchase(final String appid, final String paydata, final PurchaseTransaction trans,
			final PrePurchaseHandler handler) {
		// Read on the calling thread, which has currentActivity. A missing setting leaves url
		// null, and new URL then fails inside the thread, which ends as SYSTEM_ERROR.
		final String url = ToolUtil.FindManifestData(ORDER_URL_KEY);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String order = null;
				try {
					JSONObject request = new JSONObject();
					request.put("appid", appid);
					request.put("paydata", paydata);
					request.put("account", trans.account);
					request.put("role", trans.role);
					request.put("server", trans.server);
					request.put("extends_info", trans.extendsInfo);
					request.put("sku", trans.item.sku);
					request.put("price", trans.item.price);
					JSONObject answer = new JSONObject(post(url, request.toString()));
					// The server's own code passes through unchanged, so a refusal reaches the
					// handler as whatever number the server chose. An answer without a code field
					// throws and counts as a failure.
					code = answer.getInt("code");
					// The null fallback leaves order null when the answer has no order_id.
					order = answer.optString("order_id", null);
				} catch (Exception e) {
					QCLogger.i("Pre-purchase failed: " + e);
					code = QCErrorCode.SYSTEM_ERROR.ordinal();
				}
				final int result = code;
				final String preOrder = order;
				// Both the write to preOrder and the handler call run on the UI thread, so the
				// handler can touch views and trans is changed only there.
				ToolUtil.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						trans.preOrder = preOrder;
						handler.handle(result, trans);
					}
				});
			}
		}).start();
	}

	private static String post(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connect and read each give up after five seconds, so an unreachable server ends as
			// SYSTEM_ERROR instead of blocking the thread.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			// For an HTTP error status of 400 or more, getInputStream throws IOException, which
			// PrePurchase reports as SYSTEM_ERROR.
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// Reads 4096-byte chunks until read returns -1. The UTF-8 decoding is done once over
			// the whole buffer, so a character split across two chunks still decodes correctly.
			for (int n; (n = in.read(chunk)) > 0; ) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
