/*
 * Event for an entity standing on a tile, carrying a texture name and a script name that are
 * stored under their own keys after the base position.
 */
package de.ixteza.Pokemon.map.events;

import de.ixteza.Pokemon.map.MapTerrain;
import de.ixteza.Pokemon.saveformat.TagCompound;

public class EventEntity extends Event {
	private String textureName = "";
	private String scriptName = "";
	
	public EventEntity(MapTerrain map, int posX, int posY) {
		super(map, posX, posY);
	}

	public String getTextureName() {
		return this.textureName;
	}
	
	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}
	
	public String getScriptName() {
		return this.scriptName;
	}
	
	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}
	
	@Override
	public void loadFromCompound(TagCompound compound) {
		super.loadFromCompound(compound);
		// Both keys are read without a containsTag check, so the compound is expected to hold them
		// as saveToCompound writes them.
		this.textureName = compound.getString("TextureName");
		this.scriptName = compound.getString("ScriptName");
	}

	@Override
	public void saveToCompound(TagCompound compound) {
		super.saveToCompound(compound);
		compound.setString("TextureName", this.textureName);
		compound.setString("ScriptName", this.scriptName);
	}

	@Override
	public EventType getType() {
		// MapEvents saves this type's id so that loading recreates an EventEntity.
		return EventType.ENTITY;
	}
}
