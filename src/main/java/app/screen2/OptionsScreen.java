/*
 * Shows toggles for music, sound effects and vibration plus a language image, and writes each
 * change through GameCanvas.soundManager or GameCanvas.instance. enter() loads the on and off
 * images and builds each toggle showing the current state. A press then swaps a toggle's image and
 * its setting together, so the two stay in step. The two labels are static and are built once by
 * the constructor.
 */
package app.screen2;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.input.InputState;
import app.path.TextResources;
import app.sound.SoundState;
import app.ui.menu.ImageSprite;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;

public final class OptionsScreen implements Screen {

	private static OptionsScreen instance;

	/**
	 * Built once in the constructor; the text of optionLabel follows musicEnabled through
	 * refreshSoundLabel().
	 */
	private static TextLabel titleLabel;
	private static TextLabel optionLabel;

	/**
	 * soundToggle switches music and shows the music images; musicToggle switches sound effects
	 * and shows the sound images.
	 */
	ImageSprite soundToggle;
	ImageSprite musicToggle;
	ImageSprite vibrateToggle;

	private Image soundOnImage;
	private Image soundOffImage;

	private Image musicOnImage;
	private Image musicOffImage;
	private Image vibrateOnImage;
	private Image vibrateOffImage;

	private Image languageImage;

	private SpriteActor cursor = new SpriteActor(3, 1);

	private OptionsScreen() {
		titleLabel = new TextLabel(3, 3);
		titleLabel.setFontId((byte) 0);
		titleLabel.setText(TextResources.getInstance().getText("GAME_OPTION_TITLE"));

		optionLabel = new TextLabel(3, 2);
		optionLabel.setFontId((byte) 0);
	}

	/**
	 * Lazy singleton; the labels are built only on the first call.
	 */
	public static OptionsScreen getInstance() {
		if (instance == null) {
			instance = new OptionsScreen();
		}
		return instance;
	}

	@Override
	public final void onTouch(int x, int y, byte type) {

		// Only presses are handled. The fixed rectangle 165 < x < 315, 260 < y < 295 leads to
		// screen 18. It is not part of the else chain, so the toggles are still tested for the
		// same press.
		if (type == 0) {

			if ((x > 165) && (x < 315) && (y > 260) && (y < 295)) {
				GameCanvas.setScreenId(18);
			}

			// The toggles form one else-if chain, so at most one changes per press. The back zone
			// is checked only when no toggle was hit.
			if (this.soundToggle.bounds.contains(x, y)) {
				if (GameCanvas.soundManager.musicEnabled) {
					soundToggle.setImage(musicOffImage);
					GameCanvas.soundManager.disableMusic();
				} else {
					soundToggle.setImage(musicOnImage);
					GameCanvas.soundManager.enableMusic();
				}
			} else if (this.musicToggle.bounds.contains(x, y)) {
				if (GameCanvas.soundManager.effectsEnabled) {
					musicToggle.setImage(soundOffImage);
					GameCanvas.soundManager.disableEffects();
				} else {
					musicToggle.setImage(soundOnImage);
					GameCanvas.soundManager.enableEffects();
					// Turning effects on plays sound 1 right away; turning them off plays nothing.
					GameCanvas.soundManager.playSound(1);
				}
			}
			else if (this.vibrateToggle.bounds.contains(x, y)) {
				if (GameCanvas.instance.vibrateEnabled) {
					GameCanvas.instance.vibrateEnabled = false;
					vibrateToggle.setImage(vibrateOffImage);
				} else {
					GameCanvas.instance.vibrateEnabled = true;
					vibrateToggle.setImage(vibrateOnImage);
					// Enabling vibration fires one vibrate(400) call; disabling it does not.
					GameCanvas.instance.vibrate(400);
				}
			}
			else if (GameUtil.containsPoint(x, y, backZone[1])) {
				GameCanvas.setScreenId(2);
			}

		}

		return;
	}

	@Override
	public final void render(Graphics g) {

		GameCanvas.clearScreen(g, 0);

		cursor.paint(g);

		
		soundToggle.paint(g);
		musicToggle.paint(g);
		vibrateToggle.paint(g);
		g.drawImage(languageImage, 240, 295, 33);

		return;
	}

	@Override
	public final void update() {
		// Keys 8192 and 32768 both return to screen 2.
		if (InputState.isPressed(8192)) {
			GameCanvas.setScreenId(2);
		} else if (InputState.isPressed(20480)) {
			// Confirm switches the music as its toggle does, flips both SoundState flags, then refreshes the
			// label.
			if (GameCanvas.soundManager.musicEnabled) {
				GameCanvas.soundManager.disableMusic();
			} else {
				GameCanvas.soundManager.enableMusic();
			}
			soundToggle.setImage(GameCanvas.soundManager.musicEnabled ? musicOnImage : musicOffImage);
			SoundState.soundOn = (!SoundState.soundOn);
			SoundState.musicOn = (!SoundState.musicOn);
			refreshSoundLabel();
		}

		if (InputState.isPressed(32768)) {
			GameCanvas.setScreenId(2);
		}

		return;
	}

	@Override
	public final void reset() {
		this.languageImage = null;
		// The music, effects and vibration flags are kept with the achievements.
		GameCanvas.achievements.save();

		return;
	}

	@Override
	public final void enter() {
		// refreshSoundLabel() can run first because optionLabel comes from the constructor.
		refreshSoundLabel();

		this.soundOnImage = GameUtil.loadImage("sound_open");
		this.soundOffImage = GameUtil.loadImage("sound_close");
		this.musicOnImage = GameUtil.loadImage("music_on");
		this.musicOffImage = GameUtil.loadImage("music_off");
		this.vibrateOnImage = GameUtil.loadImage("vibrate_on");
		this.vibrateOffImage = GameUtil.loadImage("vibrate_off");
		
		
		// Each toggle starts with the image for its current setting, so the picture matches the
		// state on entry.
		if (GameCanvas.soundManager.musicEnabled)
			this.soundToggle = new ImageSprite((musicOnImage), 3, 5);
		else {
			this.soundToggle = new ImageSprite(musicOffImage, 3, 5);
		}
		if (GameCanvas.soundManager.effectsEnabled)
			this.musicToggle = new ImageSprite(soundOnImage, 3, 4);
		else {
			this.musicToggle = new ImageSprite(soundOffImage, 3, 4);
		}
		if (GameCanvas.instance.vibrateEnabled)
			this.vibrateToggle = new ImageSprite(vibrateOnImage, 3, 6);
		else {
			this.vibrateToggle = new ImageSprite(vibrateOffImage, 3, 6);
		}
		// Languages 1 to 3 choose the language image; any other value leaves it null after
		// reset().
		if (TextResources.language == 1) {
			this.languageImage = GameUtil.loadImage("yuyan1");
		} else if (TextResources.language == 2) {
			this.languageImage = GameUtil.loadImage("yuyan2");
		} else if (TextResources.language == 3) {
			this.languageImage = GameUtil.loadImage("yuyan3");
		}
		return;
	}

	/**
	 * Sets optionLabel to the on or off text from musicEnabled only; effects and vibration do not
	 * affect it.
	 */
	private static void refreshSoundLabel() {
		if (GameCanvas.soundManager.musicEnabled)
			optionLabel.setText(TextResources.getInstance().getText("GAME_OPTION_ON"));
		else
			optionLabel.setText(TextResources.getInstance().getText("GAME_OPTION_OFF"));
	}

}
