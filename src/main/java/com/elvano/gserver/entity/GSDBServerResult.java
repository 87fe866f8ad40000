/*
 * A row holder for a stored server-list answer: GServerSDK sets the key and the JSON text, and
 * GSDBUtil persists it.
 */
package com.elvano.gserver.entity;

/**
 * A cached server-list answer, keyed by the md5 of its query.
 */
public class GSDBServerResult {

  /**
   * Row id; this class has no getter or setter for it.
   */
  private long id;

  private String query_md5;

  private String result;

  public String getQueryMd5() {
    return query_md5;
  }

  public void setQueryMd5(String queryMd5) {
    query_md5 = queryMd5;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }
}
