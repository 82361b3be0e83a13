/*
 * Downloads one XML response over HTTP on its own thread and hands the bytes to a listener.
 * Callers set the parameters and listener before start(). run() opens the connection through
 * getOpenedHttpConnByDownParam, which also sends any request XML, then reads the whole body into
 * memory and reports success or failure with the parameter's XmlType. A volatile stop flag,
 * settable from another thread, is checked after the response code, between reads and just before
 * the success callback, so stopping suppresses the completion call.
 */
package com.ixneren.etextbook;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * @ClassName XmlDownloadThread
 * @Description 基于http的xml下载
 */
public class XmlDownloadThread extends Thread {
    //XmlDownLoadThread日志TAG
    private static final String TAG_DOWNLOADTHREAD = "XmlDownLoadThread";

    /**
     * Read directly by run() and getOpenedHttpConnByDownParam, so it must be set before either
     * runs.
     */
    private DownloadParam downloadParam;
    /**
     * May stay null; every callback is guarded by a null check, so the download then runs without
     * reporting.
     */
    private XmlDownloadListener listener;
    /**
     * Written by setStop from another thread and read in the download loop; volatile makes the new
     * value visible without locking.
     */
    private volatile boolean isStop = false;

    /**
     * 设定要下载的xml信息
     *
     * @param downloadParam
     */
    public void setDownloadParam(DownloadParam downloadParam) {
        this.downloadParam = downloadParam;
    }

    public void setDownloadListener(XmlDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 设置是否停止下载
     *
     * @param isStop
     */
    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    /**
     * 打开从服务器上下载指定xml的http连接
     *
     * @return
     * @throws IOException
     */
    public HttpURLConnection getOpenedHttpConnByDownParam()
            throws IOException {
        // Returns null when no URL is set; otherwise the returned connection already has its
        // request body written, so the caller only reads the response.
        HttpURLConnection conn = null;
        try {
            // 条件判断,如果下载url没有给出直接退出
            if (downloadParam.getDownloadUrl() == null) {
                return null;
            }

            URL url = new URL(downloadParam.getDownloadUrl());
            conn = (HttpURLConnection) url.openConnection();
            // Connect timeout 50 s and read timeout 10 s, in milliseconds; a read stalled longer
            // than 10 s throws and ends in onDownloadFail.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Charset", "UTF-8");
            // Type viewBookInfoByCode gets a fixed extra header and keeps the connection's default
            // method; every other type uses the method from the parameters.
            if (XmlType.viewBookInfoByCode == downloadParam.getXmlType()){
                conn.setRequestProperty("security", "ChineseAll&*(");
            }else {
                conn.setRequestMethod(downloadParam.getRequestMethod());
            }
            // 当存在xml请求数据的时候，需要对connection的连接进行写操作，向服务器发送请求
            if (downloadParam.getRequestXml() != null && downloadParam.getRequestXml().length() > 0) {
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(outputStream);
                writer.write(downloadParam.getRequestXml());
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG_DOWNLOADTHREAD, "GetOpenedHttpConnByDownParam error:" + e.getMessage());
            e.printStackTrace();
            // Disconnect here because the caller gets no connection on failure; the rethrown
            // exception is reported by run().
            if (conn != null) {
                conn.disconnect();
            }
            throw e;
        }

        return conn;
    }

    /**
     * 输入流转换为字符，解析xml
     * @param is
     * @return
     */
    private static String getStringFromInputStream(InputStream is) {
        // Joins lines without separators, so line breaks are dropped; on a read error it logs and
        // returns whatever was read so far.
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            //定位错误信息
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }

            }
        }
        return sb.toString();
    }


    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // A null return (no URL) makes getResponseCode throw, which the catch below reports as
            // a failure.
            conn = getOpenedHttpConnByDownParam();
            int responseCode = conn.getResponseCode();
            // Checked after the blocking getResponseCode, so a stop requested while connecting
            // skips all callbacks.
            if (isStop)
                return;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 下载从服务器过来的数据流
                /**
                 * 解决数据流传递时，不能保证数据一次性全部获取的问题
                 * */

                byte[] array = new byte[10 * 1024];
                InputStream in = conn.getInputStream();
                int arrayLenth = 0;
                // Each read fills a 1 KB scratch buffer that is appended to array, which starts at
                // 10 KB and grows.
                int length = 1024;
                byte[] bt = new byte[length];
                int len;
                boolean isReadingFinish = false;
                try {
                    while (!isStop && (len = in.read(bt, 0, length)) != -1) {
                        // 数据超出数组容量时扩容
                        if (arrayLenth + len > array.length) {
                            array = Arrays.copyOf(array, Math.max(array.length * 2, arrayLenth + len));
                        }
                        System.arraycopy(bt, 0, array, arrayLenth, len);
                        arrayLenth = arrayLenth + len;
                    }
                    // Also set when the loop exits because of isStop; the later stop check then
                    // suppresses the callback.
                    isReadingFinish = true;
                } finally {
                    in.close();
                }
                if (isReadingFinish) {
                    // Wraps only the filled prefix, so unused capacity in array is not passed on.
                    ByteArrayInputStream data = new ByteArrayInputStream(array, 0, arrayLenth);
                    if (isStop) {
                        return;
                    }

                    if (listener != null) {
                        listener.onDownloadComplete(
                                downloadParam.getXmlType(), data);
                    }
                }
            } else {//不是200就是下载失败了
                // Any status other than 200, including other 2xx codes, is reported as a failure
                // carrying that status code.
                if (listener != null) {
                    listener.onDownloadFail(downloadParam.getXmlType(),
                            responseCode, -1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_DOWNLOADTHREAD, "XmlDownLoadThread run error:" + e.getMessage());
            if (listener != null) {
                // Exceptions report their message instead of a status code; both failure paths
                // pass -1 as the last argument.
                listener.onDownloadFail(downloadParam.getXmlType(),
                        e.getMessage(), -1);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


}
