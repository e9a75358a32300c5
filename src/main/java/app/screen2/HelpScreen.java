package app.screen2;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.input.InputState;
import app.path.TextResources;
import app.ui.menu.FontData;
import app.ui.menu.HorizontalMenu;
import app.ui.menu.Rect2;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;

/**
 * Help pages shown as a horizontal list of three images, with arrow zones, a back zone and a page
 * counter.
 */
public final class HelpScreen implements Screen {

    /** Vetor estático de imagens de ajuda */
    public static Image[] helpImages;
    /** Instância singleton desta tela de ajuda */
    private static HelpScreen instance;

    public HorizontalMenu list;
    Rect2 leftArrow;
    Rect2 rightArrow;

    /** Título de ajuda como rótulo de texto estático */
    private static TextLabel titleLabel;
    private SpriteActor header;
    private SpriteActor footer;
    private SpriteActor bar;
    private SpriteActor bottomBar;
    /** Rótulo de número de página como campo de texto */
    private static TextLabel pageLabel;
    private int pageIndex;
    /** ID da tela para a qual voltar ao sair da ajuda */
    public static int returnScene = -1;
    /** Zonas de clique da tela de ajuda */
    public static int[][] pageRects = new int[][]{
            {148, 50, 188, 75, 0},
            {293, 50, 335, 75, 1},
    };
    /** Nomes de ícones para itens do menu de ajuda */
    private static String[] iconNames;
    /** Textos de conteúdo de ajuda para cada seção */
    private static String[] contentTexts;

    /**
     * Construtor privado para padrão singleton
     */
    private HelpScreen() {
    }

    /**
     * Obter instância singleton da tela de ajuda
     */
    public static HelpScreen getInstance() {
        if (instance == null) {
            instance = new HelpScreen();
        }
        return instance;
    }

    /**
     * Manipulador de toque para tela de ajuda
     */
    public final void onTouch(int x, int y, byte action) {
        if (action == 0) {
            // Arrow taps move one page, clamped to 0 through size - 1, and are not passed to the
            // list.
            if (this.leftArrow.contains(x, y)) {
                this.list.selected--;
                if (this.list.selected < 0) {
                    this.list.selected = 0;
                }
                return;
            }
            if (this.rightArrow.contains(x, y)) {
                this.list.selected++;
                if (this.list.selected > this.list.items.size() - 1) {
                    this.list.selected = this.list.items.size() - 1;
                }
                return;
            }
            // Back goes to the screen stored in returnScene. The caller must set it before entering,
            // since it starts at -1.
            if (GameUtil.containsPoint(x, y, backZone[1])) {
                GameCanvas.setScreenId(returnScene);
                return;
            }
        }
        // All other touches, including non-zero actions, go to the list for swiping.
        this.list.onPointer(x, y, action);
    }

    /**
     * Método de renderização para tela de ajuda
     */
    public final void render(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        this.list.paint(g);
        this.header.paint(g);
        this.footer.paint(g);
        pageLabel.paint(g);
    }

    /**
     * Atualizar lógica/animação para tela de ajuda
     */
    public final void update() {
        this.list.updateScroll();
        // pageIndex mirrors list.selected, so the counter text is rebuilt only when the page
        // changes, e.g. "2/3" on the second page.
        if (this.pageIndex != this.list.selected) {
            this.pageIndex = this.list.selected;
            pageLabel.setText(this.list.selected + 1 + "/" + this.list.items.size());
        }
        if (InputState.isPressed(4)) {
            if (this.list.selected > 0) {
                this.list.selected--;
            }
        } else if (InputState.isPressed(8) && this.list.selected < this.list.items.size() - 1) {
            this.list.selected++;
        }
        // Both of these keys go to screen 2, not to returnScene.
        if (InputState.isPressed(8192)) {
            GameCanvas.setScreenId(2);
        }
        if (InputState.isPressed(32768)) {
            GameCanvas.setScreenId(2);
        }
    }

    /**
     * Resetar estado da tela de ajuda
     */
    public final void reset() {
        // The images are released so that the next enter loads them again for the language then in
        // effect.
        helpImages[0] = null;
        helpImages[1] = null;
        helpImages[2] = null;
        helpImages = null;
        this.header.dispose();
        this.footer.dispose();
        this.bar.dispose();
        this.bottomBar.dispose();
        pageLabel.dispose();
        titleLabel.dispose();
        this.list.clear();
        this.leftArrow = null;
        this.rightArrow = null;
    }

    /**
     * Preparar tela de ajuda ao entrar
     */
    public final void enter() {
        this.header = new SpriteActor(4, 1);
        this.footer = new SpriteActor(4, 3);
        this.bar = new SpriteActor(4, 6);
        this.bar.setFlag(1);
        this.bottomBar = new SpriteActor(4, 7);
        this.bottomBar.setFlag(1);
        pageLabel = new TextLabel(4, 9);
        pageLabel.useFontObject = true;
        titleLabel = new TextLabel(4, 4);
        titleLabel.setFontId((byte)0);
        titleLabel
                        .setText(TextResources.getInstance().getText("HELP_TITLE"));

        iconNames = GameUtil.splitText(TextResources.getInstance()
                        .getText("HELP_ICON"), "|");
        contentTexts = GameUtil.splitText(TextResources.getInstance()
                        .getText("HELP_CONTENT"), "|");
        // Images are loaded only when none are held. The Chinese set loads first and stays in
        // place for any language value other than 2 or 3.
        if (helpImages == null) {
            helpImages = new Image[3];
            helpImages[0] = GameUtil.loadImage("help1_c");
            helpImages[1] = GameUtil.loadImage("help2_c");
            helpImages[2] = GameUtil.loadImage("help3_c");

            // carrega imagens de ajuda apropriadas dependendo do idioma
            if (TextResources.language == 1) {
                helpImages[0] = GameUtil.loadImage("help1_c");
                helpImages[1] = GameUtil.loadImage("help2_c");
                helpImages[2] = GameUtil.loadImage("help3_c");
            } else if (TextResources.language == 2) {
                helpImages[0] = GameUtil.loadImage("help1_e");
                helpImages[1] = GameUtil.loadImage("help2_e");
                helpImages[2] = GameUtil.loadImage("help3_e");
            } else if (TextResources.language == 3) {
                helpImages[0] = GameUtil.loadImage("help1_j");
                helpImages[1] = GameUtil.loadImage("help2_j");
                helpImages[2] = GameUtil.loadImage("help3_j");
            }
        }
        this.list = new HorizontalMenu(0, 0);
        this.list.bounds.setBounds(0, 0, 480, 320);
        this.list.addItem(helpImages[0]);
        this.list.addItem(helpImages[1]);
        this.list.addItem(helpImages[2]);
        // The counter starts at list.selected + 1 over the three items.
        pageLabel.setText(this.list.selected + 1 + "/" + this.list.items.size());

        this.leftArrow = new Rect2(FontData.getItemRect(4, 10));
        this.rightArrow = new Rect2(FontData.getItemRect(4, 11));
        this.pageIndex = 0;
    }
}
