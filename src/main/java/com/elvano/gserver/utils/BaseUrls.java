/*
 * Loads a JSON configuration file from the app's assets once and hands out named sections of it.
 * The first successful call to getUrlConfigByFile reads and parses the whole file and caches the
 * result in urlModule. Later calls, even with a different file name, only look up a section in
 * that cached object. A read or parse failure leaves nothing cached, so the next call tries the
 * file again. A single shared instance is handed out by getInstance.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础URL处理类，参考关联：assets/base_config.json
 * 
 */
public class BaseUrls
{
    /**
     * Cache of the parsed file. It stays null until a non-empty file parses successfully.
     */
    private JSONObject urlModule = null;

    private BaseUrls()
    {

    }

    /**
     * The holder class is loaded on first access, so the one instance is created lazily and only
     * once.
     */
    public synchronized static BaseUrls getInstance()
    {
        return InstanceImpl.mInstance;
    }

    public JSONObject getUrlConfig(final Context context, final String module)
    {
        // Always reads the default asset name; after the first success, the cache is used whatever
        // file is named.
        return getUrlConfigByFile(context, module, "base_config.json");
    }

    public JSONObject getUrlConfigByFile(final Context context, final String module, final String filePath)
    {
        JSONObject urls = null;
        // A cache miss reads and parses the file. If the file parses but the module key is absent,
        // the parsed object is still cached and null is returned.
        if (null == urlModule)
        {
            String httpUrl = readFileToString(context, filePath);
            if (!TextUtils.isEmpty(httpUrl))
            {
                try
                {
                    urlModule = new JSONObject(httpUrl);
                    urls = urlModule.getJSONObject(module);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            try
            {
                // The cached object is reused here, so the filePath argument is ignored on this
                // branch.
                urls = urlModule.getJSONObject(module);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Null is returned when the module is missing, the file is empty or the text fails to
        // parse.
        return urls;
    }

    /**
     * Lines are joined without separators. A read error is printed and "" is returned, so no
     * partial text reaches the parser.
     */
    private String readFileToString(final Context context, final String fileName)
    {
        InputStream inStream = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        try
        {
            inStream = context.getAssets().open(fileName);
            br = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
            sb.append(br.readLine());
            while (br.ready())
            {
                String str = br.readLine();
                str = null != str ? str : "";
                sb.append(str);
            }
            br.close();
            inStream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
            sb.setLength(0);
        } catch (Exception e)
        {
            e.printStackTrace();
            sb.setLength(0);
        }
        return sb.toString();
    }

    private static class InstanceImpl
    {
        /**
         * Created when InstanceImpl is first touched, which happens in getInstance.
         */
        private static final BaseUrls mInstance = new BaseUrls();
    }
}
