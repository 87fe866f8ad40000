/*
 * Caches game roles and server-list query results in a local SQLite database through DbUtils. A
 * role row is identified by five values: game, user, server, role and op id, stored in the g_id,
 * u_id, s_id, r_id and o_id columns. saveOrUpdate merges incoming roles into stored rows without
 * lowering level, vip or timestamps. updateLegal and saveUpdated set flags on stored rows, and
 * clearRoles deletes cached roles that a fresh list no longer contains. getInstance(context) must
 * be called first so that mDbUtils exists. Writes made on the main thread are queued on
 * CustomExecutor, while the same writes made elsewhere run synchronously.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.DbUtils;
import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.db.sqlite.WhereBuilder;
import com.elvano.android.framework.exception.DbException;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSDBServerResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据库工具类。
 * 
 */
public class GSDBUtil
{
    private static GSDBUtil instance;

    private DbUtils mDbUtils;

    private GSDBUtil()
    {
    }

    /**
     * The application context is used so the singleton does not keep a shorter-lived context. The
     * context matters only while mDbUtils is still null; later calls reuse the existing database
     * handle.
     */
    public synchronized static GSDBUtil getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new GSDBUtil();
        }

        if (instance.mDbUtils == null)
        {
            instance.mDbUtils = DbUtils.create(context.getApplicationContext(), Constant.DB_NAME);
        }
        return instance;
    }

    /**
     * 将游戏角色信息列表更新合并至本地数据库。
     * 
     * @param list
     */
    public void saveOrUpdate(List<GSDBRole> list)
    {
        // A null or empty list does nothing. Each role is merged with updated=false, so a role not
        // already stored is saved as not legal.
        if (list != null && list.size() > 0)
        {

            for (int i = 0; i < list.size(); i++)
            {
                saveOrUpdate(list.get(i), false);
            }
        }
    }

    /**
     * Roles missing any of the five key values are silently skipped. If the lookup throws, result
     * stays null and the incoming role is saved as a new row.
     */
    public void saveOrUpdate(GSDBRole mData, boolean updated)
    {
        if (TextUtils.isEmpty(mData.getGameId()) || TextUtils.isEmpty(mData.getUserId()) || TextUtils.isEmpty(mData.getServerId()) || TextUtils.isEmpty(mData.getRoleId())
                || TextUtils.isEmpty(mData.getOpId()))
        {
            return;
        }
        GSDBRole result = null;
        WhereBuilder wb = WhereBuilder.b();
        wb.and("g_id", "=", mData.getGameId());
        wb.and("u_id", "=", mData.getUserId());
        wb.and("s_id", "=", mData.getServerId());
        wb.and("r_id", "=", mData.getRoleId());
        wb.and("o_id", "=", mData.getOpId());
        try
        {
            result = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(wb));
        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (result == null)
        {
            // A new row's legal flag takes the updated argument directly.
            mData.setLegal(updated);
            saveGSDBRole(mData);
        } else
        {
            // 如果result.isLegal(),不更新
            // 如果!result.isLegal(),根据updated更新
            if (!result.isLegal())
            {
                // Once a stored row is legal, this merge never clears the flag.
                result.setLegal(updated);
            }
            // The name is compared with the stored level and vip before they are raised.
            // 如果传递过来的角色姓名不为空，且等级和vip相同或大于result的等级和vip，更新
            if (!TextUtils.isEmpty(mData.getRoleName()) && mData.getRoleLevel() >= result.getRoleLevel() && mData.getRoleVip() >= result.getRoleVip())
            {
                result.setRoleName(mData.getRoleName());
            }
            // 如果传递过来的角色姓名不为空，且等级和vip比result大，更新
            if (!TextUtils.isEmpty(mData.getRoleName()) && (mData.getRoleLevel() > result.getRoleLevel() || mData.getRoleVip() > result.getRoleVip()))
            {
                // Example: stored level 10 vip 2, incoming level 12 vip 1. The check above fails
                // because 1 < 2, but this one passes because 12 > 10, so the name is taken. After
                // that the level becomes 12 and the vip stays 2.
                result.setRoleName(mData.getRoleName());
            }
            // 如果传递过来的等级和vip比result大，更新
            if (mData.getRoleLevel() > result.getRoleLevel())
            {
                // Level and vip are raised independently and are never lowered.
                result.setRoleLevel(mData.getRoleLevel());
            }
            if (mData.getRoleVip() > result.getRoleVip())
            {
                result.setRoleVip(mData.getRoleVip());
            }
            // 如果传递过来的更新时间大于result，更新
            if ((mData.getModifyTime() - result.getModifyTime()) > 0)
            {
                // Timestamps only move forward; an equal or older incoming time is ignored.
                result.setModifyTime(mData.getModifyTime());

            }
            // 如果传递过来的登录时间大于result，更新
            if ((mData.getLoginTime() - result.getLoginTime()) > 0)
            {
                result.setLoginTime(mData.getLoginTime());
            }
            // 如果传递过来的extend不为空，就更新
            if (!TextUtils.isEmpty(mData.getExtend()))
            {
                // An empty extend keeps the stored value instead of erasing it.
                result.setExtend(mData.getExtend());
            }
            // The stored entity is written back, so fields this merge does not touch, such as the
            // updated, created and server info values, keep their stored values.
            saveGSDBRole(result);
        }
    }

    /**
     * @param gsdbRole
     *            GSDBRole
     */
    private void saveGSDBRole(final GSDBRole gsdbRole)
    {
        try
        {
            // On the main thread the write is queued, and the method returns before the row is
            // stored. A read made right after may therefore still see the old row. Errors inside
            // the queued task are only printed.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                CustomExecutor.getInstance().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            mDbUtils.saveOrUpdate(gsdbRole);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            } else
            {
                mDbUtils.saveOrUpdate(gsdbRole);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 删除游戏数据中的单条游戏角色，参数必须由五部分组成。
     * 
     * @param mData
     */
    public void deleteRole(GSDBRole mData)
    {
        // The row found by the five key values is deleted, not mData itself. The delete runs
        // synchronously on whatever thread calls it.
        if (TextUtils.isEmpty(mData.getGameId()) || TextUtils.isEmpty(mData.getUserId()) || TextUtils.isEmpty(mData.getServerId()) || TextUtils.isEmpty(mData.getRoleId())
                || TextUtils.isEmpty(mData.getOpId()))
        {
            return;
        }

        GSDBRole result = null;
        WhereBuilder wb = WhereBuilder.b();
        wb.and("g_id", "=", mData.getGameId());
        wb.and("u_id", "=", mData.getUserId());
        wb.and("s_id", "=", mData.getServerId());
        wb.and("r_id", "=", mData.getRoleId());
        wb.and("o_id", "=", mData.getOpId());
        try
        {
            result = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(wb));
        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (result != null)
        {
            try
            {
                mDbUtils.delete(result);
            } catch (DbException e)
            {
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据传入的列表，对比本地数据库所有缓存角色，删除列表中没有且未创建的。
     * 
     * @param gameId
     * @param opId
     * @param userId
     * @param datas
     */
    public void clearRoles(String gameId, String opId, String userId, boolean isMix, List<GSDBRole> datas)
    {
        // Cached roles are loaded with queryAllData, which ignores opId when isMix is true. Each
        // cached role is searched for in datas with sameRole. Example: cache {A, B, C}, datas {A},
        // and C is marked created, so only B is deleted.
        List<GSDBRole> dbDatas = queryAllData(gameId, opId, userId, isMix);
        if (dbDatas != null && dbDatas.size() > 0)
        {
            boolean exists = true;
            if (datas == null)
            {
                // A null list counts as empty, so every cached role not marked created is deleted.
                datas = new ArrayList<GSDBRole>();
            }
            int dbSize = dbDatas.size();
            int size = datas.size();
            // 删除未创建的无效数据
            for (int i = 0; i < dbSize; i++)
            {
                GSDBRole iBean = dbDatas.get(i);
                exists = false;
                // A nested scan costing dbSize × size comparisons; the break stops at the first
                // match.
                for (int j = 0; j < size; j++)
                {
                    GSDBRole result = datas.get(j);
                    if (sameRole(iBean, result))
                    {
                        exists = true;
                        break;
                    }
                }
                if (!exists && !iBean.isCreated())
                {
                    Log.e("result", "delete:" + iBean.getServerId() + "," + iBean.getRoleId());
                    // deleteRole checks the key again, so a cached row with an empty key value is
                    // not deleted.
                    deleteRole(iBean);
                }
            }
        }
    }

    private boolean sameRole(GSDBRole iBean, GSDBRole result)
    {
        // Compares the same five values that make up the row key, using equals.
        return iBean.getGameId().equals(result.getGameId()) && iBean.getOpId().equals(result.getOpId()) && iBean.getUserId().equals(result.getUserId())
                && iBean.getServerId().equals(result.getServerId()) && iBean.getRoleId().equals(result.getRoleId());
    }

    /**
     * 将指定服务器的本地游戏角色标记为合法并保存服务器信息。
     * 
     * @param gameId
     * @param opId
     * @param userId
     * @param serverInfo
     * @return
     */
    public List<GSDBRole> updateLegal(String gameId, String opId, String userId, String serverInfo)
    {
        String serverId = "";
        try
        {
            JSONObject json = new JSONObject(serverInfo);
            // A parse failure or a missing server_id leaves serverId empty, and the method then
            // returns null.
            serverId = json.getString("server_id");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(gameId))
        {
            return null;
        }
        if (TextUtils.isEmpty(opId))
        {
            return null;
        }
        if (TextUtils.isEmpty(userId))
        {
            return null;
        }

        if (TextUtils.isEmpty(serverId))
        {
            return null;
        }
        List<GSDBRole> datas = null;

        // No role id filter is used, so every role of this user on this server and op is marked
        // legal.
        WhereBuilder wb = WhereBuilder.b();
        wb.and("g_id", "=", gameId);
        wb.and("u_id", "=", userId);
        wb.and("s_id", "=", serverId);
        wb.and("o_id", "=", opId);
        try
        {
            datas = mDbUtils.findAll(Selector.from(GSDBRole.class).where(wb));
            if (datas != null && datas.size() > 0)
            {
                for (GSDBRole data : datas)
                {
                    // Both changes are made in memory before saving, so the list returned is
                    // already updated even when the write is queued.
                    data.setLegal(true);
                    data.setServerInfo(serverInfo);
                }

                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    final List<GSDBRole> list = datas;
                    CustomExecutor.getInstance().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                mDbUtils.saveOrUpdateAll(list);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                } else
                {
                    mDbUtils.saveOrUpdateAll(datas);
                }
                return datas;
            }
        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Null means a required id was empty, no row matched, or the query failed.
        return null;
    }

    /**
     * 保存进入游戏时间戳。
     * 
     * @param gameId
     *            游戏编号。
     * @param opId
     *            渠道编号。
     * @param userId
     *            用户编号。
     * @param serverId
     *            服务器编号。
     * @param roleId
     *            角色编号。
     * @param loginTime
     *            时间戳。
     */
    public void saveLoginTime(String gameId, String opId, String userId, String serverId, String roleId, long loginTime)
    {
        if (TextUtils.isEmpty(gameId))
        {
            return;
        }
        if (TextUtils.isEmpty(opId))
        {
            return;
        }
        if (TextUtils.isEmpty(userId))
        {
            return;
        }
        if (TextUtils.isEmpty(serverId))
        {
            return;
        }

        if (TextUtils.isEmpty(roleId))
        {
            return;
        }

        // Unlike saveOrUpdate, this overwrites the login time even with an older value. If no row
        // matches, nothing is stored.
        WhereBuilder wb = WhereBuilder.b();
        wb.and("g_id", "=", gameId);
        wb.and("u_id", "=", userId);
        wb.and("s_id", "=", serverId);
        wb.and("r_id", "=", roleId);
        wb.and("o_id", "=", opId);
        GSDBRole object;
        try
        {
            object = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(wb));
            if (object != null)
            {
                object.setLoginTime(loginTime);
                saveGSDBRole(object);
            }

        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 保存已更新的标记。
     * 
     * @param datas
     * @param updated
     */
    public void saveUpdated(List<GSDBRole> datas, boolean updated)
    {
        if (datas != null && datas.size() > 0)
        {
            // Each role is handled separately; a role missing a key value is skipped without
            // affecting the others.
            for (int i = 0, size = datas.size(); i < size; i++)
            {
                saveUpdated(datas.get(i), updated);
            }
        }
    }

    public void saveUpdated(GSDBRole mData, boolean updated)
    {
        if (TextUtils.isEmpty(mData.getGameId()) || TextUtils.isEmpty(mData.getUserId()) || TextUtils.isEmpty(mData.getServerId()) || TextUtils.isEmpty(mData.getRoleId())
                || TextUtils.isEmpty(mData.getOpId()))
        {
            return;
        }
        GSDBRole result = null;
        WhereBuilder wb = WhereBuilder.b();
        wb.and("g_id", "=", mData.getGameId());
        wb.and("u_id", "=", mData.getUserId());
        wb.and("s_id", "=", mData.getServerId());
        wb.and("r_id", "=", mData.getRoleId());
        wb.and("o_id", "=", mData.getOpId());
        try
        {
            result = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(wb));
            if (result != null)
            {
                // Clearing the created flag means a later clearRoles call deletes this row if the
                // server's list omits it.
                result.setUpdated(updated);
                result.setCreated(false);
                saveGSDBRole(result);
            }
        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有渠道或者指定渠道的缓存角色。
     * 
     * @param opId
     * @param userId
     * @param isMix
     * @return
     */
    public List<GSDBRole> queryAllData(String gameId, String opId, String userId, boolean isMix)
    {
        List<GSDBRole> list = null;
        try
        {
            WhereBuilder wb = WhereBuilder.b();
            wb.and("g_id", "=", gameId);
            wb.and("u_id", "=", userId);
            // Passing isMix drops the op filter, so roles under every op id of this game and user
            // are returned.
            if (!isMix)
            {
                wb.and("o_id", "=", opId);
            }

            // Null is returned if the query throws. The result is ordered on the l_t column.
            list = mDbUtils.findAll(Selector.from(GSDBRole.class).where(wb).orderBy("l_t", true));
        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 查询所有渠道或者指定渠道的合法角色缓存。
     * 
     * @param opId
     * @param userId
     * @param isMix
     * @return
     */
    public List<GSDBRole> queryLegalData(String gameId, String opId, String userId, boolean isMix)
    {
        List<GSDBRole> list = null;
        try
        {
            WhereBuilder wb = WhereBuilder.b();
            wb.and("g_id", "=", gameId);
            wb.and("u_id", "=", userId);
            // Same query as queryAllData, except that only rows whose legal flag is true are kept.
            wb.and("is_legal", "=", true);
            if (!isMix)
            {
                wb.and("o_id", "=", opId);
            }

            list = mDbUtils.findAll(Selector.from(GSDBRole.class).where(wb).orderBy("l_t", true));
        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 查询游戏角色未更新的角色情况。
     * 
     * @param gameId
     * @param opId
     * @return
     */
    public List<GSDBRole> queryUpdateData(String gameId, String opId)
    {
        List<GSDBRole> list = null;
        try
        {
            WhereBuilder wb = WhereBuilder.b();
            // There is no user filter, so rows with up=false are returned for every user of this
            // game and op.
            wb.and("g_id", "=", gameId);
            wb.and("o_id", "=", opId);
            wb.and("up", "=", false);
            list = mDbUtils.findAll(Selector.from(GSDBRole.class).where(wb));
        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存服务器返回的查询列表的数据库缓存。
     * 
     * @param data
     * @param context
     */
    public void saveOrUpdateServerResult(final GSDBServerResult data, Context context)
    {
        try
        {
            // Uses the same main-thread rule as saveGSDBRole: the write is queued there and runs
            // inline on other threads.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                CustomExecutor.getInstance().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            mDbUtils.saveOrUpdate(data);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            } else
            {
                mDbUtils.saveOrUpdate(data);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void deleteServerResult(GSDBServerResult data)
    {
        try
        {
            // Deletes the given entity synchronously on the calling thread.
            mDbUtils.delete(data);
        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public GSDBServerResult queryServerResult(String md5)
    {
        GSDBServerResult result = null;
        try
        {
            WhereBuilder wb = WhereBuilder.b();
            wb.and("query_md5", "=", md5);
            // Returns the first row whose query_md5 matches md5. Null is returned when none
            // matches or the query throws.
            result = mDbUtils.findFirst(Selector.from(GSDBServerResult.class).where(wb));
        } catch (DbException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
