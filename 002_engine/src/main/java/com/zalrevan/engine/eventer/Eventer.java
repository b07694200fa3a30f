/*
 * Loads event definitions from storage, builds a processing rule for each active one, and feeds
 * every log entry to those rules. The map edds mirrors the stored records, while eds holds only
 * the active, non-Calendar definitions that receive entries. Activation, deactivation, replacement
 * and custom-action edits update storage through EventPService and these two maps together; all of
 * these methods except initEvents are synchronized on the instance. Every rule shares one
 * ContextManager, one AR, one daemon Timer and a per-rule-type op map, so pending ops from
 * different definitions of the same rule type live in the same map.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.collector.InternalCollector;
import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.config.EngineConfig;
import com.zalrevan.engine.db.EventDefData;
import com.zalrevan.engine.db.EventPService;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.util.Mailer;
import com.zalrevan.engine.ws.common.EventAction2;
import com.zalrevan.engine.ws.common.EventAction2List;
import com.zalrevan.engine.ws.common.EventActionProps;
import com.zalrevan.engine.ws.result.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Eventer {

	/**
	 * Every stored record with a non-blank id, active or not; activation and custom-action methods
	 * look records up here to find the storage id.
	 */
	private final Map<String, EventDefData> edds = new HashMap<String, EventDefData>();
	/**
	 * Only definitions that are active and not Calendar; process walks this map and nothing else.
	 */
	private final Map<String, EventDef> eds = new HashMap<String, EventDef>();

	private final ContextManager cxtMgr = new ContextManager();
	private final AR ar;
	
	/**
	 * AR and ContextManager reference each other, so AR is built with cxtMgr first and then handed
	 * back through setAR.
	 */
	public Eventer(InternalCollector iColl, Mailer mailer) {
		ar = new AR(cxtMgr, iColl, mailer);
		cxtMgr.setAR(ar);
	}
	
	
	
	/**
	 * Not synchronized, unlike the other public methods. A ConfigException from initEventDef, such
	 * as an unknown rule or a missing desc, propagates and leaves the remaining records
	 * unprocessed.
	 */
	public void initEvents(EngineConfig eCfg) throws ConfigException {

		EventPService eps = new EventPService();
		List<EventDefData> eventList = eps.getEventDefDatas();
		for (EventDefData event : eventList) {
			String eventDefId = event.getEventDefId().trim();
			if ("".equals(eventDefId)) {
				continue;
			}
			
			edds.put(eventDefId, event);
			
			// A record with no matching configured definition stays in edds but gets no rule and
			// never receives entries.
			EventDef eventDef = eCfg.getEventDef(eventDefId);
			if (eventDef == null) {
				continue;
			}
			
			// Stored custom lists replace the configured ones; a null result leaves the
			// definition's existing list untouched.
			List<EventAction2> actions = eps.loadEventActions(event.getId(), "actions");
			if (actions != null) {
				eventDef.setCustom_actions(new EventAction2List(actions));
			}
			actions = eps.loadEventActions(event.getId(), "actions2");
			if (actions != null) {
				eventDef.setCustom_actions2(new EventAction2List(actions));
			}
			
			if (event.isActive()) {
				initEventDef(eventDef);
				eventDef.setActive(true);
				// Calendar definitions are marked active, but initEventDef builds no rule for them
				// and they are kept out of eds.
				if (!"Calendar".equalsIgnoreCase(eventDef.getRule())) {
					eds.put(eventDef.getId(), eventDef);
				}
			}
			
		}

	}
	
	/**
	 * The instance lock makes rules see entries one at a time and never while definitions are
	 * being activated or replaced; a definition whose rule is null is passed over.
	 */
	public synchronized void process(LogEntry entry) {
		
		for (EventDef eventDef : eds.values()) {
			// skip an "event"/"alert" entry produced by this event definition
			if (eventDef.getId().equals(entry.getFieldAsString("_source")) 
					&& ("event".equals(entry.getFieldAsString("_eventtype"))
							|| "alert".equals(entry.getFieldAsString("_eventtype"))) ) {
				continue;
			}

			if (eventDef.rule != null) {
				eventDef.rule.process(entry);
			}
		}
		
	}


	/**
	 * Status -1 for null, -2 when rule construction fails; an already active definition is left as
	 * it is. The rule is built before any storage write, so a failing definition changes neither
	 * storage nor memory.
	 */
	public synchronized Result activateEventDef(EventDef eventDef) {
		Result res = new Result();

		if (eventDef == null) {
			res.setStatus(-1);
			return res;
		}

		EventPService eps = new EventPService();
		
		EventDefData edd = edds.get(eventDef.getId());
		if (edd == null) { // neexistuje jako EventDefData -> musi se nejak
							// inicializovat a nahrat
			// init test
			try {
				initEventDef(eventDef);
			} catch (ConfigException e) {
				res.setStatus(-2);
				return res;
			}

			// The generated storage id is kept so later deactivation and custom-action calls can
			// address this record.
			Integer eventDefDataId = eps.storeEventDefDataAsActive(eventDef.getId());
			edd = new EventDefData();
			edd.setId(eventDefDataId);
			edd.setEventDefId(eventDef.getId());
			edd.setActive(true);
			edds.put(eventDef.getId(), edd);

			eventDef.setActive(true);
			if (!"Calendar".equalsIgnoreCase(eventDef.getRule())) {
				eds.put(eventDef.getId(), eventDef);
			}
		} else if (!edd.isActive()) { // existuje jako EventDefData ale je
										// neaktivni
			// init test
			try {
				initEventDef(eventDef);
			} catch (ConfigException e) {
				res.setStatus(-2);
				return res;
			}

			eps.modifyEventDefData(edd.getId(), true);

			if (!"Calendar".equalsIgnoreCase(eventDef.getRule())) {
				eds.put(eventDef.getId(), eventDef);
			}
			
			edd.setActive(true);
			eventDef.setActive(true);
		}

		return res;
	}
	
	/**
	 * Only an existing, active record is changed. Removing the definition from eds is what stops
	 * it from receiving entries; its rule object stays attached.
	 */
	public synchronized Result deactivateEventDef(EventDef eventDef) {
		Result res = new Result();

		if (eventDef == null) {
			res.setStatus(-1);
			return res;
		}

		EventPService eps = new EventPService();

		EventDefData edd = edds.get(eventDef.getId());
		if (edd != null && edd.isActive()) {
			eds.remove(eventDef.getId());
			eventDef.setActive(false);
			edd.setActive(false);
			eps.modifyEventDefData(edd.getId(), false);
		}

		return res;
	}

	/**
	 * Only a definition currently in eds is replaced; any other id is ignored silently. The new
	 * definition gets a fresh rule and takes over the old one's active flag and both custom lists,
	 * and it is put into eds only after initEventDef succeeds, so a failure keeps the old one
	 * running.
	 */
	public synchronized void replaceEventDef(EventDef eventDef) throws ConfigException {
		
		String eventDefId = eventDef.getId();
		// The assignment inside the condition trims the id used for the lookup and the put.
		if (eventDefId == null || "".equals(eventDefId = eventDefId.trim())) {
			return;
		}
		
		EventDef oldEventDef = eds.get(eventDefId);
		if (oldEventDef != null) {
			initEventDef(eventDef);
			
			eventDef.setActive(oldEventDef.isActive());
			
			eventDef.setCustom_actions(oldEventDef.getCustom_actions());
			eventDef.setCustom_actions2(oldEventDef.getCustom_actions2());
			
			eds.put(eventDefId, eventDef);
		}
		
	}


	/**
	 * Status -1 for missing or blank input and -2 for a list name other than "actions" or
	 * "actions2"; a definition without a stored record returns the default result and nothing is
	 * stored. The action is persisted first to obtain its id, then appended in memory.
	 */
	public synchronized Result addEventDefCustomAction(EventDef eventDef, String list, 
			String action, EventActionProps actionProps) {
		Result res = new Result();
		
		if (eventDef == null || list == null || action == null || "".equals(action.trim())) {
			res.setStatus(-1);
			return res;
		}

		if (!"actions".equals(list) && !"actions2".equals(list)) {
			res.setStatus(-2);
			return res;
		}

		EventDefData edd = edds.get(eventDef.getId());
		if (edd == null) {
			return res;
		}

		EventPService eps = new EventPService();

		// This storage id is what removeEventDefCustomAction later matches against.
		int actionId = eps.storeEventAction(edd.getId(), list, action, actionProps.getProp());

		EventAction2 action2 = new EventAction2();
		action2.setId(actionId);
		action2.setType(action);
		action2.getProp().addAll(actionProps.getProp());

		EventAction2List ea2l;
		if ("actions".equals(list)) {
			ea2l = eventDef.getCustom_actions();
			// Example: the first action added to "actions" on a definition with no custom list
			// creates a list holding just that action.
			if (ea2l == null) {
				ea2l = new EventAction2List();
				eventDef.setCustom_actions(ea2l);
			}
		} else {
			ea2l = eventDef.getCustom_actions2();
			if (ea2l == null) {
				ea2l = new EventAction2List();
				eventDef.setCustom_actions2(ea2l);
			}
		}
		ea2l.getAction().add(action2);

		return res;
	}


	/**
	 * Both custom lists are searched (either may be null); an id absent from them leaves both
	 * storage and memory unchanged.
	 */
	public synchronized Result removeEventDefCustomAction(EventDef eventDef, int actionId) {
		Result res = new Result();

		if (eventDef == null) {
			res.setStatus(-1);
			return res;
		}

		EventDefData edd = edds.get(eventDef.getId());
		if (edd != null) {
			
			// custom_actions is searched before custom_actions2, and the search stops at the first
			// list holding the id.
			for (EventAction2List ea2l : new EventAction2List[] {eventDef.getCustom_actions(), eventDef.getCustom_actions2()}) {
				if (ea2l == null) {
					continue;
				}
				EventAction2 action2 = null;
				for (EventAction2 a2 : ea2l.getAction()) {
					if (a2.getId() == actionId) {
						action2 = a2;
						break;
					}
				}

				if (action2 != null) {
					EventPService eps = new EventPService();
					eps.removeEventAction(action2.getId());

					ea2l.getAction().remove(action2);
					break;
				}
			}
		}

		return res;
	}

	
	/**
	 * A daemon thread, so pending window timers never keep the JVM alive.
	 */
	private final Timer timer = new Timer("EventerClock", true);
	// rule stores
	private final ConcurrentMap<String, PairRule.EventOp> pOps = new ConcurrentHashMap<String, PairRule.EventOp>();
	private final ConcurrentMap<String, PairWithWindowRule.EventOp> pwwOps = new ConcurrentHashMap<String, PairWithWindowRule.EventOp>();
	private final Map<String, SingleWithThresholdRule.EventOp> swtOps = new HashMap<String, SingleWithThresholdRule.EventOp>();
	private final Map<String, SingleWith2ThresholdsRule.EventOp> sw2tsOps = new HashMap<String, SingleWith2ThresholdsRule.EventOp>();
	private final Map<String, EventGroupRule.EventOp> egOps = new HashMap<String, EventGroupRule.EventOp>();
	
	/**
	 * Rule names match case-insensitively, and each rule constructor validates the fields it needs
	 * and throws ConfigException when one is missing. A Calendar definition gets no rule, so its
	 * rule field stays as it was.
	 */
	private void initEventDef(EventDef eventDef) throws ConfigException {

		// init rule
		String rule = eventDef.getRule();
		if ("Single".equalsIgnoreCase(rule)) {
			eventDef.rule = new SingleRule(cxtMgr, ar, eventDef);
		} else if ("Pair".equalsIgnoreCase(rule)) {
			eventDef.rule = new PairRule(cxtMgr, ar, eventDef, timer, pOps);
		} else if ("PairWithWindow".equalsIgnoreCase(rule)) {
			eventDef.rule = new PairWithWindowRule(cxtMgr, ar, eventDef, timer, pwwOps);
		} else if ("SingleWithThreshold".equalsIgnoreCase(rule)) {
			eventDef.rule = new SingleWithThresholdRule(cxtMgr, ar, eventDef, timer, swtOps);
		} else if ("SingleWith2Thresholds".equalsIgnoreCase(rule)) {
			eventDef.rule = new SingleWith2ThresholdsRule(cxtMgr, ar, eventDef, timer, sw2tsOps);
		} else if ("EventGroup".equalsIgnoreCase(rule)) {
			eventDef.rule = new EventGroupRule(cxtMgr, ar, eventDef, timer, egOps);
		} else if ("Calendar".equalsIgnoreCase(rule)) {
			// nothing (later if)
		} else {
			throw new ConfigException("EventDefinition(" + eventDef.getId() + "): unknow rule: "+rule);
		}

	}
	
	
}
