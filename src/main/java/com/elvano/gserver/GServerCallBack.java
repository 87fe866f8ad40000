/*
 * Always invoked on the main thread; a failure carries the service's code, or -2 when no answer
 * could be read.
 */
package com.elvano.gserver;

import java.util.List;

/**
 * A server-list answer: the total count the service has and this page's servers as JSON texts.
 */
public interface GServerCallBack {

  void onSuccess(int totalCount, List<String> list);

  void onFailure(int code, String msg);
}
