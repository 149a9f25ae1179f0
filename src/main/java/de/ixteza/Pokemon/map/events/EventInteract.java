/*
 * Event holding a script name and a flag for whether interaction is required, both saved under
 * their own keys after the base position.
 */
package de.ixteza.Pokemon.map.events;

import de.ixteza.Pokemon.map.MapTerrain;
import de.ixteza.Pokemon.saveformat.TagCompound;

public class EventInteract extends Event {
	/**
	 * These defaults hold until loadFromCompound or the setters change them.
	 */
	private boolean requireInteract = false;
	private String scriptName = "";
	
	public EventInteract(MapTerrain map, int posX, int posY) {
		super(map, posX, posY);
	}

	public boolean isRequireInteract() {
		return requireInteract;
	}

	public void setRequireInteract(boolean requireInteract) {
		this.requireInteract = requireInteract;
	}

	public String getScriptName() {
		return scriptName;
	}

	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	@Override
	public void loadFromCompound(TagCompound compound) {
		super.loadFromCompound(compound);
		// Both keys are read without a containsTag check, matching the keys saveToCompound writes.
		this.requireInteract = compound.getBoolean("RequireInteract");
		this.scriptName = compound.getString("ScriptName");
	}

	@Override
	public void saveToCompound(TagCompound compound) {
		super.saveToCompound(compound);
		compound.setBoolean("RequireInteract", this.requireInteract);
		compound.setString("ScriptName", this.scriptName);
	}
	
	@Override
	public EventType getType() {
		// MapEvents saves this type's id so that loading recreates an EventInteract.
		return EventType.INTERACT;
	}
}
