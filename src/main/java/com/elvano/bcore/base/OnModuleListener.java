/*
 * Carries a module name, a method name and a result text back to the host.
 */
package com.elvano.bcore.base;

/**
 * The host's listener: each module hands its results back through it.
 */
public interface OnModuleListener {

  void onModule(String module, String method, String result);
}
