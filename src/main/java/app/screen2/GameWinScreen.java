/*
 * Shows the level-won summary and then a card-picking reward panel. enter scores the run, awards
 * stars and card budget, writes the level's progress into SaveManager.levelFlags and saves, then
 * rebuilds the panel widgets. update advances a tick counter that reveals the score lines three
 * ticks at a time, opens the challenge and record dialogs, and at tick 53 switches to the reward
 * panel. onTouch and update close dialogs, flip reward slots through rollReward, and leave for
 * screen 3, 2 or 12. enter must run before render or onTouch, because it creates the banner,
 * panel, slots and card sprites that both of them dereference.
 */
package app.screen2;

import app.combat.Tower;
import app.combat.UnitSlot;
import app.data.AchievementData;
import app.display.Graphics;
import app.display.Image;
import app.game2.Achievements;
import app.game2.Camera;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.game2.SaveManager;
import app.input.InputState;
import app.path.TextResources;
import app.resource.GameDataLoader;
import app.anim.Background;
import app.anim.Animation;
import app.level.GameContext;
import app.sound.SoundManager;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;
import app.ui.menu.ToastHelper;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

public final class GameWinScreen implements Screen {

    /**
     * Created lazily by getInstance, so the constructor, and the static labels it builds, run
     * once.
     */
    private static GameWinScreen instance;
    /**
     * Static like the other labels, so every instance shares them; the constructor fills them and
     * reset and enter change their text.
     */
    private static TextLabel titleLabel;
    /** Rótulo que fecha o painel de recompensas ao ser tocado */
    public static TextLabel closeLabel;
    /** Rótulo de informações da vitória */
    public static TextLabel infoLabel;
    /** Rótulo para o valor do orçamento de cartões do jogador */
    public static TextLabel coinLabel;

    /**
     * Tick counter set to 0 by enter and raised by one in each update. It is held at 45 while the
     * challenge dialog is waiting, jumps to 50 or 53 at fixed points, and is capped at 55; values
     * above 53 enable the summary buttons.
     */
    private int timer;
    /**
     * True when lives reached the level's target in enter; it selects the 3-star branch and adds
     * the 500 bonus.
     */
    private boolean perfect;
    /**
     * Set in enter only when the new score beats a stored best above 0; update reads it at tick
     * 50.
     */
    private boolean newRecord;
    /**
     * Computed in enter and shown by update at ticks 36 to 38.
     */
    private int totalScore;
    /**
     * False during the summary and true while the reward panel shows. update sets it at tick 53,
     * and the close label clears it; it does not open again until the next enter, because the
     * timer passes 53 and stays at 55.
     */
    public boolean inResult = false;
    /**
     * One flag per reward slot; a slot flipped once stays flipped, so each slot pays out at most
     * once per visit.
     */
    public boolean[] filled = new boolean[6];
    /**
     * Per-slot result of rollReward: -1 until picked, then a card index, 1000 for the money reward
     * or -100 for the special code; render picks the image from this value.
     */
    public int[] rewards = new int[6];
    /**
     * Ticks left before the out-of-budget toast may show again; onTouch adds 30 and update counts
     * it down.
     */
    public int cooldown = 0;
    private static TextLabel savedLabel;
    private static TextLabel killLabel;
    private static TextLabel moneyLabel;
    private static TextLabel perfectLabel;
    private static TextLabel totalLabel;
    private static TextLabel nextLabel;
    private static TextLabel retryLabel;
    private SpriteActor menuPanel = new SpriteActor(7, 1);
    /** Vetor de slots de texto para opções de cartas */
    public static TextLabel[] slots;
    /** Zonas de clique dos botões (índice 4: 0 = próximo nível) */
    private static int[][] hitZones = new int[][]{{127, 276, 202, 297, 0}, {278, 276, 350, 297, 1}};
    /**
     * Static count of slots flipped since enter; it is raised before each roll and passed to
     * rollReward as the pool index.
     */
    public static int cardsWon = 0;
    /**
     * True only when level 0 is cleared for the first time; update then holds the timer at 45 to
     * show the challenge dialog.
     */
    private boolean challengeReady;
    /**
     * A non-null dialog is on screen; onTouch and update close it by setting it to null.
     */
    private TextPanel challengeDialog;
    private TextPanel winDialog;
    private TextPanel recordDialog;
    /**
     * Star banner replaced on every enter; the old one is disposed first.
     */
    public SpriteActor banner;
    /** Painel de fundo das recompensas */
    public SpriteActor panel;
    /** Vetor de slots de sprite para as cartas */
    public SpriteActor[] cardSlots;

