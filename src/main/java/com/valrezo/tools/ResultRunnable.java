/*
 * Run on the UI thread by deliver: first calls onResult with the payload, then dispatch, which
 * queues it for computeResult.
 */
package com.valrezo.tools;

class ResultRunnable implements Runnable {
  final TaskResultHandler owner;
  final Object payload;

  ResultRunnable(TaskResultHandler owner, Object payload) {
    this.owner = owner;
    this.payload = payload;
  }

  @Override
  public void run() {
    this.owner.onResult(this.payload);
    this.owner.dispatch(this.payload);
  }
}
