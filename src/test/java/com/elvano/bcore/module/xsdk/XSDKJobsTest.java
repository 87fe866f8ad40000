/*
 * Checks the XSDK server and role jobs end to end through module.callFunction. Parameter maps come
 * from params and role, and JSON answers come back through call. drain is called before the local
 * role database is inspected with GSDBUtil. Each test uses its own osdk user id, so roles left in
 * the shared database and in StubService by one test do not change another's results. The helpers
 * at the bottom reduce JSON answers to sorted key sets or id lists, so the assertions compare
 * stable text regardless of JSON key order.
 */
package com.elvano.bcore.module.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.utils.BaseUrls;
import com.elvano.gserver.utils.Constant;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.stub.StubService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs through callFunction, each user id its own so that the order does not matter. */
@RunWith(RobolectricTestRunner.class)
public class XSDKJobsTest extends XSDKTestBase {

  @Test
  public void queryServersPagesAndPicksColumns() throws Exception {
    // Page 2 of size 2 over five servers holds the third and fourth entries. backColums narrows
    // each entry to server_name plus op_sid, so the first entry is s3, named Ember.
    JSONObject data = call("queryServers", params("pageNo", 2, "pageSize", 2, "backColums", "[\"server_name\"]")).getJSONObject("data");
    assertEquals(5, data.getInt("totalCount"));
    assertEquals(2, data.getJSONArray("list").length());
    assertEquals("{\"server_name\":\"Ember\",\"op_sid\":\"s3\"}", data.getJSONArray("list").get(0).toString());

    // backOnlyColums takes precedence over backColums and drops op_sid as well, leaving
    // server_name alone on each of the five entries.
    JSONArray only = call("queryServers", params("backOnlyColums", "[\"server_name\"]", "backColums", "[\"is_active\"]"))
        .getJSONObject("data").getJSONArray("list");
    assertEquals(5, only.length());
    assertEquals("[server_name]", keys(only.getJSONObject(4)));
    // With no column parameters, each entry carries the four default fields; keys sorts them, so
    // their order in the JSON does not matter.
    JSONArray plain = call("queryServers", params()).getJSONObject("data").getJSONArray("list");
    assertEquals("[is_active, is_recommend, op_sid, server_url]", keys(plain.getJSONObject(0)));
  }

  @Test
  public void queryRecoServersAnswersFromItsCacheWithIsCache() throws Exception {
    // Both base urls get a -cache suffix, so the calls below go to their own address, which
    // StubService is later told to fail.
    String base = BaseUrls.getInstance().getUrlConfig(activity, "gserver").getString("debugServer") + "-cache";
    Constant.initBaseUrl("0", new JSONObject().put("debugServer", base).put("debugRole", base));
    // With isCache 1, the answer may be kept; this first call fetches it from the service and
    // lists s3 and s4.
    JSONObject first = call("queryRecoServers", params("isCache", "1"));
    assertEquals("[s3, s4]", opSids(first));

    // the service now fails on this address
    StubService.start().route("/gserver/debug-cache/server/queryRecoServerList", request -> "{\"code\":5003,\"msg\":\"down\"}");
    // The answer text matches the first one even though the route now returns 5003, which shows
    // the cached answer was used.
    assertEquals(first.toString(), call("queryRecoServers", params("isCache", "1")).toString());
    // isCache 0 skips the cache and reaches the failing route, so its code 5003 comes back.
    assertEquals(5003, call("queryRecoServers", params("isCache", "0")).getInt("code"));
  }