    /**
     * Sorteia a recompensa de carta a partir do grupo indicado
     * @return ID da carta ou código especial (-100 ou 1000 para dinheiro)
     */
    private static int rollReward(int slot) {
        // The raw pool value is mapped to what the slot will show: 34 becomes -100, 35 becomes
        // money and 1000, and any other value is a card index.
        short selectedReward = 0;
        try {
            // Picks a random position in cardPools[slot], from 0 to its length minus 1; an
            // out-of-range result falls back to 0.
            int randomIndex = GameUtil.randomRange(0, AchievementData.cardPools[slot].length - 1);
            if (randomIndex < 0 || randomIndex >= AchievementData.cardPools[slot].length) {
                randomIndex = 0;
            }

            selectedReward = AchievementData.cardPools[slot][randomIndex];
            if (selectedReward == 34) {
                selectedReward = -100; // código especial
            } else if (selectedReward == 35) {
                // bônus de dinheiro em dinheiro do jogo
                short maxMoneyRange = AchievementData.rewardRanges[slot + 5][3];
                // The money amount is drawn between columns 1 and 3 of rewardRanges[slot + 5]; it
                // is added straight to points and announced in a toast.
                int moneyEarned = GameUtil.randomRange(AchievementData.rewardRanges[slot + 5][1], maxMoneyRange);
                GameCanvas.instance.points = GameCanvas.instance.points + moneyEarned;
                // Returns 1000 so that render draws cardImages[21] for this slot instead of a card
                // icon.
                ToastHelper.showDelayed(TextResources.getInstance().getText("WIN_MESSAGE1") + moneyEarned);
                selectedReward = 1000;
            } else {
                // A card reward adds one copy to the player's collection before the toast names
                // it.
                GameCanvas.instance.addCardCount(selectedReward, 1);
                // Column 10 of cardStats is the card's icon number. render reads the same column
                // as a 1-based index.
                String iconTag = "#card/" + (AchievementData.cardStats[selectedReward][10]);
                ToastHelper.showDelayed(iconTag + TextResources.getInstance().getText("WIN_MESSAGE2") + AchievementData.cardTexts[selectedReward][0]);
            }
        } catch (Exception ex) {
            // Any exception during the roll returns the pool's first raw value without the 34/35
            // handling. If cardPools[slot] itself is out of range, this line throws again and the
            // exception leaves the method.
            selectedReward = (AchievementData.cardPools[slot][0]);
        }
        return selectedReward;
    }

    /**
     * Builds the static summary labels from pairs (7, n), with the score lines sharing alignment
     * 20 and font 0. Their text stays empty until update fills it.
     */
    private GameWinScreen() {
        titleLabel = new TextLabel(7, 2);
        titleLabel.setFontId((byte)0);
        titleLabel.setText(TextResources.getInstance().getText("GAME_WIN"));

        savedLabel = new TextLabel(7, 4);
        savedLabel.alignment = 20;
        savedLabel.setFontId((byte)0);

        killLabel = new TextLabel(7, 5);
        killLabel.alignment = 20;
        killLabel.setFontId((byte)0);

        moneyLabel = new TextLabel(7, 6);
        moneyLabel.alignment = 20;
        moneyLabel.setFontId((byte)0);

        perfectLabel = new TextLabel(7, 7);
        perfectLabel.alignment = 20;
        perfectLabel.setFontId((byte)0);

        totalLabel = new TextLabel(7, 3);
        totalLabel.alignment = 20;
        totalLabel.setFontId((byte)0);

        nextLabel = new TextLabel(7, 9);
        nextLabel.setFontId((byte)1);

        retryLabel = new TextLabel(7, 8);
        retryLabel.setFontId((byte)1);
        retryLabel.setText(TextResources.getInstance().getText("GAME_WIN_RET"));
    }

