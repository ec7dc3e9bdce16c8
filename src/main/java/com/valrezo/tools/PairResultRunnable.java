/*
 * Carries a handler, its input and the computed result onto the UI thread, where run passes both
 * values to onResultPair.
 */
package com.valrezo.tools;

class PairResultRunnable
  implements Runnable
{
  final TaskResultHandler owner1;
  final Object payload1;
  final Object result1;

  PairResultRunnable(TaskResultHandler owner, Object payload, Object result)
  {
    this.owner1 = owner;
    this.payload1 = payload;
    this.result1 = result;
  }

  @Override
  public void run()
  {
    this.owner1.onResultPair(this.payload1, this.result1);
  }
}
