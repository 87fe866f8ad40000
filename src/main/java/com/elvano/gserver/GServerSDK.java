/*
 * Keeps a game's role records in step with a remote role service and fetches paged server lists.
 * Public calls build form parameter maps, then hand a job to the shared single-thread executor.
 * Each job posts through request, reads the answer's code and msg fields, updates the local
 * GSDBUtil store and hands the callback to onMain. Role writes are marked pending by keepPending
 * and flushed by upload, which the query and delete paths force before asking the service, so
 * local changes go out first. init must run before any other call, since every job reads mAppId
 * and mContext.
 */
package com.elvano.gserver;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSDBServerResult;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.utils.BaseUrls;
import com.elvano.gserver.utils.Constant;
import com.elvano.gserver.utils.CustomExecutor;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.uapm.utils.MD5Utils;
import com.elvano.uapm.utils.HttpResponse;
import com.elvano.uapm.utils.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the game's role and server-list service (addresses: "gserver" in base_config.json,
 * paths and parameter names: Constant). Every job runs on CustomExecutor's one thread in call
 * order; answers come back on the main thread. Reported roles are kept in GSDBUtil and sent in one
 * batch at most once per update interval; a role query first sends what is pending, merges the
 * service's list into the cache and answers the cache's legal roles, the last entered first.
 */
public class GServerSDK {

  /** The service's code for success. */
  private static final int CODE_OK = 0;

  /** No answer could be read from the service. */
  private static final int CODE_NO_ANSWER = -2;

  /** queryLastLogin found no role. */
  private static final int CODE_NO_ROLE = -3;

  /**
   * Key of the per-role object in a role-query answer; its text is handed to GSDBUtil.updateLegal.
   */
  private static final String SERVER_INFO = "serverInfo";

  /**
   * Sent as the app id parameter on every request; null until init runs.
   */
  private String mAppId;

  /**
   * The application context, so the singleton never holds an Activity; GSDBUtil and BaseUrls
   * receive it.
   */
  private Context mContext;

  /**
   * Minimum milliseconds between batched uploads. It is volatile because setUpdateInterval runs on
   * the caller's thread while upload reads it on the executor thread. It is 0 until set, which
   * lets every upload through.
   */
  private volatile long mUpdateInterval;

  /**
   * Start time of the last successful batch upload. Only code running on the executor thread reads
   * or writes it, so it needs no lock.
   */
  private long mLastUpload;

  private GServerSDK() {
  }

  /**
   * Lazy holder idiom: the JVM creates the instance on first access to InstanceImpl, thread-safely
   * and without locks.
   */
  public static GServerSDK getInstance() {
    return InstanceImpl.mInstance;
  }

  private static class InstanceImpl {
    private static final GServerSDK mInstance = new GServerSDK();
  }

  /**
   * urlType picks the debug ("0"), china ("1") or foreign (any other) addresses.
   */
  public void init(String appId, String appKey, String urlType, Context context) {
    mAppId = appId;
    mContext = context.getApplicationContext();
    // Picks the base URL set for urlType out of the gserver block of base_config.json; Constant's
    // URL getters read from it afterwards.
    Constant.initBaseUrl(urlType, BaseUrls.getInstance().getUrlConfig(mContext, "gserver"));
  }

  /**
   * Takes seconds and stores milliseconds. Multiplying by 1000L widens to long first, so 3,000,000
   * seconds becomes 3,000,000,000 ms without int overflow.
   */
  public void setUpdateInterval(int seconds) {
    mUpdateInterval = seconds * 1000L;
  }

  /**
   * Always asks the service; it never reads or writes a stored answer.
   */
  public void queryGameServers(Activity activity, String gameId, String opId, String opGameId, int pageSize, int pageNo, String packageId,
      GServerCallBack callBack, JSONArray backColums) {
    queryServers(Constant.getUrlQueryServers(), serverParams(gameId, opId, opGameId, pageSize, pageNo, packageId, backColums), false, false,
        callBack);
  }

  /**
   * Each answer is kept under the md5 of its query; isCache "1" answers from that copy when there
   * is one.
   */
  public void queryRecoServers(Activity activity, String gameId, String opId, String opGameId, int pageSize, int pageNo, String isCache,
      String packageId, GServerCallBack callBack, JSONArray backColums) {
    // Only the exact text "1" allows a cached answer; "true", "0" or null always ask the service,
    // though the answer is still stored.
    queryServers(Constant.getUrlQueryRecoServers(), serverParams(gameId, opId, opGameId, pageSize, pageNo, packageId, backColums), true,
        "1".equals(isCache), callBack);
  }

