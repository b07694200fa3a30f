/*
 * Groups log entries that pass the criteria and context checks by their variable-expanded
 * description, one two-phase operation per key in the shared map. Phase one counts hit times in a
 * sliding window of 'window' seconds and, on reaching 'thresh', runs the first actions and starts
 * phase two. Phase two waits 'window2' seconds for quiet, moving the deadline once more than
 * 'thresh2' hits pile up, then runs the second actions with the first entry and drops the
 * operation.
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

public class SingleWith2ThresholdsRule implements ProcessingRule
{
	private final ContextManager cxtMgr;
	private final AR ar;
	private final EventDef eventDef;
	private final Timer timer;
	private final Map<String, EventOp> sw2tsOps;
	private final Cond cond;

	/**
	 * Rejects definitions missing a description, criteria or second description, or with 'window',
	 * 'thresh' or 'window2' below 1; only 'thresh2' may be 0.
	 */
	public SingleWith2ThresholdsRule(ContextManager cxtMgr, AR ar, EventDef eventDef, Timer timer, Map<String, EventOp> sw2tsOps) throws ConfigException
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

		if (eventDef.getDesc2() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'desc2' without value.");				
		}

		if ((eventDef.getWindow2() == null) || (eventDef.getWindow2() < 1)) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'window2' < 1.");				
		}
		if ((eventDef.getThresh2() == null) || (eventDef.getThresh2() < 0)) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'thresh2' < 0.");				
		}
		
		cond = CondFactory.fromCriteria(eventDef.getCriteria());
		
		this.cxtMgr = cxtMgr;
		this.ar = ar;
		this.eventDef = eventDef;
		this.timer = timer;
		this.sw2tsOps = sw2tsOps;
	}	

	@Override
	public void process(LogEntry entry)
	{	
		if ((cond.check(entry)) && (cxtMgr.check(eventDef.getContext(), eventDef.getGroup(), entry))) {	
			String desc = eventDef.getDesc();		
			// The key is expanded per entry, so a placeholder such as ${host} gives one operation
			// per distinct field value.
			desc = VarTools.evalVars(desc, entry);					

			synchronized (sw2tsOps) {
				EventOp eventOp = sw2tsOps.get(desc);

				// A first match creates the operation, which records this hit and already fires
				// when 'thresh' is 1.
				if (eventOp == null) {
					eventOp = new EventOp(eventDef, desc, entry);
					sw2tsOps.put(desc, eventOp);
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
		private final LogEntry firstLe;
		private final SortedSet<Long> times = new TreeSet<Long>();
		private TimerTask task;
		/**
		 * True while counting toward 'thresh'; false once the first actions ran and the operation
		 * waits for quiet.
		 */
		private boolean round1 = true;
		
		public EventOp(EventDef eventDef, String desc, LogEntry entry)
		{
			this.eventDef = eventDef;
			this.desc = desc;
			firstLe = entry;			
			long now = System.currentTimeMillis();
			times.add(now);
			task = new OpTT();
			// The extra millisecond makes the task fire just after the hit leaves the window: a
			// hit at 1000 ms with window 10 fires at 11001, where ref is 1001 and the inclusive
			// tailSet no longer holds it.
			timer.schedule(task, new Date(now + (eventDef.getWindow() * 1000) + 1));
			check(entry);
		}
		
		public synchronized void addHit(LogEntry entry)
		{
			long now = System.currentTimeMillis();
			synchronized (times) {
				times.add(now);
				check(entry);
			}
		}
		
		private void check(LogEntry entry)
		{	
			if (round1) {
				long ref = System.currentTimeMillis() - (eventDef.getWindow() * 1000);
				SortedSet<Long> tsSet = times.tailSet(ref);
				if (tsSet.size() == eventDef.getThresh()) {
					round1 = false;
					task.cancel();
					// Phase two counts only hits after the switch, and its timer replaces the
					// sliding-window task.
					times.clear();
					task = new Op2TT();
					timer.schedule(task, new Date(System.currentTimeMillis() + (eventDef.getWindow2() * 1000) + 1));
					ar.executeActions(desc, eventDef.getActions(), eventDef, entry);
					ar.executeCustomActions(desc, eventDef.getCustom_actions(), eventDef, entry);
				}
			}
			else {
				// With 'thresh2' 0 each later hit is removed at once and the deadline moves to
				// that hit plus 'window2', so any hit restarts the quiet period; with 1, the
				// second hit moves the deadline to the first hit's time plus 'window2'.
				if (times.size() > eventDef.getThresh2()) {
					long time = times.first();
					times.remove(time);
					task.cancel();
					task = new Op2TT();	
					timer.schedule(task, new Date(time + (eventDef.getWindow2() * 1000) + 1));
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
				synchronized (sw2tsOps) {
					synchronized (times) {
						// Keeps only hits still inside the window and reschedules for when the
						// oldest of them expires.
						SortedSet<Long> tsSet = times.tailSet(ref);
						if (tsSet.size() > 0) {
							long time = tsSet.first();
							times.headSet(ref).clear();
							task.cancel();					
							task = new OpTT();
							timer.schedule(task, new Date(time + (eventDef.getWindow() * 1000) + 1));
						}
						else {
							// The window emptied before 'thresh' was reached, so the operation ends
							// without actions; the second actions belong to the second phase.
							times.clear();
							synchronized (sw2tsOps) {
								sw2tsOps.remove(desc);
							}
						}
					}			
				}
			}
		}
		
		private class Op2TT extends TimerTask
		{					
			@Override
			public void run()
			{
				// Reaching this task means 'window2' passed quietly; the operation is removed so
				// the next match starts fresh at phase one.
				// the map lock first, in the order process() takes them
				synchronized (sw2tsOps) {
					synchronized (times) {
						times.clear();					
						synchronized (sw2tsOps) {
							sw2tsOps.remove(desc);
						}
					
						String desc2 = eventDef.getDesc2();		
						// Expanded against the operation's first entry, not the latest one.
						desc2 = VarTools.evalVars(desc2, firstLe);					
					
						ar.executeActions(desc2, eventDef.getActions2(), eventDef, firstLe);
						ar.executeCustomActions(desc2, eventDef.getCustom_actions2(), eventDef, firstLe);					
					}			
				}
			}
		}
	}
}
