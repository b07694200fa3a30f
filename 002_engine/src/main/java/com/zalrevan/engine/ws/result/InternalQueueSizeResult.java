/*
 * Result that carries a single int queue size, which reads 0 until it is set.
 */
package com.zalrevan.engine.ws.result;

public class InternalQueueSizeResult extends Result {

	private int internalQueueSize;
    
    
	public int getInternalQueueSize() {
		return internalQueueSize;
	}
	public void setInternalQueueSize(int internalQueueSize) {
		this.internalQueueSize = internalQueueSize;
	}
}
