/*
 * GServerSDK calls this on the main thread with either the role list or a failure code and
 * message.
 */
package com.elvano.gserver;

import com.elvano.gserver.entity.GSGameRole;

import java.util.List;

/**
 * A role-list answer, the last entered role first.
 */
public interface GSRolesCallBack {

  void onSuccess(List<GSGameRole> list);

  void onFailure(int code, String msg);
}
