/*
 * Holds shared JSON field names, the local database and prefix names, and the base URLs for the
 * role and server endpoints. initBaseUrl must run before the URL getters are used. It picks a
 * server base and a role base from a config object according to a type code and stores them in
 * static fields. Each getter appends a fixed path to one of those bases. Until initBaseUrl
 * succeeds, both bases are "", so the getters return only the bare path.
 */
package com.elvano.gserver.utils;

import com.elvano.uapm.utils.BCoreLog;

import org.json.JSONObject;

/**
 * Constant: 常用常量。
 *
 */
public class Constant
{
    public static final String DATA = "data";

    public static final String COLUMNS = "columns";

    public static final String APP_ID = "appId";

    public static final String DEVICE_ID = "deviceId";

    public static final String USER_ID = "userId";

    public static final String OPGAME_ID = "opgameId";

    public static final String OP_ID = "opId";

    public static final String GAME_ID = "gameId";

    public static final String PACKAGE_ID = "packageId";

    public static final String SERVER_IDS = "serverIds";

    public static final String SERVER_ID = "serverId";

    /**
     * Database name that GSDBUtil passes to DbUtils.create.
     */
    public static final String DB_NAME = "gsdkv2_d";

    public static final String PRE_NAME = "gsdkv2_t";

    public static final String PAGE_NO = "pageNo";

    public static final String PAGE_SIZE = "pageSize";

    public static final String GRADE = "grade";

    public static final String VIP_GRADE = "vipGrade";

    public static final String ROLE_ID = "roleId";

    public static final String ROLE_NAME = "roleName";

    public static final String IS_MIX = "isMix";

    public static final String CREATE_TIME = "createTime";

    public static final String MODIFY_TIME = "modifyTime";

    public static final String LOGIN_TIME = "loginTime";

    public static final String EXTEND = "extend";

    private static final String URL_TYPE_DEBUG = "0";

    private static final String URL_TYPE_CHINA = "1";

    private static final String URL_TYPE_FOREIGN = "2";

    private static final String URL_TYPE_FOREIGN_TW = "3";

    /**
     * The type last given to initBaseUrl. getAppIdUrl reads it, and it is stored even if reading
     * the URLs then fails.
     */
    private static String URL_TYPE = "";

    private static String BASE_ROLE_URL = "";

    private static String BASE_SERVER_URL = "";

    /**
     * Example: type "1" reads chinaServer and chinaRole. Any type other than "0" or "1", including
     * "2", "3", "" and null, falls to the foreign keys.
     */
    public static void initBaseUrl(final String type, final JSONObject object)
    {
        URL_TYPE = type;
        try
        {
            if (URL_TYPE_DEBUG.equals(type))
            {
                // debug
                BASE_SERVER_URL = object.getString("debugServer");
                // If the server key was read but this key is missing, getString throws. The server
                // base is then already updated while the role base keeps its previous value.
                BASE_ROLE_URL = object.getString("debugRole");

            } else if (URL_TYPE_CHINA.equals(type))
            {
                // china
                BASE_SERVER_URL = object.getString("chinaServer");
                BASE_ROLE_URL = object.getString("chinaRole");
            } else
            {
                // foreign
                BASE_SERVER_URL = object.getString("foreignServer");
                BASE_ROLE_URL = object.getString("foreignRole");
            }
        } catch (Exception e)
        {
            // A missing key or a null object ends up here. The bases not yet assigned keep their
            // earlier values.
            e.printStackTrace();
            BCoreLog.d("xsdk 域名解析失败,请检测base_config文件==");
        }
    }

    public static String getAppIdUrl()
    {
        // Only type "1" selects the first suffix; every other stored type, including the initial
        // "", gets the second.
        return URL_TYPE_CHINA.equals(URL_TYPE) ? ".elvano.com" : ".gtarcade.com";
    }

    public static String getUrlQueryRoles()
    {
        // Every role endpoint is built on BASE_ROLE_URL and every server endpoint on
        // BASE_SERVER_URL, so both depend on the same initBaseUrl call.
        return BASE_ROLE_URL + "/gameRole/queryGameRoleList";
    }

    public static String getUrlUpdateRoles()
    {
        return BASE_ROLE_URL + "/gameRole/batchUpdateGameRoles";
    }

    public static String getUrlDeleteRole()
    {
        return BASE_ROLE_URL + "/gameRole/deleteGameRole";
    }

    public static String getUrlDeleteRoleNew()
    {
        return BASE_ROLE_URL + "/gameRole/v2/deleteGameRole";
    }

    public static String getUrlUpdateTime()
    {
        return BASE_ROLE_URL + "/gameRole/updateLoginTime";
    }

    public static String getUrlQueryServers()
    {
        return BASE_SERVER_URL + "/server/queryServerList";
    }

    public static String getUrlQueryRecoServers()
    {
        return BASE_SERVER_URL + "/server/queryRecoServerList";
    }

    public static String getUrlQueryPointServers()
    {
        return BASE_SERVER_URL + "/server/queryAppointServer";
    }

}
