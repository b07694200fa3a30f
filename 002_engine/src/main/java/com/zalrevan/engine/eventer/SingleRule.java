/*
 * Runs the first action lists for every entry that meets the definition's criteria and context,
 * keeping no state between entries. The constructor rejects a definition lacking desc or criteria
 * and builds the condition once. process then evaluates the condition, resolves variables in desc
 * against the entry, and runs the standard actions followed by the custom ones.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.logdefgear.cond.Cond;
import com.zalrevan.engine.logdefgear.cond.CondFactory;

public class SingleRule implements ProcessingRule {

	private final ContextManager cxtMgr;
	private final AR ar;
	private final EventDef eventDef;
	private final Cond cond;

	public SingleRule(ContextManager cxtMgr, AR ar, EventDef eventDef) throws ConfigException {

		if (eventDef.getDesc() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") 'desc' without value.");
		}
		if (eventDef.getCriteria() == null) {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + ") without criteria.");
		}

		// init conds
		cond = CondFactory.fromCriteria(eventDef.getCriteria());
		
		this.cxtMgr = cxtMgr;
		this.ar = ar;
		this.eventDef = eventDef;
	}

	@Override
	public void process(LogEntry entry) {

		// The context check runs only when the criteria match, because && short-circuits.
		if (cond.check(entry) 
				&&
				cxtMgr.check(eventDef.getContext(), eventDef.getGroup(), entry)) {

			String desc = eventDef.getDesc();
			desc = VarTools.evalVars(desc, entry);
			
			// actions
			ar.executeActions(desc, eventDef.getActions(), eventDef, entry);
			ar.executeCustomActions(desc, eventDef.getCustom_actions(), eventDef, entry);
		}
		
	}

	
}
