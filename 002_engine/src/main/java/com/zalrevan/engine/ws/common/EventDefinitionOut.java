/*
 * Extends EventDefinitionIn with output-side state: whether the definition is active and whether
 * it is in the repo, plus two separate lists of custom actions. Both flags default to false and
 * both action lists to null.
 */
package com.zalrevan.engine.ws.common;

public class EventDefinitionOut extends EventDefinitionIn {
   
    private boolean active = false;
    private boolean inRepo = false;
    private EventAction2List custom_actions;
    private EventAction2List custom_actions2;

    public EventDefinitionOut() {}
    
    /**
     * Passes edIn to the matching EventDefinitionIn constructor; the fields declared here keep
     * their defaults and must be set afterwards.
     */
    public EventDefinitionOut(EventDefinitionIn edIn) {
    	super(edIn);
    }
    
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isInRepo() {
        return inRepo;
    }

    public void setInRepo(boolean inRepo) {
        this.inRepo = inRepo;
    }

    public EventAction2List getCustom_actions() {
        return custom_actions;
    }

    public void setCustom_actions(EventAction2List customActions) {
        custom_actions = customActions;
    }

    public EventAction2List getCustom_actions2() {
    	return custom_actions2;
    }
    
    public void setCustom_actions2(EventAction2List customActions2) {
    	custom_actions2 = customActions2;
    }
}