  @Test
  public void createdRolesAreListedWithTheirServerByQueryRoles() throws Exception {
    // role takes the user id, role id, server id and level, so r1 here is on server 1 at level 3.
    module.callFunction("createRole", role("t-roles", "r1", "1", 3));
    module.callFunction("createRole", role("t-roles", "r2", "4", 1));
    module.callFunction("createRole", role("t-roles", "r3", "99", 1));
    JSONArray roles = call("queryRoles", params("osdk_user_id", "t-roles", "backColums", "[\"server_name\"]")).getJSONArray("data");
    // r3's server is not in the server list, so r3 is not a legal role
    assertEquals(2, roles.length());
    for (int i = 0; i < 2; i++) {
      JSONObject role = roles.getJSONObject(i);
      // Each listed role is paired with its own server entry, and backColums adds server_name to
      // that entry, for example Dawn for r1's server 1.
      assertEquals(role.getString("server_id"), role.getJSONObject("serverInfo").getString("server_id"));
      assertEquals(1700000000000L, role.getLong("roleCreateTime"));
    }
    assertEquals("Dawn", find(roles, "r1").getJSONObject("serverInfo").getString("server_name"));
  }

  @Test
  public void updateRoleAndARepeatedCreateRoleRaiseTheLevel() throws Exception {
    module.callFunction("createRole", role("t-update", "r1", "1", 1));
    // updateRole on an existing role replaces its level, so 1 becomes 9.
    module.callFunction("updateRole", role("t-update", "r1", "1", 9));
    JSONArray roles = call("queryRoles", params("osdk_user_id", "t-update")).getJSONArray("data");
    assertEquals(9, find(roles, "r1").getInt("level"));

    // A second createRole for the same role acts as an update and raises the level to 12.
    module.callFunction("createRole", role("t-update", "r1", "1", 12));
    drain();
    // without the cached copy the list comes from the service alone
    GSDBUtil db = GSDBUtil.getInstance(activity);
    for (GSDBRole cached : db.queryAllData("1001", "7", "t-update", false)) {
      db.deleteRole(cached);
    }
    roles = call("queryRoles", params("osdk_user_id", "t-update")).getJSONArray("data");
    // The service's copy alone must now hold level 12 for r1.
    assertEquals(12, find(roles, "r1").getInt("level"));
  }

  @Test
  public void queryLastRoleAnswersTheRoleLastEntered() throws Exception {
    module.callFunction("createRole", role("t-last", "r1", "1", 1));
    module.callFunction("createRole", role("t-last", "r2", "2", 1));
    // Entering r1 makes it the last role even though r2 was created after it.
    module.callFunction("enterGame", role("t-last", "r1", "1", 1));
    assertEquals("r1", call("queryLastRole", params("osdk_user_id", "t-last")).getJSONObject("data").getString("role_id"));
    module.callFunction("enterGame", role("t-last", "r2", "2", 1));
    JSONObject last = call("queryLastRole", params("osdk_user_id", "t-last")).getJSONObject("data");
    assertEquals("r2", last.getString("role_id"));
    // roleLoginTime is stamped when a role is entered, so any positive value shows the entry was
    // recorded.
    assertTrue(last.getLong("roleLoginTime") > 0);

    // a role entered without createRole is kept and sent with its values
    Map<String, Object> entered = role("t-last", "r3", "3", 8);
    entered.put("role_name", "Ivo Prime");
    module.callFunction("enterGame", entered);
    last = call("queryLastRole", params("osdk_user_id", "t-last")).getJSONObject("data");
    assertEquals("r3", last.getString("role_id"));
    // The level and role_name given with enterGame come back unchanged, 8 and "Ivo Prime".
    assertEquals(8, last.getInt("level"));
    assertEquals("Ivo Prime", last.getString("role_name"));

    // A user with no roles gets code -3 instead of empty data.
    assertEquals(-3, call("queryLastRole", params("osdk_user_id", "t-nobody")).getInt("code"));
  }

