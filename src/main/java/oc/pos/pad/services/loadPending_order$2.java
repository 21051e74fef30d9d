package oc.pos.pad.services;

/**
 * This thread only builds the runnable and never runs it.
 */
class loadPending_order$2 extends Thread
{
  @Override
  public void run()
  {
    // The runnable is created but never started.
    new loadPending_order$2$1(this);
  }
}
