// Stand-in for the cocos2d-x engine's Lua bridge (org.cocos2dx.lib), which no registry serves. There is
// no Lua VM: each call to a global Lua function is logged and kept in a list that runs and tests read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** The calls received, in order, each as {function name, argument}. */
    public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<>());

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
        calls.add(new String[]{luaFunctionName, value});
        return 0;
    }
}
