package com.elvano.stub;

/**
 * STAND-IN: paths of the stand-in service (see StubService).
 */
final class GServerRoutes {

  static void install(StubService service) {
  }
}
