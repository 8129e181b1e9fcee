/*
 * Routes process lifecycle events to UniversalVariable.AppLifeCycleObserver without reflection.
 * ON_START calls onEnterForeground, ON_STOP calls onEnterBackground, and every other event is
 * ignored.
 */
package com.pritetec;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class UniversalVariable_AppLifeCycleObserver_LifecycleAdapter implements GeneratedAdapter {
  final UniversalVariable.AppLifeCycleObserver mReceiver;

  UniversalVariable_AppLifeCycleObserver_LifecycleAdapter(UniversalVariable.AppLifeCycleObserver receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The observer declares no ON_ANY method, so the any-event pass does nothing.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With a logger, approveCall allows each method only once per event dispatch, so it is not
      // invoked twice. Without a logger the call always goes through.
      if (!hasLogger || logger.approveCall("onEnterForeground", 1)) {
        mReceiver.onEnterForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onEnterBackground", 1)) {
        mReceiver.onEnterBackground();
      }
      return;
    }
  }
}
