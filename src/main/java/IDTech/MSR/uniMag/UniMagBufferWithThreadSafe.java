/*
 * Queues short[] chunks from put and returns them joined into one array from get, which also
 * empties the queue. put stores the array reference, and all three methods lock both the instance
 * and _lock.
 */
package IDTech.MSR.uniMag;

import java.util.ArrayList;
import java.util.List;

final class UniMagBufferWithThreadSafe {
	private List<short[]> _listData = new ArrayList<short[]>();
	private Object _lock = new Object();
	
	/**
	 * Returns null when the queue is empty or all chunks are empty; chunks of length 3 and 2 come
	 * back as one array of 5, in the order they were added.
	 */
	public synchronized short[] get(){
		short[] theData = null;
		
		synchronized (_lock) {
			
			int totaoLen = 0;
			for (int i = 0; i < _listData.size(); i++){
				totaoLen += ((short[]) _listData.get(i)).length;
			}	

			if (totaoLen > 0){
				theData = new short[totaoLen];
				
				int totaoLenEx = 0;
				for (int i = 0; i < _listData.size(); i++){
					System.arraycopy(_listData.get(i), 0, theData, totaoLenEx, _listData.get(i).length);
					totaoLenEx += _listData.get(i).length;
				}
				_listData.clear();
				return theData;
			}else{
				return theData;
			}
		}
		
	}
	
	public synchronized void put(short[] value){
		synchronized (_lock) {
			_listData.add(value);
		}
	}
	
	public synchronized void clearBuffer(){
		synchronized (_lock) {
			_listData.clear();
		}
	}
}
