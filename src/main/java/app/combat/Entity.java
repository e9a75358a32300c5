package app.combat;

import app.data.AchievementData;
import app.anim.Sprite;
import app.resource.GameDataLoader;

/**
 * One managed sprite. mode -1 marks a unit built from unitData, and any other mode is an effect or
 * pickup.
 */
public final class Entity
{

	final SpriteManager	owner;
	public int			delay;
	public int			cfgId;
	public int			mode;
	public Sprite		sprite;
	public boolean		active;
	public int			lifeTime;
	public int			baseLevel;
	public int			minValue;
	public int			maxValue;

	@SuppressWarnings("hiding")
	public Entity(SpriteManager inst, int cfgId)
	{
		this.owner = inst;
		this.delay = 0x00;
		this.cfgId = -0x01;
		this.cfgId = cfgId;
		this.mode = -0x01;
		// Every unit uses animation set 80. The unitData row picks its mode.
		this.sprite = new Sprite(GameDataLoader.animations[0x50]);
		this.sprite.setAnimation(AchievementData.unitData[this.cfgId][UnitSlot.modeMove]);
		this.sprite.clearFlag(0x0F);
		this.active = false;
		// For units this value is not counted down by updateAndDraw. They end through sprite flag
		// 4 instead.
		this.lifeTime = 0x2710;
		// Kept so that updateAndDraw can restore this mode on active entities.
		this.baseLevel = this.sprite.currentAnim;
	}

	@SuppressWarnings("hiding")
	public Entity(SpriteManager inst, int mode, int slot, int baseLevel, int minValue, int maxValue)
	{
		this.owner = inst;
		this.delay = 0x00;
		// Stays -1 for non-unit entities, so nothing may index unitData with it.
		this.cfgId = -0x01;
		this.mode = mode;
		this.sprite = new Sprite(GameDataLoader.animations[slot]);
		this.sprite.setAnimation(baseLevel);
		this.sprite.clearFlag(0x0F);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.active = false;
		// 100 frames: the sprite switches mode after 70 frames and the entity is removed after
		// 100.
		this.lifeTime = 0x64;
		this.baseLevel = baseLevel;
	}

	public final void setPosition(int x, int y)
	{
		this.sprite.setPosition(x, y);
	}
}