  /**
   * Flushes pending roles, refreshes the cache from the service, and answers every legal cached
   * role for the user.
   */
  public void queryGameRoles(Activity activity, String gameId, String opId, String opGameId, String userId, String packageId,
      JSONArray backColums, GSRolesCallBack callBack) {
    queryRoles(gameId, opId, opGameId, userId, packageId, backColums, false, callBack);
  }

  /**
   * Answers only the last entered role; no role is a failure.
   */
  public void queryLastLogin(Activity activity, String gameId, String opId, String opGameId, String userId, String packageId,
      JSONArray backColums, GSRolesCallBack callBack) {
    queryRoles(gameId, opId, opGameId, userId, packageId, backColums, true, callBack);
  }

  public void createRole(Activity activity, final long createTime, final GSGameRole role) {
    CustomExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        GSDBRole dbRole = toDBRole(role);
        // Replaces the role's own create time, which toDBRole copied, with the caller's
        // createTime.
        dbRole.setCreateTime(createTime);
        dbRole.setCreated(true);
        upload(keepPending(dbRole), role.getGameId(), role.getOpId(), false);
      }
    });
  }

  public void updateRole(Activity activity, final GSGameRole role) {
    CustomExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        // Subject to the interval: if an upload ran recently, the role stays pending until a later
        // upload or a query or delete forces one.
        upload(keepPending(toDBRole(role)), role.getGameId(), role.getOpId(), false);
      }
    });
  }

  /**
   * Merges the role into the cache as updateRole does, keeps the login time here and sends it; the
   * pending role reaches the service first when the interval allows.
   */
  public void enterGame(Activity activity, final GSGameRole role) {
    CustomExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        GSDBUtil db = keepPending(toDBRole(role));
        // One timestamp serves both the cached login time and the update-time request, so the two
        // agree.
        long now = System.currentTimeMillis();
        db.saveLoginTime(role.getGameId(), role.getOpId(), role.getUserId(), role.getServerId(), role.getRoleId(), now);
        // This runs before the login-time request, so a pending role can reach the service ahead
        // of its login time.
        upload(db, role.getGameId(), role.getOpId(), false);
        Map<String, String> params = roleParams(role);
        params.put(Constant.LOGIN_TIME, String.valueOf(now));
        JSONObject json = request(Constant.getUrlUpdateTime(), params);
        // The result is only logged; enterGame has no callback, so the caller never learns whether
        // the update-time request failed.
        BCoreLog.d("GServerSDK:enterGame|" + code(json) + "," + msg(json));
      }
    });
  }

  public void deleteRole(Activity activity, GSGameRole role, GSDeleteCallBack callBack) {
    // The service identifies the role by user, server and role id; the local row is dropped only
    // on code 0.
    delete(Constant.getUrlDeleteRole(), roleParams(role), role, callBack);
  }

  /**
   * The v2 path takes the whole role as data.
   */
  public void deleteRoleNew(Activity activity, GSGameRole role, GSDeleteCallBack callBack) {
    Map<String, String> params = params(role.getGameId(), role.getOpId());
    // toDBRole stamps the modify time with now, so the sent data carries the moment of the delete.
    params.put(Constant.DATA, toJson(toDBRole(role)).toString());
    delete(Constant.getUrlDeleteRoleNew(), params, role, callBack);
  }

  /**
   * cached decides whether answers are stored, and fromCache decides whether a stored answer
   * replaces the request. Both are true only for recommended servers.
   */
  private void queryServers(final String url, final Map<String, String> params, final boolean cached, final boolean fromCache,
      final GServerCallBack callBack) {
    CustomExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        GSDBUtil db = GSDBUtil.getInstance(mContext);
        // Cache key: md5 of the URL followed by the params in key order. TreeMap makes the text
        // independent of HashMap iteration order, e.g. url + "{k1=v1, k2=v2}" is the same for
        // every call with the same values.
        String md5 = MD5Utils.md5Hex(url + new TreeMap<>(params));
        GSDBServerResult result = cached ? db.queryServerResult(md5) : null;
        // When the stored text no longer parses, parse gives null and code reports -2; the service
        // is not asked instead.
        final JSONObject json = fromCache && result != null ? parse(result.getResult()) : request(url, params);
        final int code = code(json);
        // A failure answer is checked before caching, so it never overwrites a stored good answer.
        if (code != CODE_OK) {
          onMain(new Runnable() {
            @Override public void run() {
              callBack.onFailure(code, msg(json));
            }
          });
          return;
        }
        if (cached) {
          // First good answer for this query: a new row keyed by the md5.
          if (result == null) {
            result = new GSDBServerResult();
            result.setQueryMd5(md5);
          }
          // An answer read from the cache is saved back unchanged.
          result.setResult(json.toString());
          db.saveOrUpdateServerResult(result, mContext);
        }
        JSONObject data = json.optJSONObject(Constant.DATA);
        // A missing data object or list gives an empty page with totalCount 0, not a failure.
        JSONArray list = data == null ? null : data.optJSONArray("list");
        final List<String> servers = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
          // Each server goes back as its JSON text, not parsed into a type.
          servers.add(list.optJSONObject(i).toString());
        }
        final int totalCount = data == null ? 0 : data.optInt("totalCount");
        onMain(new Runnable() {
          @Override public void run() {
            callBack.onSuccess(totalCount, servers);
          }
        });
      }
    });
  }

  private void queryRoles(final String gameId, final String opId, String opGameId, final String userId, String packageId,
      JSONArray backColums, final boolean lastOnly, final GSRolesCallBack callBack) {
    // The params are built on the caller's thread; only the network and cache work runs on the
    // executor.
    final Map<String, String> params = params(gameId, opId);
    params.put(Constant.OPGAME_ID, opGameId);
    params.put(Constant.USER_ID, userId);
    params.put(Constant.PACKAGE_ID, packageId);
    // backColums is copied, so adding server_id never changes the caller's array.
    if (backColums != null) {
      // the cache files each role's server by its server_id (GSDBUtil.updateLegal)
      JSONArray columns = new JSONArray();
      for (int i = 0; i < backColums.length(); i++) {
        columns.put(backColums.opt(i));
      }
      // A text search on the array's JSON, with the quotes as part of the pattern, so "server_id"
      // matches but a column such as "x_server_id" does not.
      if (!columns.toString().contains("\"server_id\"")) {
        columns.put("server_id");
      }
      params.put(Constant.COLUMNS, columns.toString());
    }
    CustomExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        GSDBUtil db = GSDBUtil.getInstance(mContext);
        // now is true, so the interval is ignored: pending local changes are sent before the
        // service's list is requested.
        upload(db, gameId, opId, true);
        final JSONObject json = request(Constant.getUrlQueryRoles(), params);
        final int code = code(json);
        if (code != CODE_OK) {
          onMain(new Runnable() {
            @Override public void run() {
              callBack.onFailure(code, msg(json));
            }
          });
          return;
        }
        JSONArray data = json.optJSONArray(Constant.DATA);
        List<GSDBRole> remote = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
          GSDBRole role = fromJson(data.optJSONObject(i));
          // Rows from the service are marked updated, so upload does not send them back.
          role.setUpdated(true);
          remote.add(role);
        }
        db.saveOrUpdate(remote);
        // This second pass runs after all rows are saved; entries without a serverInfo object skip
        // updateLegal.
        for (int i = 0; data != null && i < data.length(); i++) {
          JSONObject serverInfo = data.optJSONObject(i).optJSONObject(SERVER_INFO);
          if (serverInfo != null) {
            db.updateLegal(gameId, opId, userId, serverInfo.toString());
          }
        }
        db.clearRoles(gameId, opId, userId, false, remote);
        final List<GSGameRole> roles = new ArrayList<>();
        List<GSDBRole> legal = db.queryLegalData(gameId, opId, userId, false);
        // With lastOnly the loop stops after index 0, e.g. three legal roles give a one-item list.
        for (int i = 0; legal != null && i < legal.size() && !(lastOnly && i > 0); i++) {
          roles.add(toGameRole(legal.get(i)));
        }
        onMain(new Runnable() {
          @Override public void run() {
            // An empty list is a success for a full query but failure -3 for lastOnly.
            if (lastOnly && roles.isEmpty()) {
              callBack.onFailure(CODE_NO_ROLE, "no role");
            } else {
              callBack.onSuccess(roles);
            }
          }
        });
      }
    });
  }

  /**
   * Forces pending roles out first, then removes the role from the cache only when the service
   * answers code 0; after a failed delete the local row stays.
   */
  private void delete(final String url, final Map<String, String> params, final GSGameRole role, final GSDeleteCallBack callBack) {
    CustomExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        GSDBUtil db = GSDBUtil.getInstance(mContext);
        upload(db, role.getGameId(), role.getOpId(), true);
        final JSONObject json = request(url, params);
        final int code = code(json);
        if (code == CODE_OK) {
          db.deleteRole(toDBRole(role));
        }
        onMain(new Runnable() {
          @Override public void run() {
            callBack.onComplete(code == CODE_OK, code, msg(json));
          }
        });
      }
    });
  }

  /**
   * Merges the role into the cache and marks it pending, so the next upload sends it; returns the cache.
   */
  private GSDBUtil keepPending(GSDBRole dbRole) {
    GSDBUtil db = GSDBUtil.getInstance(mContext);
    db.saveOrUpdate(dbRole, false);
    db.saveUpdated(dbRole, false);
    return db;
  }

  /**
   * Sends the game's roles not yet updated in one batch, unless one was sent within the update
   * interval and now is false.
   */
  private void upload(GSDBUtil db, String gameId, String opId, boolean now) {
    // Taken before the request, so mLastUpload records when the batch started, not when it
    // finished.
    long time = System.currentTimeMillis();
    // E.g. with an interval of 60000 ms and a last upload at t=100000, a call at t=150000 returns
    // here and one at t=160000 proceeds.
    if (!now && time - mLastUpload < mUpdateInterval) {
      return;
    }
    List<GSDBRole> pending = db.queryUpdateData(gameId, opId);
    // With nothing pending there is no request and mLastUpload stays unchanged, so the next call
    // is not held back.
    if (pending == null || pending.isEmpty()) {
      return;
    }
    JSONArray data = new JSONArray();
    for (GSDBRole role : pending) {
      data.put(toJson(role));
    }
    Map<String, String> params = params(gameId, opId);
    params.put(Constant.DATA, data.toString());
    JSONObject json = request(Constant.getUrlUpdateRoles(), params);
    // Only success marks the batch updated and restarts the interval; on failure the rows stay
    // pending for the next call.
    if (code(json) == CODE_OK) {
      db.saveUpdated(pending, true);
      mLastUpload = time;
    } else {
      BCoreLog.w("GServerSDK:upload|" + code(json) + "," + msg(json));
    }
  }

  /**
   * The base form every request carries; callers add their own keys to the returned mutable map.
   */
  private Map<String, String> params(String gameId, String opId) {
    Map<String, String> params = new HashMap<>();
    params.put(Constant.APP_ID, mAppId);
    params.put(Constant.GAME_ID, gameId);
    params.put(Constant.OP_ID, opId);
    return params;
  }

  private Map<String, String> serverParams(String gameId, String opId, String opGameId, int pageSize, int pageNo, String packageId,
      JSONArray backColums) {
    Map<String, String> params = params(gameId, opId);
    params.put(Constant.OPGAME_ID, opGameId);
    params.put(Constant.PACKAGE_ID, packageId);
    params.put(Constant.PAGE_SIZE, String.valueOf(pageSize));
    params.put(Constant.PAGE_NO, String.valueOf(pageNo));
    // Requires a non-null backColums, unlike queryRoles, which skips a null one.
    params.put(Constant.COLUMNS, backColums.toString());
    return params;
  }

  private Map<String, String> roleParams(GSGameRole role) {
    Map<String, String> params = params(role.getGameId(), role.getOpId());
    params.put(Constant.USER_ID, role.getUserId());
    params.put(Constant.SERVER_ID, role.getServerId());
    params.put(Constant.ROLE_ID, role.getRoleId());
    return params;
  }

  /**
   * Posts the form; the answer's JSON, or null when none could be read.
   */
  private JSONObject request(String url, Map<String, String> params) {
    try {
      Map<String, String> form = new HashMap<>();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        // Null values are dropped, so an unset field sends no key rather than the text "null".
        if (entry.getValue() != null) {
          // Values are URL-encoded as UTF-8 here; keys go as they are.
          form.put(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
      }
      HttpResponse response = new HttpResponse();
      HttpUtil.post(url, form, null, response);
      // An empty or non-JSON answer gives null through parse, the same as a thrown request.
      return parse(response.getMessage());
    } catch (Exception e) {
      BCoreLog.w("GServerSDK:request|" + url + "," + e);
      return null;
    }
  }

  /**
   * Any text that doesn't parse, null included, gives null instead of an exception.
   */
  private static JSONObject parse(String text) {
    try {
      return new JSONObject(text);
    } catch (Exception e) {
      return null;
    }
  }

  private static int code(JSONObject json) {
    // -2 covers both no answer and an answer without a numeric code field.
    return json == null ? CODE_NO_ANSWER : json.optInt("code", CODE_NO_ANSWER);
  }

  private static String msg(JSONObject json) {
    // optString gives "" when the answer has no msg.
    return json == null ? "no answer from the service" : json.optString("msg");
  }

  private static void onMain(Runnable runnable) {
    // Posting to the main looper means every callback runs on the UI thread, after the worker's
    // cache writes.
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  /**
   * serverInfo and the legal, updated and created flags keep their defaults; the modify time is
   * the moment of conversion.
   */
  private static GSDBRole toDBRole(GSGameRole role) {
    GSDBRole dbRole = new GSDBRole();
    dbRole.setGameId(role.getGameId());
    dbRole.setOpId(role.getOpId());
    dbRole.setUserId(role.getUserId());
    dbRole.setServerId(role.getServerId());
    dbRole.setRoleId(role.getRoleId());
    dbRole.setRoleName(role.getRoleName());
    dbRole.setRoleLevel(role.getRoleLevel());
    dbRole.setRoleVip(role.getRoleVip());
    dbRole.setExtend(role.getExtend());
    dbRole.setCreateTime(role.getRoleCreateTime());
    dbRole.setLoginTime(role.getLoginTime());
    dbRole.setModifyTime(System.currentTimeMillis());
    return dbRole;
  }

  /**
   * The mapping back for answers passes serverInfo but not the modify time or the flags.
   */
  private static GSGameRole toGameRole(GSDBRole dbRole) {
    GSGameRole role = new GSGameRole();
    role.setGameId(dbRole.getGameId());
    role.setOpId(dbRole.getOpId());
    role.setUserId(dbRole.getUserId());
    role.setServerId(dbRole.getServerId());
    role.setRoleId(dbRole.getRoleId());
    role.setRoleName(dbRole.getRoleName());
    role.setRoleLevel(dbRole.getRoleLevel());
    role.setRoleVip(dbRole.getRoleVip());
    role.setExtend(dbRole.getExtend());
    role.setRoleCreateTime(dbRole.getCreateTime());
    role.setLoginTime(dbRole.getLoginTime());
    role.setServerInfo(dbRole.getServerInfo());
    return role;
  }

  /**
   * Field names come from Constant, the same ones fromJson reads. A role therefore round-trips
   * except for serverInfo and the flags. If a put fails, the partly filled object is still
   * returned.
   */
  private static JSONObject toJson(GSDBRole role) {
    JSONObject json = new JSONObject();
    try {
      json.put(Constant.GAME_ID, role.getGameId()).put(Constant.OP_ID, role.getOpId()).put(Constant.USER_ID, role.getUserId())
          .put(Constant.SERVER_ID, role.getServerId()).put(Constant.ROLE_ID, role.getRoleId()).put(Constant.ROLE_NAME, role.getRoleName())
          .put(Constant.GRADE, role.getRoleLevel()).put(Constant.VIP_GRADE, role.getRoleVip()).put(Constant.EXTEND, role.getExtend())
          .put(Constant.CREATE_TIME, role.getCreateTime()).put(Constant.MODIFY_TIME, role.getModifyTime())
          .put(Constant.LOGIN_TIME, role.getLoginTime());
    } catch (Exception e) {
      BCoreLog.w("GServerSDK:toJson|" + e);
    }
    return json;
  }

  /**
   * Missing text fields become "", except extend, which stays null; missing numbers become 0.
   */
  private static GSDBRole fromJson(JSONObject json) {
    GSDBRole role = new GSDBRole();
    role.setGameId(json.optString(Constant.GAME_ID));
    role.setOpId(json.optString(Constant.OP_ID));
    role.setUserId(json.optString(Constant.USER_ID));
    role.setServerId(json.optString(Constant.SERVER_ID));
    role.setRoleId(json.optString(Constant.ROLE_ID));
    role.setRoleName(json.optString(Constant.ROLE_NAME));
    role.setRoleLevel(json.optInt(Constant.GRADE));
    role.setRoleVip(json.optInt(Constant.VIP_GRADE));
    role.setExtend(json.optString(Constant.EXTEND, null));
    role.setCreateTime(json.optLong(Constant.CREATE_TIME));
    role.setModifyTime(json.optLong(Constant.MODIFY_TIME));
    role.setLoginTime(json.optLong(Constant.LOGIN_TIME));
    return role;
  }
}
