/*
 * Stand-in for the channel SDK's callback: the answers that the SDK gives the game.
 */
package cn.draritro.commonsdk.api;

public interface CommonSdkCallBack {
	void initOnFinish(String message, int statusCode);

	void loginOnFinish(String message, int statusCode);

	void ReloginOnFinish(String message, int statusCode);

	void logoutOnFinish(String message, int statusCode);

	void chargeOnFinish(String message, int statusCode);

	void exitViewOnFinish(String message, int type);

	void getAdultOnFinish(String message, int statusCode);
}
