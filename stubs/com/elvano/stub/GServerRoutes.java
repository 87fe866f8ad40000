package com.elvano.stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the game's role and server-list service: the paths of gserver's Constant under
 * /gserver/debug, /gserver/china and /gserver/foreign (one state for all three). The server lists
 * come from stubs/gserver_servers.json (game id: servers); the roles are the ones it was sent.
 * Answers are {"code", "msg", "data"}, code 0 on success.
 */
final class GServerRoutes {

  /** Roles by game, channel, user, server and role id. */
  private static final Map<String, JSONObject> ROLES = new LinkedHashMap<>();

  private static JSONObject sServers;

  static void install(StubService service) {
    service.route("/gserver/", GServerRoutes::answer);
  }

  private static synchronized String answer(StubService.Request request) throws Exception {
    if (sServers == null) {
      sServers = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "gserver_servers.json")), StandardCharsets.UTF_8));
    }
    Map<String, String> form = request.form();
    String path = request.path.substring(request.path.indexOf('/', "/gserver/".length()));
    String gameId = form.get("gameId");
    if (isEmpty(gameId) || isEmpty(form.get("opId"))) {
      return reply(1001, "gameId and opId are required", null);
    }
    switch (path) {
      case "/server/queryServerList":
      case "/server/queryRecoServerList":
        return servers(gameId, form, path.contains("Reco"));
      case "/gameRole/queryGameRoleList":
        return roles(gameId, form);
      case "/gameRole/batchUpdateGameRoles":
        JSONArray data = new JSONArray(form.get("data"));
        for (int i = 0; i < data.length(); i++) {
          JSONObject role = data.getJSONObject(i);
          ROLES.put(key(role::optString), role);
        }
        return reply(0, "updated " + data.length(), new JSONObject().put("count", data.length()));
      case "/gameRole/updateLoginTime":
        JSONObject role = ROLES.get(key(form::get));
        if (role == null) {
          return reply(3004, "no such role", null);
        }
        role.put("loginTime", Long.parseLong(form.get("loginTime")));
        return reply(0, "login time kept", null);
      case "/gameRole/deleteGameRole":
        return delete(key(form::get));
      case "/gameRole/v2/deleteGameRole":
        return delete(key(new JSONObject(form.get("data"))::optString));
      default:
        return reply(404, "no such path " + path, null);
    }
  }

  /** The game's servers (only the recommended ones for reco), paged, with only the asked columns. */
  private static String servers(String gameId, Map<String, String> form, boolean reco) throws JSONException {
    JSONArray all = sServers.optJSONArray(gameId);
    if (all == null) {
      return reply(1002, "unknown game " + gameId, null);
    }
    JSONArray chosen = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      if (!reco || all.getJSONObject(i).optInt("is_recommend") == 1) {
        chosen.put(all.getJSONObject(i));
      }
    }
    int size = Integer.parseInt(form.getOrDefault("pageSize", "0"));
    int from = size > 0 ? (Math.max(1, Integer.parseInt(form.getOrDefault("pageNo", "1"))) - 1) * size : 0;
    int to = size > 0 ? Math.min(from + size, chosen.length()) : chosen.length();
    JSONArray list = new JSONArray();
    for (int i = from; i < to; i++) {
      list.put(columns(chosen.getJSONObject(i), form.get("columns")));
    }
    return reply(0, "ok", new JSONObject().put("totalCount", chosen.length()).put("list", list));
  }

  /** The user's roles in this game and channel, each with its server's asked columns. */
  private static String roles(String gameId, Map<String, String> form) throws JSONException {
    JSONArray servers = sServers.optJSONArray(gameId);
    JSONArray data = new JSONArray();
    for (JSONObject role : ROLES.values()) {
      if (gameId.equals(role.optString("gameId")) && form.get("opId").equals(role.optString("opId"))
          && role.optString("userId").equals(form.get("userId"))) {
        JSONObject item = new JSONObject(role.toString());
        for (int i = 0; servers != null && i < servers.length(); i++) {
          if (servers.getJSONObject(i).optString("server_id").equals(role.optString("serverId"))) {
            item.put("serverInfo", columns(servers.getJSONObject(i), form.get("columns")));
          }
        }
        data.put(item);
      }
    }
    return reply(0, "ok", data);
  }

  private static String delete(String key) throws JSONException {
    return ROLES.remove(key) == null ? reply(3004, "no such role", null) : reply(0, "deleted", null);
  }

  /** The server with only the asked columns; all of them when none are asked. */
  private static JSONObject columns(JSONObject server, String columns) throws JSONException {
    JSONArray asked = isEmpty(columns) ? new JSONArray() : new JSONArray(columns);
    if (asked.length() == 0) {
      return server;
    }
    JSONObject chosen = new JSONObject();
    for (int i = 0; i < asked.length(); i++) {
      if (server.has(asked.getString(i))) {
        chosen.put(asked.getString(i), server.get(asked.getString(i)));
      }
    }
    return chosen;
  }

  private static String key(Function<String, String> values) {
    return values.apply("gameId") + "|" + values.apply("opId") + "|" + values.apply("userId") + "|" + values.apply("serverId") + "|"
        + values.apply("roleId");
  }

  private static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }

  private static String reply(int code, String msg, Object data) throws JSONException {
    return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data).toString();
  }
}
