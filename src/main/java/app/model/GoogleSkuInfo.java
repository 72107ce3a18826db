/*
 * Carries an order record made of order ids, user id, token and raw JSON text, and converts it to
 * and from a JSONObject. Both directions use the same five keys, so toJson output can be read back
 * by readFromJson.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSkuInfo {

	private String orderId;
	private String originalJson;
	private String token;
	private String userId;
	private String sdkOrderId;
	private String signature;

	/**
	 * optString does not throw here: a missing key yields an empty string. The stored text appears
	 * under the key json but lands in originalJson.
	 */
	public void readFromJson(JSONObject json) throws JSONException {
		userId = json.optString("userId");
		orderId = json.optString("orderId");
		token = json.optString("token");
		originalJson = json.optString("json");
		sdkOrderId = json.optString("sdkOrderId");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSdkOrderId() {
		return sdkOrderId;
	}

	public String getToken() {
		return token;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOriginalJson(String originalJson) {
		this.originalJson = originalJson;
	}

	public void setSdkOrderId(String sdkOrderId) {
		this.sdkOrderId = sdkOrderId;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * put with a null value leaves that key out, so an unset token is absent here and readFromJson
	 * turns it into an empty string.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject sku = new JSONObject();
		sku.put("orderId", orderId);
		sku.put("userId", userId);
		sku.put("token", token);
		sku.put("json", originalJson);
		sku.put("sdkOrderId", sdkOrderId);
		return sku;
	}

	@Override
	public String toString() {
		return "GoogleSkuInfo{" +
				"token='" + token + '\'' +
				", orderId='" + orderId + '\'' +
				", originalJson='" + originalJson + '\'' +
				", userId='" + userId + '\'' +
				", sdkOrderId='" + sdkOrderId + '\'' +
				'}';
	}
}
