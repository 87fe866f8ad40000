/*
 * GServerSDK calls this on the main thread once a role delete finishes.
 */
package com.elvano.gserver;

/**
 * A delete's outcome: whether the service deleted the role, its code and message.
 */
public interface GSDeleteCallBack {

  void onComplete(boolean isFlag, int code, String msg);
}
