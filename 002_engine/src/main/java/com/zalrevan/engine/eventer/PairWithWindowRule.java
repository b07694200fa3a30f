/*
 * Reports a first event only when no matching second event follows within the window. A first
 * match stores an op holding the entry and schedules a timer, but runs no actions then. A second
 * match before expiry cancels the timer, drops the op and runs the second actions. If the timer
 * fires first, it removes the op and runs the first actions with the stored entry and desc.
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

public class PairWithWindowRule implements ProcessingRule {

	private final ContextManager cxtMgr;
	private final AR ar;
	private final EventDef eventDef;
	private final Timer timer;
	private final Map<String, EventOp> pOps;
	
	private final Cond cond;
	private final Cond cond2;
	
	public PairWithWindowRule(ContextManager cxtMgr, AR ar, EventDef eventDef, Timer timer, ConcurrentMap<String, EventOp> pOps) throws ConfigException {

		if (eventDef.getDesc() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'desc' without value.");
		}
		if (eventDef.getCriteria() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") without criteria.");
		}
		// Unlike PairRule, the window is mandatory here, because expiry is what triggers the first
		// actions.
		if (eventDef.getWindow() == null || eventDef.getWindow() < 1) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'window' < 1.");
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

			synchronized (pOps) {
				EventOp eventOp = pOps.get(desc);

				// A repeat first match while an op is pending is dropped, so the stored entry
				// stays the earliest one.
				if (eventOp == null) {

					eventOp = new EventOp(desc, entry);
					pOps.put(desc, eventOp);
				}
			}

		} else {

			// second event
			synchronized (pOps) {
				Iterator<Map.Entry<String, EventOp>> iter = pOps.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, EventOp> opEntry = iter.next();
					if (opEntry.getValue().matchesSecond(entry)) {

						// Cancelling before removal keeps the timer from later running the first
						// actions for a pair that has already completed.
						opEntry.getValue().task.cancel();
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

	
	public class EventOp {

		private final String desc;
		private final LogEntry firstLe;
		private final TimerTask task;
		
		public EventOp(String desc, LogEntry firstLe) {
			this.desc = desc;
			this.firstLe = firstLe;

			long now = System.currentTimeMillis();
			task = new OpTT();

			// 'window' != null ensured on init
			timer.schedule(task, new Date(now + eventDef.getWindow() * 1000 + 1));
		}
		
		public synchronized boolean matchesSecond(LogEntry entry) {
			if (cond2.check(entry)
					&&
					cxtMgr.check(eventDef.getContext2(), eventDef.getGroup(), entry)) {
				return true;
			}
			return false;
		}
		
		private class OpTT extends TimerTask {
			@Override
			public void run() {
				// Only the removal holds pOps; the actions run afterwards on the timer thread,
				// outside the lock.
				task.cancel();
				synchronized (pOps) {
					pOps.remove(desc);
				}

				// window expired without the second event: run the first event's actions
				ar.executeActions(desc, eventDef.getActions(), eventDef, firstLe);
				ar.executeCustomActions(desc, eventDef.getCustom_actions(), eventDef, firstLe);
			}
		}

	}

	
}
