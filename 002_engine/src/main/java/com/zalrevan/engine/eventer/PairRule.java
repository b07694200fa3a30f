/*
 * Correlates a first matching entry with a later second one. A first-condition match creates an op
 * keyed by the evaluated desc and runs the first actions once; further first matches with the same
 * desc do nothing while that op exists. An entry that is not a first match is checked against
 * every pending op, and each match cancels that op's timer, removes it and runs the second
 * actions. With a positive window, a timer drops the op after that many seconds so the pair can
 * start again.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.logdefgear.cond.Cond;
import com.zalrevan.engine.logdefgear.cond.CondFactory;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentMap;

public class PairRule implements ProcessingRule {

	private final ContextManager cxtMgr;
	private final AR ar;
	private final EventDef eventDef;
	private final Timer timer;
	private final Map<String, EventOp> pOps;
	
	private final Cond cond;
	private final Cond cond2;
	
	/**
	 * Each required field is checked before the conditions are built, so a bad definition fails
	 * before any state is set.
	 */
	public PairRule(ContextManager cxtMgr, AR ar, EventDef eventDef, Timer timer, ConcurrentMap<String, EventOp> pOps) throws ConfigException {
		
		if (eventDef.getDesc() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'desc' without value.");
		}
		if (eventDef.getCriteria() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") without criteria.");
		}
		if (eventDef.getWindow() != null && eventDef.getWindow() < 0) { // a window of 0 is accepted, it just means no timeout
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'window' < 0.");
		}

		if (eventDef.getDesc2() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'desc2' without value.");
		}
		if (eventDef.getCriteria2() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") without criteria2.");
		}

		// init conds
		cond = CondFactory.fromCriteria(eventDef.getCriteria());
		cond2 = CondFactory.fromCriteria(eventDef.getCriteria2());
		
		this.cxtMgr = cxtMgr;
		this.ar = ar;
		this.eventDef = eventDef;
		this.timer = timer;
		this.pOps = pOps;
	}

	@Override
	public void process(LogEntry entry) {
		
		// first event
		if (cond.check(entry) 
				&&
				cxtMgr.check(eventDef.getContext(), eventDef.getGroup(), entry)) {
		
			String desc = eventDef.getDesc();
			desc = VarTools.evalVars(desc, entry);
			
			// Holding pOps makes the get-then-put and the first actions atomic with respect to
			// expiry tasks and other rules that share the map.
			synchronized (pOps) {
				EventOp eventOp = pOps.get(desc);
	
				if (eventOp == null) {
	
					eventOp = new EventOp(desc);
					pOps.put(desc, eventOp);
					
					// actions
					ar.executeActions(desc, eventDef.getActions(), eventDef, entry);
					ar.executeCustomActions(desc, eventDef.getCustom_actions(), eventDef, entry);
				}
			}
		} else {
		
			// second event
			synchronized (pOps) {
				Iterator<Map.Entry<String, EventOp>> iter = pOps.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, EventOp> opEntry = iter.next();
					// matchesSecond uses the conditions of the rule that created the op, since
					// EventOp is an inner class bound to it.
					if (opEntry.getValue().matchesSecond(entry)) {
						
						opEntry.getValue().stop();
						iter.remove(); // remove it when the second event matches
						
						String desc2 = eventDef.getDesc2();
						desc2 = VarTools.evalVars(desc2, entry);
	
						// actions
						ar.executeActions(desc2, eventDef.getActions2(), eventDef, entry);
						ar.executeCustomActions(desc2, eventDef.getCustom_actions2(), eventDef, entry);
					}
				}
			}
		}
		
	}

	
	/**
	 * One pending first event, keyed in pOps by its evaluated desc.
	 */
	public class EventOp {
		
		private final String desc;
		private final TimerTask task;

		public EventOp(String desc) {
			this.desc = desc;
			
			long now = System.currentTimeMillis();
			task = new OpTT();
			
			// no timer when window is missing or 0
			if (eventDef.getWindow() != null && eventDef.getWindow() > 0) {
				// Window is in seconds; for example, a window of 30 schedules expiry 30001 ms
				// after creation.
				timer.schedule(task, new Date(now + eventDef.getWindow() * 1000 + 1));
			}
		}
		
		public synchronized boolean matchesSecond(LogEntry entry) {
			if (cond2.check(entry) && 
					cxtMgr.check(eventDef.getContext2(), eventDef.getGroup(), entry) ) {
				return true;
			}
			return false;
		}

		/**
		 * Cancelling a task that has already run or been cancelled has no effect, so this can be
		 * called more than once.
		 */
		public void stop() {
			if (task != null) {
				task.cancel();
			}
		}
		
		private class OpTT extends TimerTask {
			@Override
			public void run() {
				EventOp.this.stop();
				
				synchronized (pOps) {
					pOps.remove(desc); // remove it when window reached
				}
			}
		}

	}

	
}
