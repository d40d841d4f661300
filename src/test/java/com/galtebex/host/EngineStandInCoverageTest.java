package com.galtebex.host;

import static org.junit.Assert.assertTrue;

import com.galtebex.asxi.airshowlib.NativeInterface;

import org.junit.Test;
import org.robolectric.annotation.Implementation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every native of NativeInterface has its stand-in, and no stand-in replaces a Java method. */
public class EngineStandInCoverageTest
{
    @Test
    public void everyNativeHasAnImplementationAndNoCallbackIsShadowed()
    {
        List<String> wrong = new ArrayList<>();
        for (Method n : NativeInterface.class.getDeclaredMethods())
        {
            Method s = find(n);
            boolean isNative = Modifier.isNative(n.getModifiers());
            if (isNative && (s == null || !Modifier.isStatic(s.getModifiers()) || !Modifier.isProtected(s.getModifiers())))
                wrong.add("no static @Implementation for native " + n);
            if (!isNative && s != null)
                wrong.add("@Implementation replaces the Java method " + n);
        }
        assertTrue(String.join("\n", wrong), wrong.isEmpty());
    }

    static Method find(Method n)
    {
        for (Method s : ShadowNativeInterface.class.getDeclaredMethods())
            if (s.isAnnotationPresent(Implementation.class) && s.getName().equals(n.getName())
                    && Arrays.equals(s.getParameterTypes(), n.getParameterTypes()) && s.getReturnType() == n.getReturnType())
                return s;
        return null;
    }
}
