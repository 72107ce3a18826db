package app.model;

/**
 * 角色信息。
 * 
 */
public class GameInfo {
	/**
	 * A boxed Integer, so an unset level stays null and callers that unbox it must check first.
	 */
	private Integer level;
	/**
	 * All fields start null and are set only through the setters, which do no validation.
	 */
	private String roleId;
	private String serverId;
	private String productId;
	private String serverName;
	private String roleName;
	private String extra;

	public Integer getLevel() {
		return level;
	}

	public String getProductId() {
		return productId;
	}

	public String getServerId() {
		return serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * 设置等级。
	 * 
	 * @param l
	 */
	public void setLevel(Integer l) {
		this.level = l;
	}

	/**
	 * 设置产品id。
	 * 
	 * @param productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * 设置服务器id。
	 * 
	 * @param serverId
	 */
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * 设置角色id。
	 * 
	 * @param roleId
	 */
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * 设置服务器名称。
	 * 
	 * @param serverName
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * 设置角色名称。
	 * 
	 * @param roleName
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * 设置扩展字段。
	 * 
	 * @param extra
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}
}
