/*
 * Stand-in for the channel SDK's init settings.
 */
package cn.draritro.commonsdk.entry;

public class CommonSdkInitInfo {
	private int rate;
	private String productName;
	private boolean isMMPay;
	private int location;
	private boolean isLandScape;
	private boolean isDebug;

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setMMPay(boolean isMMPay) {
		this.isMMPay = isMMPay;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setLandScape(boolean isLandScape) {
		this.isLandScape = isLandScape;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
}
