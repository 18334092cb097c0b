/*
 * Static methods that take and return only strings, ints and booleans, and pass work to the game's
 * single AppActivity instance. Most of them either start an activity through that instance, or
 * build a Message with a what code and post it to its myHandler. Charge and role data arrive as
 * JSON strings and are copied into CommonSdkChargeInfo or CommonSdkExtendData objects, which ride
 * along as the message obj. A returned true means only that the launch or post step did not throw;
 * the handler does its work later. AppActivity must exist before any of these is called. The file
 * helpers build, create and delete a per-channel folder on external storage.
 */
package com.raldanex.znlGame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import cn.draritro.commonsdk.CommonSdkManger;
import cn.draritro.commonsdk.entry.CommonSdkChargeInfo;
import cn.draritro.commonsdk.entry.CommonSdkExtendData;

import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points that pass most work to AppActivity's handler as its message codes.
 */
public class LuaJavaBridgeTest
{

	
	/**
	 * Plain int addition, so overflow wraps: Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
	 */
	public static int addTwoNumbers(int num1, int num2)
    {
        return num1 + num2;
    }
	
	/**@brief 获取游戏资源文件所在路径
    */
	public static String getSDPath()
	{
		// Any failure yields the empty string, never null, so callers should test for "".
		String strFilePath = "";
		try
		{
			File sdDir = null;
			//外存卡是否可以读取，返回真的话则可以使用
			boolean sdCardExist = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);   
				// When storage isn't mounted, sdDir stays null, so the toString call below throws
				// and the catch returns "".
				if(sdCardExist)   
				{ 
					//获取文件夹信息	
					sdDir = Environment.getExternalStorageDirectory();
				}
				
				int channelID = CommonSdkManger.getInstance().getPlatformChanleId(AppActivity.getContext());
				// With channel id 12 the result is the storage root followed by "/kkk12".
				strFilePath = sdDir.toString()+"/"+"kkk"+channelID;		
				// The folder is created here if absent; the returned path depends only on reaching
				// this point without an exception.
				isFolderExists(strFilePath);
		}
		catch (Exception e) 
		{
			strFilePath = "";
		}
		
