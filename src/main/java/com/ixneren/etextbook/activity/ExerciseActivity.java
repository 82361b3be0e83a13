/*
 * Test activity that registers itself as the current activity and defines a JavaScript bridge
 * class whose methods return fixed chapter data and log a result.
 */
package com.ixneren.etextbook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixneren.etextbook.utils.LogUtils;

/**
 * 测试练习册用
 */
public class ExerciseActivity extends Activity {

    private final String mTag = "WebViewTest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.CURRENT_ACTIVITY = this;
    }

    public class JsInteration {
        @JavascriptInterface
        public String getChapterList() {
            LogUtils.i(mTag, "----------GetChapterList----------");

            // Fixed JSON: a list of chapters, each holding an sList of sections, each section
            // holding an eList of exercises with name and code.
            return "[{\"chapterName\":\"第一章\",\"sList\":[{\"name\":\"第一节\",\"eList\":[{\"name\":\"习题1\",\"code\":\"xxx\"}]}]}]";
        }

        @JavascriptInterface
        public void onSumResult(int result){
            Log.i(mTag, "onSumResult result=" + result);
        }
    }

}