  @Test
  public void transferRolesRecreatesThemUnderTheOldUser() throws Exception {
    module.callFunction("createRole", role("t-new", "r1", "1", 1));
    module.callFunction("createRole", role("t-new", "r2", "2", 1));
    // Code 1 reports a successful transfer of t-new's two roles to t-old.
    assertEquals(1, call("transferRoles", params("osdk_user_id", "t-new", "old_osdk_user_id", "t-old")).getInt("code"));

    // checkRoleWithUserId answers through a callback; the lambda adds the result to heard under
    // the tag "check", where await picks it up.
    XSDKHandler.getInstance().checkRoleWithUserId("1001", "7", "", "t-old", result -> heard.add(new String[] {"check", result}));
    assertEquals(2, await("check").getInt("size"));
    XSDKHandler.getInstance().checkRoleWithUserId("1001", "7", "", "t-nobody", result -> heard.add(new String[] {"check", result}));
    // An unknown user yields size 0, so the 2 above comes from the transferred roles.
    assertEquals(0, await("check").getInt("size"));
  }

  @Test
  public void deleteRoleAndDeleteRoleNewRemoveRoles() throws Exception {
    module.callFunction("createRole", role("t-del", "r1", "1", 1));
    module.callFunction("createRole", role("t-del", "r2", "2", 1));
    // deleteRole and deleteRoleNew both answer code 1 and both remove a role, leaving t-del with
    // none.
    assertEquals(1, call("deleteRole", role("t-del", "r1", "1", 1)).getInt("code"));
    assertEquals(1, call("deleteRoleNew", role("t-del", "r2", "2", 1)).getInt("code"));
    assertEquals(0, call("queryRoles", params("osdk_user_id", "t-del")).getJSONArray("data").length());
    // the service no longer holds r1
    assertEquals(3004, call("deleteRole", role("t-del", "r1", "1", 1)).getInt("code"));
  }

  @Test
  public void setUpdateIntervalPacesTheUpload() throws Exception {
    // r1 is created and drained before the interval changes, so it is uploaded under the default
    // pacing.
    module.callFunction("createRole", role("t-pace", "r1", "1", 1));
    drain();
    // An hour-long interval holds back uploads, so r2, created afterward, stays among the pending
    // rows while r1 does not.
    module.callFunction("setUpdateInterval", params("seconds", "3600"));
    module.callFunction("createRole", role("t-pace", "r2", "1", 1));
    drain();
    assertEquals("[r2]", pending("t-pace"));

    // An interval of 0 uploads at once, so after updateRole and drain nothing of t-pace is
    // pending.
    module.callFunction("setUpdateInterval", params("seconds", "0"));
    module.callFunction("updateRole", role("t-pace", "r2", "1", 2));
    drain();
    assertEquals("[]", pending("t-pace"));
  }

  /**
   * Pending rows are filtered to one user and collected in a TreeSet, giving sorted, stable text
   * such as "[r2]".
   */
  private String pending(String userId) {
    TreeSet<String> roleIds = new TreeSet<>();
    for (GSDBRole role : GSDBUtil.getInstance(activity).queryUpdateData("1001", "7")) {
      if (userId.equals(role.getUserId())) {
        roleIds.add(role.getRoleId());
      }
    }
    return roleIds.toString();
  }

  /**
   * Fails the test with the missing id in the message instead of returning null.
   */
  private static JSONObject find(JSONArray roles, String roleId) throws Exception {
    for (int i = 0; i < roles.length(); i++) {
      if (roleId.equals(roles.getJSONObject(i).getString("role_id"))) {
        return roles.getJSONObject(i);
      }
    }
    throw new AssertionError(roleId + " not listed");
  }

  /**
   * Object keys are sorted into text such as "[server_name]", so the comparison ignores JSON key
   * order.
   */
  private static String keys(JSONObject object) {
    TreeSet<String> keys = new TreeSet<>();
    for (Iterator<String> it = object.keys(); it.hasNext(); ) {
      keys.add(it.next());
    }
    return keys.toString();
  }

  /**
   * op_sid values are kept in the service's list order, not sorted, so "[s3, s4]" also checks that
   * order.
   */
  private static String opSids(JSONObject result) throws Exception {
    List<String> sids = new ArrayList<>();
    JSONArray list = result.getJSONObject("data").getJSONArray("list");
    for (int i = 0; i < list.length(); i++) {
      sids.add(list.getJSONObject(i).getString("op_sid"));
    }
    return sids.toString();
  }
}
