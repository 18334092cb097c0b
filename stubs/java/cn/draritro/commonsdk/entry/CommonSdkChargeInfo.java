/*
 * Stand-in for the channel SDK's order.
 */
package cn.draritro.commonsdk.entry;

public class CommonSdkChargeInfo {
	private int amount;
	private String serverId;
	private String roleId;
	private String roleName;
	private int rate;
	private String productName;
	private String serverName;
	private String callBackInfo;
	private String productId;
	private String callbackURL;
	private String lastMoney;
	private String roleLevel;
	private String sociaty;
	private String vipLevel;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getCallBackInfo() {
		return callBackInfo;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public void setLastMoney(String lastMoney) {
		this.lastMoney = lastMoney;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setSociaty(String sociaty) {
		this.sociaty = sociaty;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}
}
