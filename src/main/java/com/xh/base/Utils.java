/*
 * Static helpers that read a manifest meta-data value and fetch an HTTP URL with GET, either as a
 * stream or as a string built on that stream. Failures come back as an empty string or null rather
 * than as exceptions.
 */
package com.xh.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Utils {
    /**
     * Looks the key up in the application's meta-data and converts any value type with toString,
     * so an integer 5 becomes "5". Returns "" when there is no meta-data or no such key.
     */
    public static String GetAppMetaData(Context context, String key) {
        String v = "";
        try{
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return "";
            }

            Object obj = appInfo.metaData.get(key);
            if (obj == null)return "";

            v = obj.toString();
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Returns the response body only for status 200; a malformed URL, any other status or an
     * IOException gives null. The caller owns the returned stream and must close it.
     */
    public static InputStream GetHttpInputStream(String urlpath){
        InputStream inputStream=null;

        URL url = null;
        try {
            url = new URL(urlpath);
        } catch (MalformedURLException e) {
            return null;
        }

        HttpURLConnection httpConn = null;
        try {
            httpConn =(HttpURLConnection)url.openConnection();
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("GET");

            httpConn.connect();
            if (httpConn.getResponseCode()==200){
                inputStream = httpConn.getInputStream();
            }

        } catch (IOException e) {
        }


        return inputStream;
    }

    /**
     * Joins the lines without their line breaks, so a body of "a\nb" becomes "ab". Returns "" when
     * no stream was obtained, which callers can't tell apart from an empty body.
     */
    public static String getFetchHttpAsString(String url){
        StringBuffer stringBuffer  = new StringBuffer();
        InputStream inputStream = Utils.GetHttpInputStream(url);

        if (inputStream == null)return "";

        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String str = null;
        try {
            while((str = bufferedReader.readLine()) != null)
            {
                stringBuffer.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closes the reader chain and the underlying stream once reading ends, including after a
        // read error.
        try {
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }
}
