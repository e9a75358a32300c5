package app.screen2;

import app.display.Graphics;
import app.game2.Palette;

public interface Screen extends Palette {

    /**
     * Each row is passed whole to GameUtil.containsPoint. The last element identifies the zone and
     * is not a coordinate.
     */
    int[][] closeZones = new int[][]{
            {121, 204, 150, 228, 0},
            {329, 204, 360, 229, 1},
    };
    int[][] backZone = new int[][]{
            {1, 295, 32, 320, 0},
            {449, 293, 480, 320, 1},
    };

    /**
     * Trata um toque na tela
     */
    void onTouch(int x, int y, byte type);

    /**
     * Desenha a tela
     */
    void render(Graphics g);

    /**
     * Atualiza a lógica da tela a cada quadro
     */
    void update();

    /**
     * Libera o estado da tela ao sair
     */
    void reset();

    void enter();
}
