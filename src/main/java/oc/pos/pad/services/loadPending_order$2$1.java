package oc.pos.pad.services;

/**
 * run does nothing, so creating this object has no effect.
 */
class loadPending_order$2$1 implements Runnable
{
  final loadPending_order$2 this$1;

  loadPending_order$2$1(loadPending_order$2 o)
  {
    this$1 = o;
  }

  @Override
  public void run()
  {
    // Does nothing.
  }
}
