/*
 * Groups matching log entries by their variable-expanded description and counts each group's hits
 * in a sliding window of 'window' seconds. When a group's count reaches 'thresh' the first actions
 * run once with that entry; the group then lives until a whole window passes without hits, when
 * its timer task removes it and runs the second actions with the last entry seen.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.logdefgear.cond.Cond;
import com.zalrevan.engine.logdefgear.cond.CondFactory;

import java.util.Date;
import java.util.Map;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class SingleWithThresholdRule implements ProcessingRule
{
	private final ContextManager cxtMgr;
	private final AR ar;
	private final EventDef eventDef;
	private final Timer timer;
	private final Map<String, EventOp> swtOps;
	private final Cond cond;

	/**
	 * Only 'desc', criteria, 'window' of at least 1 and 'thresh' of at least 1 are checked; no
	 * second description or window is read.
	 */
	public SingleWithThresholdRule(ContextManager cxtMgr, AR ar, EventDef eventDef, Timer timer, Map<String, EventOp> swtOps) throws ConfigException
	{	
		if (eventDef.getDesc() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'desc' without value.");				
		}

		if (eventDef.getCriteria() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") without criteria.");				
		}
		
		if ((eventDef.getWindow() == null) || (eventDef.getWindow() < 1)) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'window' < 1.");				
		}

		if ((eventDef.getThresh() == null) || (eventDef.getThresh() < 1)) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'thresh' < 1.");				
		}
		
		cond = CondFactory.fromCriteria(eventDef.getCriteria());
		
		this.cxtMgr = cxtMgr;
		this.ar = ar;
		this.eventDef = eventDef;
		this.timer = timer;
		this.swtOps = swtOps;
	}	

	@Override
	public void process(LogEntry entry)
	{	
		if ((cond.check(entry)) && (cxtMgr.check(eventDef.getContext(), eventDef.getGroup(), entry))) {	
			String desc = eventDef.getDesc();		
			desc = VarTools.evalVars(desc, entry);					

			synchronized (swtOps) {
				EventOp eventOp = swtOps.get(desc);

				// Done under the map lock, so two threads with the same key cannot both create an
				// operation.
				if (eventOp == null) {
					eventOp = new EventOp(eventDef, desc, entry);
					swtOps.put(desc, eventOp);
				}
				else
					eventOp.addHit(entry);
			}
		}
	}		
	
	public class EventOp
	{
		private final EventDef eventDef;		
		private final String desc;
		private LogEntry lastLe;
		private final SortedSet<Long> times = new TreeSet<Long>();
		private TimerTask task;
		/**
		 * Set once 'thresh' is hit, so the first actions run at most once per operation, however
		 * many hits follow.
		 */
		private boolean finished = false;
		
		public EventOp(EventDef ed, String desc, LogEntry entry)
		{
			eventDef = ed;
			this.desc = desc;
			lastLe = entry;			
			long now = System.currentTimeMillis();
			times.add(now);
			task = new OpTT();
			// With window 5 and a hit at 2000 ms the task runs at 7001, the first instant at which
			// that hit lies outside the window.
			timer.schedule(task, new Date(now + (ed.getWindow() * 1000) + 1));
			check(entry);
		}
		
		public synchronized void addHit(LogEntry entry)
		{
			long now = System.currentTimeMillis();
			synchronized (times) {
				times.add(now);
				check(entry);
				// Stored after the check so the timer's second actions get the newest entry.
				lastLe = entry;
			}
		}
		
		private void check(LogEntry entry)
		{	
			if (!finished) {
				long ref = System.currentTimeMillis() - (eventDef.getWindow() * 1000);
				SortedSet<Long> tsSet = times.tailSet(ref);
				// With thresh 3 and hits at 0, 2 and 4 s in a 5 s window, the third hit finds all
				// three times in range and fires.
				if (tsSet.size() == eventDef.getThresh()) {
					finished = true;
					ar.executeActions(desc, eventDef.getActions(), eventDef, entry);
					ar.executeCustomActions(desc, eventDef.getCustom_actions(), eventDef, entry);					
				}
			}
		}
		
		private class OpTT extends TimerTask
		{		
			@Override
			public void run()
			{
				long ref = System.currentTimeMillis() - (eventDef.getWindow() * 1000);
				// the map lock first, in the order process() takes them
				synchronized (swtOps) {
					synchronized (times) {
						SortedSet<Long> tsSet = times.tailSet(ref);
						if (tsSet.size() > 0) {
							long time = tsSet.first();
							// Older hits are dropped so the set keeps only entries that can still
							// count.
							times.headSet(ref).clear();
							task.cancel();					
							task = new OpTT();
							timer.schedule(task, new Date(time + (eventDef.getWindow() * 1000) + 1));
						}
						else {
							times.clear();
							synchronized (swtOps) {
								swtOps.remove(desc);
							}
						
							// Uses 'desc', not a second description, together with the last
							// matched entry.
							ar.executeActions(desc, eventDef.getActions2(), eventDef, lastLe);
							ar.executeCustomActions(desc, eventDef.getCustom_actions2(), eventDef, lastLe);
						}
					}			
				}
			}
		}
	}	
}
