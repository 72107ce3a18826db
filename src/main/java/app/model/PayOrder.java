package app.model;

import java.io.Serializable;

/**
 * 购买订单信息。
 * 
 */
public class PayOrder implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized orders readable after field changes; change it
	 * only to reject old data.
	 */
	private static final long serialVersionUID = -4874446542923682179L;
	private String orderId;
	/**
	 * An int, so fractional amounts cannot be held; setPrice accepts any value without checks.
	 */
	private int price;
	/**
	 * Defaults to USD, and no method in this class changes it.
	 */
	private String currency = "USD";
	private String productId;
	private String productName;
	private String productDesc;
	private String roleId;
	private String roleName;
	/**
	 * Held as a String, as GameInfo holds it.
	 */
	private String roleLevel;
	private String serverId;
	private String serverName;
	private String vip;
	private String extra;
	private String payNotifyUrl;
	private String cpOrderId;
	
	
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	/**
	 * ${cpOrderId}
	 */
	public String getCpOrderId() {
		return cpOrderId;
	}
	/**
	 * ${currency}。货币代码，默认USD。
	 */
	public String getCurrency() {
		return currency;
	}
	/**
	 * ${extra}。自定义字段。
	 */
	public String getExtra() {
		return extra;
	}
	/**
	 * ${orderId}。充值订单号。
	 */
	public String getOrderId() {
		return orderId;
	}
	/**
	 * ${payNotifyUrl}。回调url。
	 */
	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}
	/**
	 * ${productDesc}。充值商品描述。
	 */
	public String getProductDesc() {
		return productDesc;
	}
	/**
	 * ${productId}。充值商品id。
	 */
	public String getProductId() {
		return productId;
	}
	/**
	 * ${productName}。充值商品名称。
	 */
	public String getProductName() {
		return productName;
	}
	/**
	 * ${roleId}。充值角色id。
	 */
	public String getRoleId() {
		return roleId;
	}
	/**
	 * ${roleLevel}。充值角色等级。
	 */
	public String getRoleLevel() {
		return roleLevel;
	}
	/**
	 * ${roleName}。充值角色名称。
	 */
	public String getRoleName() {
		return roleName;
	}
	/**
	 * ${serverId}。充值服务器id。
	 */
	public String getServerId() {
		return serverId;
	}
	/**
	 * ${serverName}。充值服务器名称。
	 */
	public String getServerName() {
		return serverName;
	}
	/**
	 * 设置游戏订单id。
	 * @param cpOrderId
	 */
	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}
	/**
	 * 设置自定义值。
	 * @param extra
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}
	/**
	 * 设置第三方订单号。
	 * @param orderId
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	/**
	 * 设置充值的回调地址。
	 * @param payNotifyUrl
	 */
	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}
	/**
	 * 设置真实现金价值。
	 * @param price
	 */
	public void setPrice(int price) {
		this.price = price;
	}
	/**
	 * 设置商品描述
	 * @param productDesc
	 */
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	/**
	 * 设置商品id。
	 * @param productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * 设置商品名称。
	 * @param productName
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * 设置角色id。
	 * @param roleId
	 */
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	/**
	 * 设置角色等级。
	 * @param roleLevel
	 */
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
	/**
	 * 设置角色名称。
	 * @param roleName
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	@Override
	public String toString() {
		// The text has every field but cpOrderId, and the keys productID, roleID and serverID use an
		// upper-case ID unlike the getters.
		return "PayOrder{" +
				"orderId='" + orderId + '\'' +
				", price=" + price +
				", currency='" + currency + '\'' +
				", productID='" + productId + '\'' +
				", productName='" + productName + '\'' +
				", productDesc='" + productDesc + '\'' +
				", roleID='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", roleLevel='" + roleLevel + '\'' +
				", serverID='" + serverId + '\'' +
				", serverName='" + serverName + '\'' +
				", vip='" + vip + '\'' +
				", extra='" + extra + '\'' +
				", payNotifyUrl='" + payNotifyUrl + '\'' +
				'}';
	}

}
