/*
 * Queues chunks of short samples from a producer thread and hands them to a consumer in one piece.
 * put appends a chunk, get joins all queued chunks in arrival order into one new array and empties
 * the queue, and clearBuffer discards them.
 */
package IDTech.MSR.uniMag.UniMagTools;

import java.util.ArrayList;
import java.util.List;

final class UniMagBufferWithThreadSafe
{
	   private List<short[]> _listData; 
	   private Object _lock;
	   
	   public UniMagBufferWithThreadSafe()
	   {
		   _listData = new ArrayList<short[]>();
		   _lock = new Object();
	   }
	   
	   public synchronized short[] get()
	   {
		  final short[] theData;
		  synchronized (_lock)
		  {  
			  int totaoLen = 0;
			  for (int i=0; i<_listData.size(); i++)
				  totaoLen += _listData.get(i).length;
			  
			  // Chunks of 3 and 2 samples come back as one array of 5. With nothing queued, or
			  // only empty chunks, get returns null and leaves the queue as it is.
			  if (totaoLen > 0)
			  {
				  int totaoLenEx = 0;
				  theData = new short[totaoLen];
				  for (int i=0; i<_listData.size(); i++)
				  {
					  System.arraycopy(_listData.get(i), 0, theData, totaoLenEx, _listData.get(i).length);
					  totaoLenEx += _listData.get(i).length;
				  }
				  _listData.clear();
			  }
			  else
				  return null;
		  }
		  return theData;
	   }
	   
	   public synchronized void put(short[] value)
	   {
		   synchronized (_lock)
		   {  
			   _listData.add(value);
		   }
	   }
	   
	   public synchronized void clearBuffer()
	   {
		   synchronized (_lock)
		   {  
			   _listData.clear();
		   }
	   }
}
