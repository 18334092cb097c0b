/*
 * Stand-in for the channel SDK's role data.
 */
package cn.draritro.commonsdk.entry;

public class CommonSdkExtendData {
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String servceId;
	private String servceName;
	private String vipLevel;
	private String userMoney;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getServceId() {
		return servceId;
	}

	public void setServceId(String servceId) {
		this.servceId = servceId;
	}

	public void setServceName(String servceName) {
		this.servceName = servceName;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}
}
