package com.elvano.stub;

/**
 * STAND-IN: paths of the stand-in service (see StubService).
 */
final class UapmRoutes {

  static void install(StubService service) {
  }
}
