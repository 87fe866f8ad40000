/*
 * A single-method listener for the config request's outcome: a code and a ConfigBean.
 */
package com.elvano.uapm.callback;

import com.elvano.uapm.utils.ConfigBean;

/**
 * Result of the config request: code 0 with the config, otherwise a failure code and null.
 */
public interface OnConfigCallback {
    void onResult(int code, ConfigBean configBean);
}
