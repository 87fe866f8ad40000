/*
 * Exercises GSDBUtil's role table: how saveOrUpdate merges a record into the stored row with the
 * same ids, and which rows clearRoles keeps. Every write goes through onWorker, which runs it on
 * CustomExecutor and then waits with XSDKTestBase.drain, so the reads that follow see it. Each
 * test uses its own user id, so rows left by other tests are not counted.
 */
package com.elvano.gserver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvano.bcore.module.xsdk.XSDKTestBase;
import com.elvano.gserver.entity.GSDBRole;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GSDBUtil's rules, run on the gserver worker as GServerSDK runs them. */
@RunWith(RobolectricTestRunner.class)
public class GSDBUtilTest {

  private final GSDBUtil db = GSDBUtil.getInstance(RuntimeEnvironment.getApplication());

  @Test
  public void saveOrUpdateMergesByItsRules() throws Exception {
    onWorker(() -> {
      // The second save has a lower level and vip, an older time and an empty extend, so the
      // stored level, vip, name, times and extend all stay. Its true flag still makes the row
      // legal.
      db.saveOrUpdate(role("t-merge", "r1", 5, 2, "Ayla", 100, "x"), false);
      db.saveOrUpdate(role("t-merge", "r1", 3, 1, "Bren", 50, ""), true);
    });
    GSDBRole kept = only("t-merge");
    assertEquals("5 2 Ayla 100 100 x true", describe(kept));

    // A higher level with the same vip replaces name, times and extend. The false flag leaves
    // legal true.
    onWorker(() -> db.saveOrUpdate(role("t-merge", "r1", 6, 2, "Cato", 300, "y"), false));
    assertEquals("6 2 Cato 300 300 y true", describe(only("t-merge")));

    // a higher level is enough for the new name, though the vip is lower
    onWorker(() -> db.saveOrUpdate(role("t-merge", "r1", 8, 1, "Eli", 400, null), false));
    // The null extend keeps the stored y.
    assertEquals("8 2 Eli 400 400 y true", describe(only("t-merge")));

    onWorker(() -> db.saveOrUpdate(role("t-merge", "r2", 1, 0, "Dara", 1, null), false));
    // A new role id adds a second row, saved only with false, so it is not legal. Index 1 assumes
    // the new row comes second in queryAllData's order.
    assertEquals(false, db.queryAllData("1001", "7", "t-merge", false).get(1).isLegal());
  }

  @Test
  public void clearRolesKeepsCreatedRoles() throws Exception {
    // Marked created so that clearRoles keeps it.
    GSDBRole created = role("t-clear", "r1", 1, 0, "Ayla", 1, null);
    created.setCreated(true);
    onWorker(() -> {
      db.saveOrUpdate(created, false);
      db.saveOrUpdate(role("t-clear", "r2", 1, 0, "Bren", 2, null), false);
      // With an empty list, only the created row r1 is left.
      db.clearRoles("1001", "7", "t-clear", false, new ArrayList<GSDBRole>());
    });
    assertEquals("r1", only("t-clear").getRoleId());

    // once sent, it is no longer kept
    onWorker(() -> {
      db.saveUpdated(created, true);
      // A null list is accepted as well as an empty one.
      db.clearRoles("1001", "7", "t-clear", false, null);
    });
    assertTrue(db.queryAllData("1001", "7", "t-clear", false).isEmpty());
  }

  private GSDBRole only(String userId) {
    List<GSDBRole> rows = db.queryAllData("1001", "7", userId, false);
    assertEquals(1, rows.size());
    return rows.get(0);
  }

  /**
   * Order is level, vip, name, modify time, login time, extend, legal; the expected strings in the
   * tests follow it.
   */
  private static String describe(GSDBRole role) {
    return role.getRoleLevel() + " " + role.getRoleVip() + " " + role.getRoleName() + " " + role.getModifyTime() + " "
        + role.getLoginTime() + " " + role.getExtend() + " " + role.isLegal();
  }

  private static GSDBRole role(String userId, String roleId, int level, int vip, String name, long time, String extend) {
    GSDBRole role = new GSDBRole();
    role.setGameId("1001");
    role.setOpId("7");
    role.setUserId(userId);
    role.setServerId("1");
    role.setRoleId(roleId);
    role.setRoleLevel(level);
    role.setRoleVip(vip);
    role.setRoleName(name);
    role.setModifyTime(time);
    role.setLoginTime(time);
    role.setExtend(extend);
    return role;
  }

  private static void onWorker(Runnable job) throws InterruptedException {
    CustomExecutor.getInstance().execute(job);
    XSDKTestBase.drain();
  }
}
