package org.cocos2dx.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Cocos2d-x Lua bridge. There is no Lua engine here: each call is printed and
 * the last value given to each Lua function handle is kept, so the game side can be played.
 */
public class Cocos2dxLuaJavaBridge {

    public static final Map<Integer, String> received = new ConcurrentHashMap<Integer, String>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("Lua function " + luaFunctionId + " <- " + value);
        received.put(luaFunctionId, value == null ? "" : value);
        return 0;
    }
}
