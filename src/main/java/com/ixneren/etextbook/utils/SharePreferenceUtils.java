/*
 * Turns a list of strings into one Base64 text and back again through Java object serialization,
 * so the list can be stored as a single string value. String2SceneList reverses SceneList2String,
 * and both use the same Base64.DEFAULT flag. When a stream step inside the try fails, the error is
 * logged and null is returned instead of a list or string.
 */
package com.ixneren.etextbook.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class SharePreferenceUtils {
    private static final String mTag = "SharePreferenceUtils";

    public static String SceneList2String(List<String> SceneList) {
        // 使用ByteArrayOutputStream,实现了一个输出流，其中的数据被写入一个byte数组
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();

        // Stays null when writeObject throws, so callers must be ready for a null result.
        String SceneListString = null;

        try {
            // 用于将对象写入 OutputStream
            ObjectOutputStream mObjectOutputStream = new ObjectOutputStream(
                    mByteArrayOutputStream);

            mObjectOutputStream.writeObject(SceneList);

            byte[] mobileBytes = mByteArrayOutputStream.toByteArray();

            // Base64.DEFAULT can insert line breaks into long output; decoding with the same flag
            // accepts them again.
            SceneListString = new String(Base64.encode(mobileBytes,
                    Base64.DEFAULT));

            mObjectOutputStream.close();
        } catch (IOException e) {

            LogUtils.e(mTag, "列表转换为字符串异常" + e);
            e.printStackTrace();

        }

        return SceneListString;
    }

    public static List<String> String2SceneList(String SceneListString) {

        // Decoding runs outside the try, so a null argument or malformed Base64 text throws to the
        // caller instead of returning null.
        byte[] mobileBytes = Base64.decode(SceneListString.getBytes(),
                Base64.DEFAULT);
        // 相关的字节数组的字节输入流的创建
        ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(
                mobileBytes);
        List<String> SceneList = null;

        try {

            ObjectInputStream mObjectInputStream = new ObjectInputStream(
                    mByteArrayInputStream);
            // A stored object that is not a List fails this cast, which the catch turns into a
            // null result; the element type is not checked here.
            SceneList = (List<String>) mObjectInputStream.readObject();
            mObjectInputStream.close();

        } catch (Exception e) {
            LogUtils.e(mTag, "字符串转换为列表异常" + e);
            e.printStackTrace();
        }
        return SceneList;
    }
}
