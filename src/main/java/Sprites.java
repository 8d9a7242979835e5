import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the cut tile and figure images, the maps and the camera, and draws the map with the
 * scene's text over it.
 */
public class Sprites {

    // The land: 33 x 13 tiles, 0 is the empty sky and the digits pick tiles.
    static final String[] LAND = {
        "000000000000000000000000000000000",
        "000000000000000000000000000000000",
        "000000000000000000000000000000000",
        "000000000000000000000000000000000",
        "000000000000000000000000000000000",
        "000001100000000011100000000001100",
        "111111111111111111111111111111111",
        "222222222222222222222222222222222",
        "222222222222222222222222222222222",
        "222222222222222222222222222222222",
        "222222222222222222222222222222222",
        "222222222222222222222222222222222",
        "222222222222222222222222222222222",
    };
    // Levels 5 and 6 show plain black behind their pictures.
    static final String[] BLACK = {};

    public static Scene scene;
    public static int scrollState;
    public int cameraX;
    public int cameraY;
    public Image[][] images = new Image[4][];
    public int[][] imageOffsets = new int[288][];

    public Sprites() {
        try {
            Image tiles = Image.createImage("/tiles.png");
            this.images[0] = new Image[tiles.getWidth() / GameCanvas.tileW];
            for (int i = 0; i < this.images[0].length; i++) {
                this.images[0][i] = Image.createImage(tiles, i * GameCanvas.tileW, 0, GameCanvas.tileW, GameCanvas.tileH, 0);
            }
            this.images[1] = cut("/hero.png", new int[] {0, 1, 2, 3});
            this.images[2] = cut("/enemy.png", new int[] {138, 139, 140, 141});
            this.images[3] = cut("/props.png", new int[] {261, 262, 263, 264, 287});
        } catch (IOException e) {
            // A missing sheet leaves its frames unloaded.
        }
    }

    /** Cuts the sheet's cells, left to right, into the given frame numbers. */
    private Image[] cut(String name, int[] frames) throws IOException {
        Image sheet = Image.createImage(name);
        Image[] set = new Image[frames[frames.length - 1] + 1];
        for (int i = 0; i < frames.length; i++) {
            this.imageOffsets[frames[i]] = new int[] {i, 0, 0, 0};
            set[frames[i]] = Image.createImage(sheet, i * GameCanvas.cellW, 0, GameCanvas.cellW, GameCanvas.cellH, 0);
        }
        return set;
    }

    public void drawMap(Graphics g, int x, int y) {
        String[] map = scene.level == 5 || scene.level == 6 ? BLACK : LAND;
        g.setColor(0);
        g.fillRect(x, y, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        int first = this.cameraX / GameCanvas.tileW;
        for (int r = 0; r < map.length; r++) {
            for (int c = first; c < map[r].length() && c <= first + GameCanvas.canvasWidth / GameCanvas.tileW; c++) {
                int tile = map[r].charAt(c) - '0';
                if (tile > 0) {
                    g.drawImage(this.images[0][tile - 1], x + c * GameCanvas.tileW - this.cameraX,
                            y + r * GameCanvas.tileH - this.cameraY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        String[] text = scene.currentText;
        if (text == null) {
            return;
        }
        g.setColor(255, 255, 255);
        // Menus write in the middle, where line 1 is the row the cursor works on; story text
        // sits in the letterbox band at the bottom.
        int top = scene.menuScreen != 0 ? GameCanvas.canvasHeight / 2 - 18 : GameCanvas.canvasHeight - 40;
        for (int i = 0; i < 3 && scene.textLine + i < text.length; i++) {
            String line = text[scene.textLine + i];
            // Every character sits at an 8-pixel pitch, so the menu underline meets its digit.
            int left = GameCanvas.canvasWidth / 2 - line.length() * 4;
            for (int k = 0; k < line.length(); k++) {
                g.drawChar(line.charAt(k), x + left + k * 8, y + top + i * 14, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