		return strFilePath ;
	}

	/**@brief 检测文件夹是否存在
     */	
    public static boolean isFolderExists(String strFolder)
    {
    	// Starts true, so an existing path, even an existing plain file, reports success. mkdir
    	// makes only the last path segment, so a missing parent gives false.
    	boolean bSuc = true;
    	try
    	{
	    	File file = new File(strFolder);
	    	
	    	if (!file.exists()) 
	    	{
	    		if (file.mkdir()) {
	    			bSuc = true;
	    		} else {
	    			bSuc = false;
	    		}
	    	}

    	}
    	catch (Exception e)
    	{
    		bSuc = false;
    	}
    	return bSuc;
    }    
    
    
    /**@brief 删除目录及目录下的文件
     */
    public static void delete(File file)
    {
        // Deletes depth-first, files before their directory, because a directory is removed only
        // once empty.
        if(file.isFile())
        {
            file.delete();
            return;
        }
        
        // A path that is neither a file nor a directory, such as one that doesn't exist, is left
        // untouched.
        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) 
            {
                file.delete();
                return;
            }
        
            // Every child is removed recursively first, so the directory is empty by the time its
            // own delete runs.
            for (int i = 0; i < childFiles.length; i++){
                delete (childFiles[i]);
            }
            file.delete();
        }    
    }
    
    public static boolean deleteFolder(String strFolder)
    {
        // Returns true for a missing folder too, and whenever no exception occurs, since the
        // results of the individual deletes aren't collected.
        boolean bSuc = false;
        try
        {
            File file = new File(strFolder);
            if(file.exists()){
            	
            	
            	delete(file);
            }
            bSuc = true;
        }
        catch(Exception e)
        {
            bSuc = false;
        }
        
        return bSuc;
    }
    
    public static void restartApplication(String sigs) 
    {
    	// Relaunches by delegating to updateApp, which starts AppActivity again from the current
    	// instance.
    	updateApp();
    }

    /**@brief 游戏崩溃后重新启动游戏
    */
    public static void onNativeCrashed () 
    {
    	// The exception is built only for its message text, which is logged under the tag "game"
    	// before AppActivity is started again.
    	String messgae = new RuntimeException("crashed here (native trace should follow after the Java trace)").getMessage();
    	Log.e("game",messgae);
    	Activity mActivity = AppActivity.getInstance();
		Intent intent = new Intent();
		intent.setClass(mActivity, AppActivity.class);
		mActivity.startActivity(intent);
    }
    /**@brief 读取全部内容
    */
    private static String readAllOf(InputStream stream) throws IOException {
        // Each line gets "\n" appended, so "\r\n" endings become "\n" and a final line without a
        // newline gains one.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 8096);
        final StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line).append("\n");
        }
        return result.toString();
    }
    
    public static String calcMD5(String content)
    {
    	// Any failure, such as a null content throwing on getBytes, leaves the result as "".
    	String result = "";
   
        
        try 
        {
        	char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
    				'A', 'B', 'C', 'D', 'E', 'F'};
        	
            // The text is hashed as UTF-8 bytes, so the same string gives the same digest on every
            // device.
            byte[] btids = content.getBytes("utf-8");
            //获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            mdInst.update(btids);
            //获得摘要
            byte[] md = mdInst.digest();
            //把摘要转换成十六进制的字符串形式
            int j = md.length;
            // MD5 gives 16 bytes, and two hex chars per byte make a 32-char uppercase string.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) { // 从第一个字节开始，对 MD5 的每一个字节
                // 转换成 16 进制字符的转换
                byte byte0 = md[i]; // 取第 i 个字节
                // The byte is sign-extended to int before the shift, and the & 0xf keeps just bits
                // 4–7. For 0xF3 (-13) the int is 0xFFFFFFF3, shifted is 0x0FFFFFFF, masked is 0xF,
                // so the pair written is "F3".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
                str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
            }
            
            result = new String(str); // 换后的结果转换为字符串
        } 
        catch (Exception e) 
        {
        	
        }
        
        return result;
    }
    
    /**
     * 通过浏览器打开网页   
     */
    public static boolean openURL(String url)
    {
    	// No try here: if no app can handle the URL, startActivity throws
    	// ActivityNotFoundException to the caller instead of returning false.
    	boolean bSuc = false;
    	Activity mActivity = AppActivity.getInstance();
    	Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		mActivity.startActivity(i);
	    bSuc = true;
	    
	    return bSuc;
    }
    
    
    public static boolean updateApp()
    {
    	boolean bSuc = false;
    	Activity mActivity = AppActivity.getInstance();
    	// Explicit intent naming AppActivity itself; the result is true whenever startActivity
    	// returns without throwing.
    	Intent intent = new Intent();
		intent.setClass(mActivity, AppActivity.class);
		mActivity.startActivity(intent);
	    bSuc = true;
	    
	    return bSuc;    	
    }
    
    /**
     * 载入游戏完毕
     */
    public static boolean loadGameComplete()
    {
    	
    	
    	boolean bSuc = false;
    	AppActivity mActivity = AppActivity.getInstance(); 
    	// Only queues the code; the handler processes it later on its own thread, so true says
    	// nothing about what the handler did.
    	mActivity.myHandler.sendEmptyMessage(AppActivity.LOAD_GAME_COMPLETE);
	    bSuc = true;
	    return bSuc;    	
    }
    
    /**
     * TCAgent统计
     * @param strInfo -格式: ID#Label#Key#Value#Key#Value...
     */
    public static boolean onEventTCAgent(String strInfo)
    {
    	boolean bSuc = false;
    	// "buy#shop#item#sword#count#3" gives id "buy", label "shop" and map {item=sword,
    	// count=3}. split drops trailing empty parts, so "a#b##" has length 2 and returns false.
    	String [] strInfAry = strInfo.split("#");
    	
    	if (strInfAry.length < 3)
    	{
    		bSuc = false;
    		return bSuc;
    	}

    	
    	int nLen = strInfAry.length;
    	try
    	{
    		/**
    		 *  信息格式: Event ID#Event Label#Key#Value#Key#Value  
    		 */
    		String strId = strInfAry[0];
    		String strLabel = strInfAry[1];
    		
    		Map<String,Object> map = new HashMap<String, Object>();  
    		// Stopping at nLen - 1 keeps i + 1 in range; a trailing key without a value is
    		// dropped, so "a#b#k1#v1#k2" sends only k1.
    		for (int i = 2; i < nLen - 1; i += 2)
    		{
    			String strKey  = strInfAry[i];
    			String strValue = strInfAry[i + 1];
    			map.put(strKey, strValue);
    		}
    		
    		Activity mActivity = AppActivity.getInstance(); 
    		 
    		// Every value reaches the event as a String, even ones that look numeric.
    		TCAgent.onEvent(mActivity, strId, strLabel, map);

    		bSuc = true;
    	}
    	
    	catch (Exception e)
    	{
    		
    	}
    	
    	return bSuc;    	
    }   
    
    /**
     * 分享应用程序
     */
    public static boolean shardApp(final String msg)
    {
    	// Returns true once the Runnable is posted; AndroidShare is built and shown later on the
    	// UI thread, so failures there don't change the result.
    	boolean bSuc = true;
    	try
    	{
        	final AppActivity mActivity = AppActivity.getInstance(); 
        	mActivity.runOnUiThread(
        		new Runnable()
        		{
        			
        			@Override
        			public void run() 
        			{
        				AndroidShare as = new AndroidShare(mActivity, msg, "");				
						as.show();

        			}
        		}
        	);  	

    	}
    	catch(Exception e)
    	{
    		bSuc = false;
    	}
	    	
	    return bSuc;    	
    }    
    
    /**
     * 显示登陆模块
     */
    public static boolean showLoginView()
    {
    	boolean bSuc = true;
    	try
    	{
	    	// False only if getting the instance or posting a message throws, for example when the
	    	// instance is null.
	    	AppActivity mActivity = AppActivity.getInstance();
	        Message message = new Message();
	        message.what = AppActivity.SHOW_LOADING;
	        // SHOW_LOADING is queued before SHOW_LOGIN on the same handler, so the handler sees it
	        // first. Keep this order.
	        mActivity.myHandler.sendMessage(message);	    
	        mActivity.myHandler.sendEmptyMessage(AppActivity.SHOW_LOGIN);
    	}
    	catch(Exception e)
    	{
    		bSuc = false;
    	}
	    	
	    return bSuc;    	
    }
    
    /**
     * 显示切换账号模块
     */
    public static boolean showReLogionView()
    {
    	boolean bSuc = true;
    	try
    	{
	    	AppActivity mActivity = AppActivity.getInstance();
	        Message message = new Message();
	        message.what = AppActivity.SHOW_LOADING;
	        // As in showLoginView, SHOW_LOADING must be queued before SHOW_RE_LOGIN.
	        mActivity.myHandler.sendMessage(message);	
	        mActivity.myHandler.sendEmptyMessage(AppActivity.SHOW_RE_LOGIN);
    	}
    	catch(Exception e)
    	{
    		bSuc = false;
    	}
	    	
	    return bSuc;    	
    }    
    
    /**
     * 注销
     */
    public static boolean sdkLogOut()
    {
    	boolean bSuc = true;
    	// Unlike the show methods, nothing is caught here; it returns true whenever it returns,
    	// and any exception goes to the caller.
    	AppActivity mActivity = AppActivity.getInstance();
    	mActivity.myHandler.sendEmptyMessage(AppActivity.SDK_LOGOUT);
        return bSuc;
    }
    
    /**
     * 进入计费界面
     */
    public static boolean showChargeView(String strInfo)
    {
    	boolean bSuc = true;
    	try
    	{
    		AppActivity mActivity = AppActivity.getInstance();
	    	// The inner catch takes every JSONException, including a missing key, prints it and
	    	// leaves bSuc true, so bad JSON returns true with no message sent. Only other
	    	// exceptions, such as a null instance, reach the outer catch and give false.
	    	try 
	        { 
	    	    JSONObject jsonObject = new JSONObject(strInfo); 
	            // All fourteen keys are required. Android's getInt also accepts numeric strings,
	            // so "amount":"60" gives 60, and getString turns numbers into text.
	            int amount = jsonObject.getInt("amount");
		   	    String serverID = jsonObject.getString("serverId");
		   	    String roleId = jsonObject.getString("roleId");
		   	    String roleName = jsonObject.getString("roleName");
		   	    int nExchangeRate = jsonObject.getInt("rate");
		   	    String strProductName = jsonObject.getString("productName");
		   	    String strServerName = jsonObject.getString("serverName");
		   	    String strCallBackInfo = jsonObject.getString("callBackInfo");
		   	    String productId = jsonObject.getString("productId");
		    	String callbackURL = jsonObject.getString("callbackURL");
		    	String lastMoney =  jsonObject.getString("lastMoney");
		    	String roleLevel =  jsonObject.getString("roleLevel");
		    	String sociaty =  jsonObject.getString("sociaty");
		    	String vipLevel =  jsonObject.getString("vipLevel");
	    	
		    	CommonSdkChargeInfo chargeInfo = new CommonSdkChargeInfo();
		    	chargeInfo.setAmount(amount);
		    	chargeInfo.setServerId(serverID);
		    	chargeInfo.setRoleId(roleId);
		    	chargeInfo.setRoleName(roleName);
		    	chargeInfo.setRate(nExchangeRate);
		    	chargeInfo.setProductName(strProductName);
		    	chargeInfo.setServerName(strServerName);
		    	chargeInfo.setCallBackInfo(strCallBackInfo);
		    	chargeInfo.setProductId(productId);
		    	chargeInfo.setCallbackURL(callbackURL);
		    	chargeInfo.setLastMoney(lastMoney);
		    	chargeInfo.setRoleLevel(roleLevel);
		    	chargeInfo.setSociaty(sociaty);
		    	chargeInfo.setVipLevel(vipLevel);
		    	// The whole request JSON is logged at error level under the tag "znl".
		    	Log.e("znl", strInfo);
		    	 
		    	Message chargeMsg = new Message(); 
		        chargeMsg.what = AppActivity.SHOW_CHARGE_VIEW;
		        chargeMsg.obj = chargeInfo; 
		        // The handler gets SHOW_CHARGE_VIEW with the CommonSdkChargeInfo as obj.
		        mActivity.myHandler.sendMessage(chargeMsg);
	    	} catch (JSONException e) { 
	            e.printStackTrace(); 
	        }
    	}
    	catch(Exception e)
    	{
    		bSuc = false;
    	}
	    	
	    return bSuc;    	
    }
    
    /**
     * 获取手机信息
     */
    public static String getPhoneInfo() {
        AppActivity mActivity = AppActivity.getInstance();
    	String info = mActivity.getSelfPhoneInfo();
    	return info;
    }
    
    /**
     * 初始化SDK扩展数据
     */
    public static boolean initSDKExtendData(String strInfo)
    {
    	
    	boolean bSuc = true;
    	// A null instance doesn't fail here; it fails at sendMessage inside the try, which returns
    	// false.
    	AppActivity mActivity = AppActivity.getInstance();
    	try
    	{
    		// All seven keys are required. Any failure, including a missing key, sends nothing
    		// and returns false. The what codes SEND_EXTEND_DATA, SEND_EXTEND_DATA_ROLE_CREATE
    		// and SEND_EXTEND_DATA_ROLE_LEVELUP tell the handler which of the three methods sent
    		// the data.
    		JSONObject jsonObject = new JSONObject(strInfo);
    		
    		
    		// getString turns numbers into text, so "roleLevel":10 is stored as "10".
    		String roleId = jsonObject.getString("roleId");
	    	String roleName = jsonObject.getString("roleName");
	    	String roleLevel = jsonObject.getString("roleLevel");
	    	String serverId = jsonObject.getString("serverId");
	    	String serverName = jsonObject.getString("serverName");
	    	String vipLevel = jsonObject.getString("vipLevel"); 
	    	String userMoney = jsonObject.getString("userMoney");
	    	
			// A fresh object is built on every call and handed to the handler as obj, so a later
			// call can't change data already queued.
			CommonSdkExtendData extendData = new CommonSdkExtendData();
			extendData.setRoleId(roleId);
			extendData.setRoleName(roleName);
			extendData.setRoleLevel(roleLevel);
			extendData.setServceId(serverId);
			extendData.setServceName(serverName);
			extendData.setVipLevel(vipLevel);
			extendData.setUserMoney(userMoney);
			
			Message extendMsg = new Message(); 
	        extendMsg.what = AppActivity.SEND_EXTEND_DATA;
	        extendMsg.obj = extendData; 
	        mActivity.myHandler.sendMessage(extendMsg);
	        
    	}
    	catch(Exception e)
    	{
    		bSuc = false;
    	}
    	return bSuc;    	
    }    
    /**
     * 创建角色扩展信息
     */
    public static boolean sendSDKExtendDataRoleCreate(String strInfo)
    {
    	
    	boolean bSuc = true;
    	AppActivity mActivity = AppActivity.getInstance();
    	try
    	{
    		
    		// Same fields and handling as initSDKExtendData; only the what code
    		// SEND_EXTEND_DATA_ROLE_CREATE differs.
    		JSONObject jsonObject = new JSONObject(strInfo);
    		
    		String roleId = jsonObject.getString("roleId");
	    	String roleName = jsonObject.getString("roleName");
	    	String roleLevel = jsonObject.getString("roleLevel");
	    	String serverId = jsonObject.getString("serverId");
	    	String serverName = jsonObject.getString("serverName");
	    	String vipLevel = jsonObject.getString("vipLevel"); 
	    	String userMoney = jsonObject.getString("userMoney");
	    	
			// The same per-call fresh object rule holds here and in the level-up method.
			CommonSdkExtendData extendData = new CommonSdkExtendData();
			extendData.setRoleId(roleId);
			extendData.setRoleName(roleName);
			extendData.setRoleLevel(roleLevel);
			extendData.setServceId(serverId);
			extendData.setServceName(serverName);
			extendData.setVipLevel(vipLevel);
			extendData.setUserMoney(userMoney);
			
			Message extendMsg = new Message(); 
	        extendMsg.what = AppActivity.SEND_EXTEND_DATA_ROLE_CREATE;
	        extendMsg.obj = extendData; 
	        mActivity.myHandler.sendMessage(extendMsg);
	        
    	}
    	catch(Exception e)
    	{
    		bSuc = false;
    	}
    	return bSuc;    	
    }
    
    /**
     * 提交角色扩展信息(等级提升了)
     */
    public static boolean sendSDKExtendDataRoleLevelUp(String strInfo)
    {
    	
    	boolean bSuc = true;
    	// As in the other two extend-data methods, a null instance surfaces at sendMessage inside
    	// the try and gives false.
    	AppActivity mActivity = AppActivity.getInstance();
    	try
    	{
    		// Same fields and handling as initSDKExtendData; only the what code
    		// SEND_EXTEND_DATA_ROLE_LEVELUP differs.
    		JSONObject jsonObject = new JSONObject(strInfo);
    		
    		String roleId = jsonObject.getString("roleId");
	    	String roleName = jsonObject.getString("roleName");
	    	String roleLevel = jsonObject.getString("roleLevel");
	    	String serverId = jsonObject.getString("serverId");
	    	String serverName = jsonObject.getString("serverName");
	    	String vipLevel = jsonObject.getString("vipLevel"); 
	    	String userMoney = jsonObject.getString("userMoney");
	    	
			CommonSdkExtendData extendData = new CommonSdkExtendData();
			extendData.setRoleId(roleId);
			extendData.setRoleName(roleName);
			extendData.setRoleLevel(roleLevel);
			extendData.setServceId(serverId);
			extendData.setServceName(serverName);
			extendData.setVipLevel(vipLevel);
			extendData.setUserMoney(userMoney);
			
			Message extendMsg = new Message(); 
	        extendMsg.what = AppActivity.SEND_EXTEND_DATA_ROLE_LEVELUP;
	        extendMsg.obj = extendData; 
	        mActivity.myHandler.sendMessage(extendMsg);
	        
    	}
    	catch(Exception e)
    	{
    		bSuc = false;
    	}
    	// True means the level-up message was queued, not that the handler has handled it.
    	return bSuc;    	
    }
}
