/*
 * Static helpers for factory-mode code: reading Android system properties through reflection,
 * detecting a factory build from one of them, creating a Samsung SemServiceManager when its class
 * exists, and formatting bytes as uppercase hex. isFactoryBinary builds on getSystemProperty.
 */
package com.cydarex.factory.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.service.SemService.SemServiceManager;

import java.lang.reflect.Method;

public class CommonUtil {

    public static boolean isFactoryBinary() {

        // getSystemProperty yields an empty string when the lookup throws, so a failed read counts
        // as a non-factory build.
        if (getSystemProperty("ro.factory.factory_binary").equals("factory")) {
            return true;
        }
        return false;
    }

    public static SemServiceManager getSemServiceManager(Context context) {

        SemServiceManager semServiceManager = null;

        try {
            // If the Samsung class is absent at runtime, the error is caught and null is returned,
            // so callers must check for null.
            semServiceManager = new SemServiceManager(context);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        return semServiceManager;
    }

    public static String bytesToHex(byte[] bytes)
    {
        if(bytes != null) {
            char[] result = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Output puts the high nibble first: byte 0x3C gives '3' then 'C'. Masking before
                // the shift keeps negative bytes in range 0 to 15.
                result[i * 2] = HEX_CHARS[(bytes[i] & 0xF0) >>> 4];
                result[i * 2 + 1] = HEX_CHARS[bytes[i] & 0x0F];
            }
            // An empty array gives an empty string; null input gives null.
            return new String(result);
        }else
            return null;
    }

    public static String byteToHex(byte byte_value) {
        char[] result = new char[2];
        result[0] = HEX_CHARS[(byte_value & 0xF0) >>> 4];
        result[1] = HEX_CHARS[byte_value & 0x0F];

        return new String(result);
    }

    private static final char[] HEX_CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    public static String getSystemProperty(String propName) {
        String propValue = "";

        if (!TextUtils.isEmpty(propName)) {
            try {
                // android.os.SystemProperties is hidden, so it is reached by reflection
                Class<?> clz = Class.forName("android.os.SystemProperties");
                Method method = clz.getMethod("get", String.class);
                // SystemProperties.get is static, so the object passed to invoke is ignored.
                propValue = (String) method.invoke(clz, propName);
            } catch (Exception ex) {
                Log.e("SemFactoryCommonUtil", "Fail to get system property"+ex);
                propValue = "";
            }
        }

        Log.d("SemFactoryCommonUtil","Property value : " + propValue);
        return propValue;
    }

}
