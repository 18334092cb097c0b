/*
 * Stand-in for the Cocos2d-x Lua bridge: there is no Lua here, so a call is only logged
 * (tag "Cocos2dxLuaJavaBridge") to show what reached Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaGlobalFunctionWithString(String name, String value) {
		Log.i("Cocos2dxLuaJavaBridge", name + " " + value);
		// Always 0 here; the real bridge returns the result of its native call into Lua.
		return 0;
	}
}
