package app.model;

/**
 * 角色信息。
 * 
 */
public class GameInfo {
	/**
	 * A boxed Integer, so an unset op type stays null and callers that unbox it must check first.
	 */
	private Integer opType;
	/**
	 * All fields start null and are set only through the setters, which do no validation.
	 */
	private String roleId;
	private String serverId;
	private String roleLevel;
	private String serverName;
	private String roleName;
	private String vip;

	public Integer getOpType() {
		return opType;
	}

	public String getRoleLevel() {
		return roleLevel;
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

	public String getVip() {
		return vip;
	}

	/**
	 * 设置操作类型。
	 * 
	 * @param opType
	 */
	public void setOpType(Integer opType) {
		this.opType = opType;
	}

	/**
	 * 设置角色等级。
	 * 
	 * @param roleLevel
	 */
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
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
	 * 设置VIP等级。
	 * 
	 * @param vip
	 */
	public void setVip(String vip) {
		this.vip = vip;
	}
}