    /**
     * Obtenha instância singleton
     */
    public static GameWinScreen getInstance() {
        // Lazy creation without locking; getInstance is expected to be called from a single
        // thread.
        if (instance == null) {
            instance = new GameWinScreen();
        }
        return instance;
    }

    /**
     * Manipulador de toque para tela de vitória
     */
    public final void onTouch(int x, int y, byte action) {
        // quando o resultado está pronto
        if (inResult) {
            // While the reward panel is open, only action 1 touches that pass
            // GameCanvas.isTouchNear are handled. The close label, the info label and then the
            // slots are tested in that order.
            if (action == 1 && GameCanvas.isTouchNear(x, y)) {
                // verifica tap no botão de fechar
                if (closeLabel.bounds.contains(x, y)) {
                    // Returns to the summary view; update will not reopen the panel because the
                    // timer never goes back to 53.
                    inResult = false;
                    return;
                }

                // verifica tap no rótulo de informações
                if (infoLabel.bounds.contains(x, y)) {
                    // Only refreshes the budget label from cardBudget.
                    coinLabel.setText("" + GameCanvas.instance.cardBudget);
                    return;
                }

                // verifica tap nos slots de recompensa
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i].bounds.contains(x, y)) {
                        // verifica se ainda há orçamento para ganhar mais cartas
                        if (GameCanvas.instance.cardBudget - 1 >= 0 || cardsWon > 5) {
                            // slot não foi jogado ainda
                            if (!filled[i]) {
                                // Marking filled and enabling the card sprite first means a second
                                // tap on this slot falls through without rolling again.
                                filled[i] = true;
                                cardSlots[i].enabled = true;
                                cardsWon++;
                                // gere recompensa com base no número de cartas já obtidas
                                rewards[i] = rollReward(cardsWon);
                                GameCanvas.instance.cardBudget--;
                                coinLabel.setText("" + GameCanvas.instance.cardBudget);
                                GameCanvas.soundManager.playSound(SoundManager.selectCardSound);
                            }
                        } else {
                            // mostra o aviso no máximo a cada 30 atualizações
                            if (cooldown <= 0) {
                                // The toast shows at most once per 30 updates, and break ends the
                                // slot scan after the warning.
                                cooldown += 30;
                                ToastHelper.showDelayed(TextResources.getInstance().getText("WIN_MESSAGE3"));
                            }
                            break;
                        }
                    }
                }
            }
        }
        // no estado de progresso/info
        else if (action == 0) {
            // Outside the panel, only action 0 is handled. Open dialogs are closed first, in the
            // order win, challenge, record, using the shared closeZones, and a close ends the
            // touch.
            if (winDialog != null) {
                for (int closeZoneIndex = 0; closeZoneIndex < closeZones.length; closeZoneIndex++) {
                    if (GameUtil.containsPoint(x, y, closeZones[closeZoneIndex])) {
                        winDialog = null;
                        return;
                    }
                }
            }
            if (challengeDialog != null) {
                for (int closeZoneIndex = 0; closeZoneIndex < closeZones.length; closeZoneIndex++) {
                    if (GameUtil.containsPoint(x, y, closeZones[closeZoneIndex])) {
                        challengeDialog = null;
                        // Setting the timer to 50 releases the hold at 45; update then reaches 51,
                        // 52 and 53, where the panel opens.
                        timer = 50;
                        return;
                    }
                }
            }
            if (recordDialog != null) {
                for (int closeZoneIndex = 0; closeZoneIndex < closeZones.length; closeZoneIndex++) {
                    if (GameUtil.containsPoint(x, y, closeZones[closeZoneIndex])) {
                        recordDialog = null;
                        return;
                    }
                }
            }
            // Button zones only act once timer > 53. Zone id 0 moves on to the next level unless
            // this is the last level in mode 0.
            for (int selectedZoneIndex = 0; selectedZoneIndex < hitZones.length; selectedZoneIndex++) {
                if (GameUtil.containsPoint(x, y, hitZones[selectedZoneIndex])) {
                    if (timer > 53) {
                        // se está no último nível
                        if (GameCanvas.currentLevel == SaveManager.levelFlags.length - 1 && GameCanvas.modeIndex == 0) {
                            if (hitZones[selectedZoneIndex][4] == 0) {
                                continue;
                            }
                        } else if (hitZones[selectedZoneIndex][4] == 0) {
                            // Switch to the level sprites before moving to screen 3. currentLevel is
                            // not advanced past 11.
                            Animation.activeSprites = GameDataLoader.sprites;
                            if (GameCanvas.currentLevel < 11) {
                                GameCanvas.currentLevel++;
                            }
                            GameCanvas.setScreenId(3);
                            continue;
                        }
                        // Reached only for a zone whose id is not 0, because id 0 continues in
                        // both branches above; this goes to screen 2.
                        GameCanvas.setScreenId(2);
                    }
                }
            }
        }
    }

    /**
     * Método de renderização para tela de vitória
     */
    public final void render(Graphics g) {
        // The level scene is drawn with GameDataLoader.sprites, and the previous sprite set is put
        // back afterwards so that the screen's own animations keep theirs. A full-screen fill is
        // drawn over the scene before the panel or summary.
        GameCanvas.clearScreen(g, 0);
        Background[] backgroundBackup = Animation.activeSprites;
        Animation.activeSprites = GameDataLoader.sprites;
        GameContext.getInstance().renderScene(g, Camera.cameraX, Camera.cameraY);
        GameCanvas.drawActorsSorted(g);
        Animation.activeSprites = backgroundBackup;
        GameCanvas.drawHud(g);
        GameCanvas.drawButtons(g);
        g.fillRect(0, 0, 480, 320, 1711276032);
        // The reward panel replaces the summary entirely; dialogs are drawn only in the summary
        // branch.
        if (inResult) {
            panel.paint(g);
            for (int slotIndex = 0; slotIndex < 6; slotIndex++) {
                slots[slotIndex].paint(g);
            }

            closeLabel.paint(g);
            infoLabel.paint(g);
            coinLabel.paint(g);

            // Each slot is in one of three states. A flipped slot whose card sprite has flag 4
            // shows the reward image, a flipped slot without that flag paints the card sprite, and
            // an unflipped slot shows the empty card image.
            for (int rewardIndex = 0; rewardIndex < filled.length; rewardIndex++) {
                if (filled[rewardIndex] && cardSlots[rewardIndex].enabled && cardSlots[rewardIndex].sprite
                                .hasFlag(4)) {
                    int rewardBoundX = slots[rewardIndex].bounds.getLeft();
                    int rewardBoundY = slots[rewardIndex].bounds.getTop();
                    // 1000 and -100 are the codes returned by rollReward for money and for pool
                    // value 34.
                    if (rewards[rewardIndex] == 1000) {
                        g.drawImage(GameCanvas.cardImages[21], rewardBoundX, rewardBoundY, 0);
                    } else if (rewards[rewardIndex] == -100) {
                        g.drawImage(GameCanvas.cardImages[20], rewardBoundX, rewardBoundY, 0);
                    } else {
                        short rewardIconIndex = AchievementData.cardStats[rewards[rewardIndex]][10];
                        g.drawImage(GameCanvas.cardImages[(rewardIconIndex - 1)], slots[rewardIndex].bounds.getLeft(),
                                        slots[rewardIndex].bounds.getTop(), 0);
                        // The card's value in column UnitSlot.colIcon picks a type badge drawn at
                        // offset (3, 2) from the slot. Values other than 1 to 3 get no badge.
                        switch (AchievementData.cardFlags[rewards[rewardIndex]][UnitSlot.colIcon]) {
                            // Each badge is drawn 3 px right and 2 px down from the slot's
                            // top-left corner.
                            case 1: {
                                Image typeIcon = GameCanvas.typeIcon1;
                                int iconOffsetX = rewardBoundX + 3;
                                int iconOffsetY = rewardBoundY + 2;
                                g.drawImage(typeIcon, iconOffsetX, iconOffsetY, 0);
                            }
                            break;
                            case 2: {
                                Image typeIcon = GameCanvas.typeIcon2;
                                int iconOffsetX = rewardBoundX + 3;
                                int iconOffsetY = rewardBoundY + 2;
                                g.drawImage(typeIcon, iconOffsetX, iconOffsetY, 0);
                            }
                            break;
                            case 3: {
                                Image typeIcon = GameCanvas.typeIcon3;
                                int iconOffsetX = rewardBoundX + 3;
                                int iconOffsetY = rewardBoundY + 2;
                                g.drawImage(typeIcon, iconOffsetX, iconOffsetY, 0);
                            }
                        }
                    }
                } else if ((filled[rewardIndex]) && (cardSlots[rewardIndex].enabled) && (!cardSlots[rewardIndex].sprite.hasFlag(4))) {
                    // Drawn until the card sprite reports flag 4, after which the branch above
                    // shows the reward.
                    cardSlots[rewardIndex].paint(g);
                }
                else if (!filled[rewardIndex]) {
                    // Unflipped slots show the card back at the slot's top-left corner.
                    g.drawImage(GameCanvas.emptyCardImage, slots[rewardIndex].bounds.getLeft(), slots[rewardIndex].bounds.getTop(), 0);
                }
            }
        }
        else {
            menuPanel.paint(g);
            savedLabel.paint(g);
            killLabel.paint(g);
            moneyLabel.paint(g);
            perfectLabel.paint(g);
            totalLabel.paint(g);
            titleLabel.paint(g);
            // The next and other button labels appear at the same time the hit zones in onTouch
            // become active.
            if (timer > 53) {
                nextLabel.paint(g);
                retryLabel.paint(g);
            }
            // The star sound plays on every paint in which banner.sprite.isArrived() is true.
            if (banner.sprite.isArrived()) {
                GameCanvas.soundManager.playSound(SoundManager.starSound);
            }
            banner.paint(g);
            // Dialogs are painted last so that they overlay the summary, with the win dialog on
            // top.
            if (challengeDialog != null) {
                challengeDialog.draw(g);
            }
            if (recordDialog != null) {
                recordDialog.draw(g);
            }
            if (winDialog != null) {
                winDialog.draw(g);
            }
        }
    }

    /**
     * Atualizar lógica/animação para tela de vitória
     */
    public final void update() {
        // reduzir cooldown (se estiver ativo)
        if (cooldown > 0) {
            // Counts down the toast cooldown set in onTouch.
            cooldown--;
        }
        // enter sets the timer to 0, so the first update sees 1. Each score line is then built up
        // over three-tick steps, for example 12 lives shows "… 12*100=1200" at ticks 12 to 14.
        timer++;
        switch (timer) {
            case 0:
            case 1:
            case 2:
                savedLabel.setText(TextResources.getInstance().getText("GAME_WIN_SAVED"));
                break;
            case 3:
            case 4:
            case 5:
                savedLabel.setText(TextResources.getInstance().getText("GAME_WIN_SAVED") + " " + GameCanvas.lives);
                break;
            case 6:
            case 7:
            case 8:
                savedLabel.setText(TextResources.getInstance().getText("GAME_WIN_SAVED") + " " + GameCanvas.lives + "*");
                break;
            case 9:
            case 10:
            case 11:
                savedLabel.setText(TextResources.getInstance().getText("GAME_WIN_SAVED") + " " + GameCanvas.lives + "*100");
                break;
            case 12:
            case 13:
            case 14:
                savedLabel.setText(TextResources.getInstance().getText("GAME_WIN_SAVED") + " " + GameCanvas.lives + "*100=" + GameCanvas.lives * 100);
                break;
            case 15:
            case 16:
            case 17:
                killLabel.setText(TextResources.getInstance().getText("GAME_WIN_KILL"));
                break;
            case 18:
            case 19:
            case 20:
                killLabel.setText(TextResources.getInstance().getText("GAME_WIN_KILL") + " " + GameCanvas.killCount);
                break;
            case 21:
            case 22:
            case 23:
                moneyLabel.setText(TextResources.getInstance().getText("GAME_WIN_MONEY"));
                break;
            case 24:
            case 25:
            case 26:
                moneyLabel.setText(TextResources.getInstance().getText("GAME_WIN_MONEY") + " " + GameCanvas.gold);
                break;
            case 27:
            case 28:
            case 29:
                moneyLabel.setText(TextResources.getInstance().getText("GAME_WIN_MONEY") + " " + GameCanvas.gold + "*5");
                break;
            case 30:
            case 31:
            case 32:
                moneyLabel.setText(TextResources.getInstance().getText("GAME_WIN_MONEY") + " " + GameCanvas.gold + "*5=" + GameCanvas.gold * 5);
                break;
            case 33:
            case 34:
            case 35:
                if (perfect) {
                    perfectLabel.setText(TextResources.getInstance().getText("GAME_WIN_PERFECT"));
                    break;
                }
                break;
            case 36:
            case 37:
            case 38:
                totalLabel.setText(TextResources.getInstance().getText("GAME_WIN_TOTAL") + " " + totalScore);
                break;
            case 45:
            case 46:
                // The dialog is created once, and while challengeReady holds the timer is set back
                // to 45 every tick, so it stays between 45 and 46 until the dialog closes and the
                // timer is set to 50.
                if (challengeDialog == null && challengeReady) {
                    challengeDialog = new TextPanel(TextResources.getInstance().getText("GAME_WIN_CHALLANGE"), (byte)0);
                }
                if (challengeReady) {
                    timer = 45;
                    break;
                }
                break;
            case 50:
                // With no break, case 50 falls through into case 53, so the reward panel opens on
                // this same tick even when a record dialog was created.
                if (newRecord) {
                    recordDialog = new TextPanel(TextResources.getInstance().getText("GAME_WIN_NEW_RECORD"), (byte)0);
                    timer = 50;
                    GameCanvas.achievements.incrementProgress(Achievements.ID_5);
                }

            // Opens the reward panel and shows the current budget; pinning the timer to 53 makes
            // the next tick 54, which enables the buttons.
            case 53:
                inResult = true;
                coinLabel.setText("" + GameCanvas.instance.cardBudget);
                timer = 53;
                break;
            default:
                break;
        }
        // definir limite máximo para temporizador
        if (timer >= 55) {
            // The cap keeps the timer from overflowing while the screen stays open.
            timer = 55;
        }

        // lidar com pressionamentos de botão dependendo do estado
        if (challengeDialog != null) {
            // Keys go first to whichever dialog is open; the challenge dialog closes and resumes
            // the count at 50, the same as a touch.
            if (InputState.isPressed(8192) || InputState.isPressed(0x5000)) {
                challengeDialog = null;
                timer = 50;
            }
        } else if (recordDialog != null) {
            if (InputState.isPressed(0x5000) || InputState.isPressed(8192)) {
                recordDialog = null;
            }
        } else {
            // botão próximo/continuar
            if (InputState.isPressed(0x5000) && timer > 53
                    && !(GameCanvas.currentLevel == SaveManager.levelFlags.length - 1 && GameCanvas.modeIndex == 0)) {
                // Same action as the next zone in onTouch: use the level sprites, advance
                // currentLevel up to 11, and go to screen 3.
                Animation.activeSprites = GameDataLoader.sprites;
                // The next-level key needs timer > 53 and is disabled on the last level in mode 0.
                if (GameCanvas.currentLevel < 11) {
                    GameCanvas.currentLevel++;
                }
                GameCanvas.setScreenId(3);
            }
            // botão voltar
            else if (InputState.isPressed(8192)) {
                // The back key works whenever no dialog is open, even during the count-up or with
                // the reward panel open.
                GameCanvas.setScreenId(12);
            }
        }
    }

    /**
     * Resetar estado da tela de vitória
     */
    public final void reset() {
        // Clears only the dialogs and label text; the panel, slots, banner and scores are rebuilt
        // by the next enter.
        winDialog = null;
        challengeDialog = null;
        recordDialog = null;
        savedLabel.setText("");
        killLabel.setText("");
        moneyLabel.setText("");
        perfectLabel.setText("");
        totalLabel.setText("");
    }

    /**
     * Preparar tela de vitória ao entrar
     */
    public final void enter() {
        ZombieBlitz_MoreLanguage1.instance.chartboost.show();
        // The final level in mode 0 opens the win dialog and readies achievement ID_18. The
        // next button is disabled for the same case.
        if (GameCanvas.currentLevel == SaveManager.levelFlags.length - 1 && GameCanvas.modeIndex == 0) {
            winDialog = new TextPanel(TextResources.getInstance().getText("WIN_DIALOG"));
            GameCanvas.achievements.markReady(Achievements.ID_18);
        }
        // Per-visit state is cleared so that update replays the count-up from the start.
        timer = 0;
        inResult = false;
        newRecord = false;
        // Star rating compares the score with t = Tower.upgradeCosts[lastMenuChoice * 2 + 1]. A
        // score >= t gives 3 stars and +3 budget, a score > t / 2 gives 2 and +2, and anything else
        // gives 1 and +1. With t = 20, scores of 20, 11 and 10 give 3, 2 and 1 stars.
        // A level keeps the most stars it has had.
        perfect = GameCanvas.lives >= Tower.upgradeCosts[GameCanvas.lastMenuChoice * 2 + 1];
        // The previous banner is released before a new one is created in one of the three branches
        // below.
        if (banner != null) {
            banner.dispose();
        }

        // The 3-star branch writes 3 unconditionally, while the other branches use Math.max so
        // they never lower a stored rating.
        if (perfect) {
            GameCanvas.achievements.markReady(Achievements.ID_12);
            banner = new SpriteActor(7, 12);
            SaveManager.levelFlags[GameCanvas.currentLevel][4] = 3;
            GameCanvas.instance.cardBudget = GameCanvas.instance.cardBudget + 3;
            // Counts the current level too, because its column 4 was just set to 3; achievement
            // ID_14 is readied only when every level has 3.
            int allPerfect = 1;
            for (int flagIndex = 0; flagIndex < SaveManager.levelFlags.length; flagIndex++) {
                if (SaveManager.levelFlags[flagIndex][4] != 3) {
                    allPerfect = 0;
                }
            }
            if (allPerfect != 0) {
                GameCanvas.achievements.markReady(Achievements.ID_14);
            }
        } else if (GameCanvas.lives > Tower.upgradeCosts[GameCanvas.lastMenuChoice * 2 + 1] / 2) {
            banner = new SpriteActor(7, 11);
            SaveManager.levelFlags[GameCanvas.currentLevel][4] = Math.max(SaveManager.levelFlags[GameCanvas.currentLevel][4], 2);
            GameCanvas.instance.cardBudget = GameCanvas.instance.cardBudget + 2;
        } else {
            banner = new SpriteActor(7, 10);
            SaveManager.levelFlags[GameCanvas.currentLevel][4] = Math.max(SaveManager.levelFlags[GameCanvas.currentLevel][4], 1);
            GameCanvas.instance.cardBudget++;
        }

        // Always true here, since every branch above assigns a banner.
        if (banner != null) {
            banner.setFlag(8);
        }

        // This check runs before column 1 of level 0 is set to 1 further down, so it is only true
        // on the first clear of level 0.
        if (GameCanvas.currentLevel == 0 && SaveManager.levelFlags[0][1] == 0) {
            challengeReady = true;
        } else {
            challengeReady = false;
        }
        // Example: 12 saved, 40 kills, 30 gold and a perfect run give 1200 + 40 + 150 + 500 = 1890.
        int levelScore = GameCanvas.lives * 100;
        int totalLevelKills = GameCanvas.killCount;
        int perfectBonus = perfect ? 500 : 0;
        totalScore = perfectBonus + (totalLevelKills + levelScore) + GameCanvas.gold * 5;

        // Unlocks the following level by setting its column 0, as long as it is below partCount -
        // 1.
        if (GameCanvas.currentLevel < GameDataLoader.partCount - 1) {
            SaveManager.levelFlags[GameCanvas.currentLevel + 1][0] = 1;
        }
        // Marks this level cleared; the challenge check above depends on this happening
        // afterwards.
        SaveManager.levelFlags[GameCanvas.currentLevel][1] = 1;
        // The best score for each mode is kept in column modeIndex + 2. A new record needs
        // a previous best above 0, so a first clear never counts as a record.
        if (SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex + 2] < totalScore && (SaveManager.levelFlags[GameCanvas.currentLevel])[GameCanvas.modeIndex + 2] > 0) {
            newRecord = true;
        }
        // Only a higher score is stored, so replaying with a lower score keeps the old best.
        if (SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex + 2] < totalScore) {
            SaveManager.levelFlags[GameCanvas.currentLevel][GameCanvas.modeIndex + 2] = totalScore;
        }
        // Saved after all level flags are updated so that stars, unlocks and the best score
        // persist together.
        SaveManager.saveGame(false);
        GameCanvas.soundManager.playSound(SoundManager.winSound);

        // The reward widgets are recreated on every visit; the slots, close, info and coin labels
        // are static and read by onTouch and render.
        panel = new SpriteActor(15, 1);
        slots = new TextLabel[6];
        for (int slotIndex = 0; slotIndex < 6; slotIndex++) {
            slots[slotIndex] = new TextLabel(15, (slotIndex + 2));
        }

        closeLabel = new TextLabel(15, 11);
        infoLabel = new TextLabel(15, 10);
        infoLabel.setText(" ");
        coinLabel = new TextLabel(15, 9);

        // -1 marks a reward that has not been rolled.
        for (int rewardIndex = 0; rewardIndex < this.filled.length; rewardIndex++) {
            this.filled[rewardIndex] = false;
            this.rewards[rewardIndex] = -1;
        }

        cardSlots = new SpriteActor[6];
        for (int slotIndex = 0; slotIndex < 6; slotIndex++) {
            cardSlots[slotIndex] = new SpriteActor(15, 15);
            // Each card sprite takes its slot's bounds, so it appears exactly over the slot it
            // reveals.
            cardSlots[slotIndex].bounds
                            .copyFrom(slots[slotIndex].bounds);
            cardSlots[slotIndex].enabled = false;
        }

        GameCanvas.savePayData();
        // Static, so it has to be reset here, or the pools chosen by rollReward would carry on
        // from the previous visit.
        cardsWon = 0;
        if (GameCanvas.currentLevel == SaveManager.levelFlags.length - 1 && GameCanvas.modeIndex == 0) {
            nextLabel.setText(" ");
        } else {
            nextLabel.setText(TextResources.getInstance().getText("GAME_WIN_NEXT"));
        }

        titleLabel.setText(TextResources.getInstance().getText("GAME_WIN"));
        retryLabel.setText(TextResources.getInstance().getText("GAME_WIN_RET"));
    }
}
