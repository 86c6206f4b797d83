// Stand-in for the GPU: a GL10 that draws nothing, so the game's GL calls can run without one.
package com.obvora.standin;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * glGenTextures hands out the ids 1, 2, 3...; every other call does nothing and returns 0 (also
 * GL_NO_ERROR), "" or null as its return type needs.
 */
public class StandInGL10 {
    public static GL10 create() {
        final int[] nextId = { 1 };
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glGenTextures")) {
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            if (args[1] instanceof IntBuffer) ((IntBuffer) args[1]).put(nextId[0]++);
                            else ((int[]) args[1])[(Integer) args[2] + i] = nextId[0]++;
                        }
                    }
                    if (name.equals("equals")) return proxy == args[0];
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    if (name.equals("toString")) return "StandInGL10";
                    Class<?> type = method.getReturnType();
                    return type == int.class ? (Object) 0 : type == String.class ? "" : null;
                });
    }
}
