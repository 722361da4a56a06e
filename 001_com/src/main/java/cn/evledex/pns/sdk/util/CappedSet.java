/*
 * Keeps the last capacity strings in a fixed ring buffer for membership checks. put fills slots in
 * order and wraps to slot zero, so once the buffer is full each put overwrites the oldest entry.
 * For example, with capacity 3, putting a, b, c, d leaves d, b, c.
 */
package cn.evledex.pns.sdk.util;

public class CappedSet {
	
	private int index;
	private int capacity;
	private String[] queue;
	
	public CappedSet(int capacity) {
		this.capacity = capacity;
		this.index = 0;
		this.queue = new String[capacity];
	}
	
	public boolean contains(String value){
		if(value != null){
			for(String str : queue){
				if(value.equals(str)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 *  不判断重复.
	 * @param value
	 */
	public void put(String value){		
		//达到队列最大值后，重头开始
		if(index  >= capacity){
			index = 0;
		}
		queue[index++] = value;
	}
}
