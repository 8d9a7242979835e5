import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game behind the canvas: the loading screen, the menus, and the script of story steps and
 * stages, one update method for each canvas state.
 */
public class Scene {

    // The script, one row a step: {step, level, cutscene, enemies, enemy hp, weapon}.
    private static final int[][] SCRIPT = {
        {0, 0, 0, 2, 2, 0}, {1, 1, 0, 0, 0, 0}, {2, 2, 0, 3, 3, 0}, {3, 3, 0, 0, 0, 0},
        {4, 6, 0, 0, 0, 0}, {10, 6, 0, 0, 0, 0}, {11, 6, 0, 0, 0, 0}, {13, 6, 3, 0, 0, 0},
        {16, 6, 4, 0, 0, 0}, {17, 6, 4, 0, 0, 0}, {18, 6, 0, 0, 0, 0},
        {21, 4, 0, 4, 3, 1}, {22, 5, 5, 0, 0, 0}, {23, 7, 0, 0, 0, 0},
        {24, 8, 0, 5, 4, 1}, {25, 9, 0, 0, 0, 0}, {26, 10, 0, 0, 0, 0},
        {51, 11, 0, 1, 12, 2}, {52, 11, 0, 1, 12, 2},
        // The chase: actor 1 counts its run in hits up to its goal, the end of the land.
        {55, 12, 0, 2, 352, 0}, {56, 13, 0, 0, 0, 0}, {60, 6, 0, 0, 0, 0},
    };
    // The script row each of the six chapters starts at.
    private static final int[] CHAPTER_ROWS = {0, 4, 11, 14, 17, 19};

    public static ScorpionKingApp app;
    private GameCanvas canvas;
    private Sprites sprites;
    private int row;
    private int timer;
    private int beamActor;

    public String[][] sceneTexts;
    public String[] currentText;
    public int textLine;
    public int sceneStep;
    public int level;
    public int cutscene;
    public Image cutsceneImage;
    public int menuScreen;
    public int menuCursor;
    public int softKeyIcon;
    public int meterType = 1;
    public int meterLevel = 5;
    public int health = 100;
    public int playerMode;
    public int pausePending;
    public int alertLevel;
    public int posX;
    public int posY;
    public int offsetX;
    public int offsetY;
    // 0 facing right, 1 left.
    public int facing;
    public int poseIndex;
    public int action;
    public int actionFrame;
    public int chargeLevel;
    public int weaponIcon;
    public int beamOffsetX;
    public int beamOffsetY;
    public int beamTargetX;
    public int beamTargetY;
    // {x, y, pose, hits, timer, hp} for each actor of the level.
    public int[][] actorData = new int[0][];

    // Hero poses, parts {frame, x, y}: 0 stand, 1 walk, 28 attack ready, 29 strike, 30 beam.
    public int[][][] poseFrames = new int[31][][];
    // Enemy poses, ten parts each: 14 stand, 15 walk, 16 attack, 17 hit, 61 down.
    public int[][][] enemyFrames = new int[62][][];
    // {prop, x, y, pose, shown}: sword, spear and mace in the hero's hand on poses 28 and 29.
    public int[][] propList = {
        {0, 4, 12, 28, 0}, {0, 32, 18, 29, 0}, {1, 4, 12, 28, 0},
        {1, 34, 18, 29, 0}, {2, 4, 12, 28, 0}, {2, 32, 18, 29, 0},
    };
    // {pose, shown, prop, x, y}: the enemy's blade; a downed enemy has none.
    public int[][] enemyProps = {{14, 1, 3, 0, 14}, {15, 1, 3, 2, 14}, {16, 1, 3, -8, 14}, {17, 1, 3, 4, 6}};

    public Scene(GameCanvas canvas, Sprites sprites) {
        this.canvas = canvas;
        this.sprites = sprites;
        this.poseFrames[0] = new int[][] {{0, 8, 0}, {1, 8, 12}, {2, 8, 24}, {3, 14, 12}};
        this.poseFrames[1] = new int[][] {{0, 8, 0}, {1, 8, 12}, {2, 5, 24}, {3, 12, 12}};
        this.poseFrames[28] = new int[][] {{0, 8, 0}, {1, 8, 12}, {2, 8, 24}, {3, 2, 10}};
        this.poseFrames[29] = new int[][] {{0, 9, 0}, {1, 9, 12}, {2, 8, 24}, {3, 20, 12}};
        this.poseFrames[30] = new int[][] {{0, 8, 0}, {1, 8, 12}, {2, 8, 24}, {3, 20, 8}};
        this.enemyFrames[14] = new int[][] {{0, 8, 0}, {1, 8, 10}, {1, 8, 16}, {2, 4, 26}, {2, 12, 26},
            {3, 0, 12}, {3, 16, 12}, {0, 8, -2}, {1, 6, 14}, {2, 8, 30}};
        this.enemyFrames[15] = new int[][] {{0, 8, 0}, {1, 8, 10}, {1, 8, 16}, {2, 1, 26}, {2, 15, 26},
            {3, 2, 12}, {3, 14, 12}, {0, 8, -2}, {1, 6, 14}, {2, 8, 30}};
        this.enemyFrames[16] = new int[][] {{0, 6, 0}, {1, 6, 10}, {1, 6, 16}, {2, 4, 26}, {2, 12, 26},
            {3, -6, 10}, {3, 14, 12}, {0, 6, -2}, {1, 4, 14}, {2, 8, 30}};
        this.enemyFrames[17] = new int[][] {{0, 11, 2}, {1, 10, 10}, {1, 10, 16}, {2, 6, 26}, {2, 14, 26},
            {3, 4, 8}, {3, 18, 8}, {0, 11, 0}, {1, 8, 14}, {2, 10, 30}};
        this.enemyFrames[61] = new int[][] {{0, 0, 30}, {1, 10, 30}, {1, 16, 30}, {2, 26, 30}, {2, 30, 32},
            {3, 8, 26}, {3, 12, 34}, {0, -2, 30}, {1, 14, 32}, {2, 28, 34}};
        loadTexts();
        try {
            GameCanvas.titleImage = Image.createImage("/title.png");
            GameCanvas.hudImage = Image.createImage("/hud.png");
            GameCanvas.iconStripImage = Image.createImage("/icons.png");
            GameCanvas.overlayImage = Image.createImage("/overlay.png");
        } catch (IOException e) {
            // As in the MIDlet, a missing image is not fatal.
        }
    }

    /** Reads the chosen language's texts: one a line, its number, then each of its lines after a '|'. */
    private void loadTexts() {
        this.sceneTexts = new String[67][];
        try {
            InputStream in = getClass().getResourceAsStream("/lang" + ScorpionKingApp.languageIndex + ".txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            for (int start = 0, end; start < all.length(); start = end + 1) {
                end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                String line = all.substring(start, end).trim();
                int bar = line.indexOf('|');
                if (bar < 0) {
                    continue;
                }
                int number = Integer.parseInt(line.substring(0, bar));
                Vector lines = new Vector();
                for (int next; bar >= 0; bar = next) {
                    next = line.indexOf('|', bar + 1);
                    lines.addElement(line.substring(bar + 1, next < 0 ? line.length() : next));
                }
                this.sceneTexts[number] = new String[lines.size()];
                lines.copyInto(this.sceneTexts[number]);
            }
        } catch (IOException e) {
            // Without its file a language shows no text.
        }
    }

    /** State 0: the loading bar, then the strip the canvas plays, then the title. */
    public void updateLoading() {
        app.lastFrameTime = System.currentTimeMillis();
        // The canvas draws the bar up to 300 and the strip from 301 on.
        if (this.canvas.loadTimer <= 300) {
            this.canvas.loadTimer++;
            app.waitFor(10);
            return;
        }
        if (this.offsetX > 40) {
            this.canvas.state = 4;
        }
        app.waitFor(60);
    }

    /** State 4: the title picture; FIRE goes to the main menu. */
    public void updateTitle() {
        app.lastFrameTime = System.currentTimeMillis();
        if (GameCanvas.keyStates[Canvas.FIRE]) {
            GameCanvas.keyStates[Canvas.FIRE] = false;
            this.menuScreen = 25;
            this.menuCursor = 0;
            this.canvas.state = 2;
        }
        app.waitFor(40);
    }

    /** State 2: the main menu (25), chapters (21), difficulty (15) and continue (26) screens. */
    public void updateMenus() {
        app.lastFrameTime = System.currentTimeMillis();
        boolean[] keys = GameCanvas.keyStates;
        switch (this.menuScreen) {
            case 25:
                if (keys[Canvas.UP] || keys[Canvas.DOWN]) {
                    this.menuCursor = (this.menuCursor + (keys[Canvas.UP] ? 3 : 1)) % 4;
                    keys[Canvas.UP] = keys[Canvas.DOWN] = false;
                } else if (keys[Canvas.FIRE]) {
                    keys[Canvas.FIRE] = false;
                    if (this.menuCursor == 0) {
                        startChapter(0);
                    } else if (this.menuCursor == 1) {
                        this.menuScreen = 21;
                        this.menuCursor = 0;
                    } else if (this.menuCursor == 2) {
                        this.menuScreen = 15;
                    } else {
                        app.notifyDestroyed();
                    }
                }
                break;
            case 21:
                // The cursor steps over the digits of "1 2 3 4 5 6", two characters apart.
                if (keys[Canvas.LEFT] && this.menuCursor > 0) {
                    this.menuCursor -= 2;
                }
                if (keys[Canvas.RIGHT] && this.menuCursor < 10) {
                    this.menuCursor += 2;
                }
                keys[Canvas.LEFT] = keys[Canvas.RIGHT] = false;
                if (keys[Canvas.FIRE]) {
                    keys[Canvas.FIRE] = false;
                    startChapter(this.menuCursor / 2);
                } else if (keys[13]) {
                    keys[13] = false;
                    this.menuScreen = 25;
                    this.menuCursor = 1;
                }
                break;
            case 15:
                if (keys[Canvas.LEFT] && this.meterLevel > 1) {
                    this.meterLevel--;
                }
                if (keys[Canvas.RIGHT] && this.meterLevel < 10) {
                    this.meterLevel++;
                }
                keys[Canvas.LEFT] = keys[Canvas.RIGHT] = false;
                if (keys[Canvas.FIRE] || keys[13]) {
                    keys[Canvas.FIRE] = keys[13] = false;
                    this.menuScreen = 25;
                    this.menuCursor = 2;
                }
                break;
            case 26:
                if (keys[Canvas.FIRE]) {
                    keys[Canvas.FIRE] = false;
                    play();
                } else if (++this.canvas.loadTimer >= 385) {
                    this.canvas.state = 4;
                }
                break;
        }
        if (this.menuScreen == 25) {
            this.currentText = new String[] {"", "< " + this.sceneTexts[61][this.menuCursor] + " >"};
        } else if (this.menuScreen == 21) {
            this.currentText = new String[] {this.sceneTexts[62][0], "1 2 3 4 5 6"};
        } else if (this.menuScreen != 0) {
            this.currentText = new String[] {this.sceneTexts[this.menuScreen == 15 ? 63 : 64][0]};
        }
        this.textLine = 0;
        this.softKeyIcon = this.menuScreen == 21 || this.menuScreen == 15 ? 3 : 0;
        app.waitFor(20);
    }

    private void startChapter(int chapter) {
        this.row = CHAPTER_ROWS[chapter];
        play();
    }

    /** Plays the current script row from the logo screen on, with full health. */
    private void play() {
        this.health = 100;
        this.menuScreen = 0;
        this.timer = 0;
        this.canvas.state = 1;
    }

    /** State 1: the logo screen while the step is set up, then the curtain opens on it. */
    public void updateStepSetup() {
        app.lastFrameTime = System.currentTimeMillis();
        if (this.timer++ == 0) {
            // No level and no cutscene match, so the whole step is set up anew.
            this.level = -1;
            this.cutscene = -1;
            buildStep();
        } else if (this.timer > 25) {
            this.canvas.state = 3;
            GameCanvas.curtain = 16;
            GameCanvas.curtainOpening = 1;
        }
        app.waitFor(40);
    }

    /** Sets up the current script row, and its level when that changes. */
    private void buildStep() {
        int[] r = SCRIPT[this.row];
        this.sceneStep = r[0];
        if (r[2] != this.cutscene) {
            this.cutscene = r[2];
            GameCanvas.phase = 0;
            // Cutscene 3 starts under a cover as wide as the screen, which step 13 slides away.
            GameCanvas.upperBand = r[2] == 3 ? GameCanvas.canvasWidth : 0;
            GameCanvas.lowerBand = 0;
        }
        this.currentText = this.sceneTexts[r[0]];
        this.textLine = 0;
        if (r[1] == 5 || r[1] == 6) {
            try {
                this.cutsceneImage = Image.createImage("/cut" + r[2] + ".png");
            } catch (IOException e) {
                // The page stays without its picture.
            }
        }
        this.weaponIcon = r[5];
        for (int i = 0; i < this.propList.length; i++) {
            this.propList[i][4] = this.propList[i][0] == r[5] ? 1 : 0;
        }
        if (r[1] == this.level) {
            return;
        }
        this.level = r[1];
        this.sprites.cameraX = 0;
        this.sprites.cameraY = 0;
        this.playerMode = 0;
        this.action = 0;
        this.alertLevel = 0;
        // Level 0 fades in from black.
        GameCanvas.fadeColor = this.level == 0 ? 0xFF000000 : 0;
        Sprites.scrollState = 0;
        this.posX = 24;
        this.posY = 120;
        this.offsetX = 0;
        this.offsetY = 0;
        this.poseIndex = 0;
        this.actorData = new int[r[3]][];
        for (int i = 0; i < r[3]; i++) {
            this.actorData[i] = new int[] {180 + i * 40, 100 + i % 3 * 20, 14, 0, 0, r[4]};
        }
    }

    /** Goes on to the next script row: in place on the same level, else behind the curtain. */
    private void nextRow() {
        if (this.row == SCRIPT.length - 1) {
            this.canvas.state = 4;
            return;
        }
        this.row++;
        if (SCRIPT[this.row][1] == this.level) {
            buildStep();
        } else {
            GameCanvas.curtain = 1;
            GameCanvas.curtainOpening = 0;
        }
    }

    /** State 3: runs the current step. */
    public void updateStep() {
        app.lastFrameTime = System.currentTimeMillis();
        boolean[] keys = GameCanvas.keyStates;
        int landEnd = Sprites.LAND[0].length() * GameCanvas.tileW - GameCanvas.canvasWidth;
        if (GameCanvas.curtain > 0) {
            if (GameCanvas.curtainOpening == 0 && ++GameCanvas.curtain == 16) {
                buildStep();
                GameCanvas.curtainOpening = 1;
            } else if (GameCanvas.curtainOpening == 1) {
                GameCanvas.curtain--;
            }
        } else if (this.playerMode == 3) {
            if (keys[Canvas.FIRE] || keys[14]) {
                keys[Canvas.FIRE] = keys[14] = false;
                this.playerMode = 0;
                this.pausePending = 0;
            }
        } else if (this.playerMode < 3 && (this.pausePending != 0 || keys[14])) {
            keys[14] = false;
            this.playerMode = 3;
        } else if (this.level == 0 || this.level == 2 || this.level == 4 || this.level == 8 || this.level == 11) {
            updateStage(keys, landEnd);
        } else if (this.level == 7 && Sprites.scrollState == 1) {
            this.sprites.cameraX = Math.min(this.sprites.cameraX + 4, landEnd);
            if (this.sprites.cameraX == landEnd) {
                Sprites.scrollState = 2;
            }
        } else if (this.level == 9 || this.level == 12) {
            if (this.level == 12 && this.actorData[1][3] < this.actorData[1][5]) {
                this.actorData[1][3] = Math.min(this.actorData[1][3] + 4, this.actorData[1][5]);
                this.sprites.cameraX = Math.min(this.actorData[1][3], landEnd);
            } else if (this.level == 9 && this.sprites.cameraX < landEnd) {
                this.sprites.cameraX = Math.min(this.sprites.cameraX + 4, landEnd);
            } else {
                // The canvas fades on action 19 here, and on the chase's arrival.
                this.action = 19;
                if (GameCanvas.fadeColor == 0xFF000000) {
                    nextRow();
                }
            }
        } else if (this.sceneStep == 11) {
            if (GameCanvas.fadeColor == 0xFF000000) {
                nextRow();
            }
        } else if (this.sceneStep == 16) {
            if (GameCanvas.phase >= 95) {
                nextRow();
            }
        } else if (keys[Canvas.FIRE]) {
            keys[Canvas.FIRE] = false;
            if (this.currentText != null && this.textLine + 3 < this.currentText.length) {
                this.textLine += 3;
            } else if (this.level == 7 && Sprites.scrollState == 0) {
                Sprites.scrollState = 1;
            } else if (this.level != 7 || Sprites.scrollState == 2) {
                nextRow();
            }
        }
        app.waitFor(40);
    }

    /** One frame of a stage: the hero, the enemies, and the clear or the defeat. */
    private void updateStage(boolean[] keys, int landEnd) {
        if (this.playerMode == 4 || this.playerMode == 9) {
            // The clear word or the defeat stays for about a second.
            if (++this.timer > 25) {
                if (this.playerMode == 4) {
                    nextRow();
                } else {
                    this.canvas.loadTimer = 0;
                    this.menuScreen = 26;
                    this.canvas.state = 2;
                }
            }
            return;
        }
        this.timer++;
        if (this.offsetY < 0) {
            this.offsetY++;
        }
        if (this.action == 28) {
            if (this.actionFrame == 9 && this.beamActor >= 0) {
                hit(this.actorData[this.beamActor], 5);
            }
            if (++this.actionFrame > 24) {
                endAction();
            }
        } else if (this.action == 1) {
            this.poseIndex = this.actionFrame < 4 ? 28 : 29;
            this.offsetX = this.actionFrame < 4 ? 0 : this.facing == 0 ? 4 : -4;
            if (this.actionFrame == 4) {
                for (int i = 0; i < this.actorData.length; i++) {
                    int[] a = this.actorData[i];
                    int ahead = (a[0] - this.posX) * (this.facing == 0 ? 1 : -1);
                    if (a[3] < a[5] && ahead >= 0 && ahead <= 28 && Math.abs(a[1] - this.posY) <= 12) {
                        hit(a, this.weaponIcon + 1);
                    }
                }
            }
            if (++this.actionFrame > 7) {
                endAction();
            }
        } else if (this.chargeLevel == 11) {
            fireBeam();
        } else if (keys[Canvas.FIRE]) {
            keys[Canvas.FIRE] = false;
            this.action = 1;
            this.actionFrame = 0;
        } else {
            if (keys[Canvas.LEFT]) {
                this.posX = Math.max(this.posX - 3, 0);
                this.facing = 1;
            } else if (keys[Canvas.RIGHT]) {
                this.posX = Math.min(this.posX + 3, landEnd + GameCanvas.canvasWidth - 40);
                this.facing = 0;
            }
            if (keys[Canvas.UP] && this.posY > 96) {
                this.posY -= 2;
            } else if (keys[Canvas.DOWN] && this.posY < 150) {
                this.posY += 2;
            }
            this.poseIndex = keys[Canvas.UP] || keys[Canvas.LEFT] || keys[Canvas.RIGHT] || keys[Canvas.DOWN] ? 1 : 0;
            if (keys[3] && this.chargeLevel < 10 && (this.timer & 1) == 0) {
                this.chargeLevel++;
            }
        }
        this.sprites.cameraX = Math.max(0, Math.min(this.posX - 68, landEnd));

        boolean seen = false;
        boolean allDown = true;
        for (int i = 0; i < this.actorData.length; i++) {
            int[] a = this.actorData[i];
            if (a[3] >= a[5]) {
                a[2] = 61;
                continue;
            }
            allDown = false;
            // A strike or a hit is held for a few frames.
            if ((a[2] == 16 || a[2] == 17) && ++a[4] < 6) {
                continue;
            }
            int dx = this.posX - a[0];
            int dy = this.posY - a[1];
            if (this.level == 0) {
                // Guards walk 60 px one way and back, and see 64 px ahead; they never strike.
                int facing = ++a[4] % 120 < 60 ? 1 : -1;
                a[0] += facing;
                a[2] = 15;
                seen |= dx * facing >= 0 && dx * facing <= 64 && Math.abs(dy) <= 16;
            } else if (dx > 24 || dx < -24 || dy > 8 || dy < -8) {
                a[0] += dx > 24 ? 2 : dx < -24 ? -2 : 0;
                a[1] += dy > 8 ? 1 : dy < -8 ? -1 : 0;
                a[2] = 15;
                a[4]++;
            } else {
                a[2] = 14;
                // The boss only walks in on step 51; everyone else strikes every 20 frames.
                if (++a[4] >= 20 && this.sceneStep != 51) {
                    a[2] = 16;
                    a[4] = 0;
                    this.health -= this.meterLevel;
                    this.offsetY = -4;
                }
            }
        }
        if (this.level == 0) {
            this.alertLevel = seen ? this.alertLevel + 8 : Math.max(this.alertLevel - 2, 0);
        }

        if (this.health <= 0 || this.alertLevel >= 400) {
            this.playerMode = 9;
            this.timer = 0;
        } else if (this.sceneStep == 51) {
            if (this.actorData[0][0] - this.posX <= 80) {
                nextRow();
            }
        } else if (this.level == 0 ? this.posX >= landEnd + GameCanvas.canvasWidth - 40 : allDown) {
            this.playerMode = 4;
            this.timer = 0;
        }
    }

    private void hit(int[] actor, int hits) {
        actor[3] += hits;
        actor[2] = 17;
        actor[4] = 0;
    }

    private void endAction() {
        this.action = 0;
        this.actionFrame = 0;
        this.offsetX = 0;
        this.poseIndex = 0;
    }

    /** The released full charge: the beam to the nearest enemy, or 80 px ahead. */
    private void fireBeam() {
        this.action = 28;
        this.actionFrame = 0;
        this.poseIndex = 30;
        this.chargeLevel = 0;
        this.beamActor = -1;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < this.actorData.length; i++) {
            int[] a = this.actorData[i];
            int distance = Math.abs(a[0] - this.posX) + Math.abs(a[1] - this.posY);
            if (a[3] < a[5] && distance < nearest) {
                nearest = distance;
                this.beamActor = i;
            }
        }
        if (this.beamActor >= 0) {
            this.beamTargetX = this.actorData[this.beamActor][0] + 12;
            this.beamTargetY = this.actorData[this.beamActor][1] + 16;
        } else {
            this.beamTargetX = this.posX + 16 + (this.facing == 0 ? 80 : -80);
            this.beamTargetY = this.posY + 16;
        }
        // The canvas starts the beam 25 px left of posX + beamOffsetX: this puts it at the hand.
        this.beamOffsetX = this.facing == 0 ? 57 : 33;
        this.beamOffsetY = 12;
    }

    /** Drops a charge in progress, as the canvas clears the held keys. */
    public static void suspendGame() {
        ScorpionKingApp.activeScene.chargeLevel = 0;
    }

    /** The enemies, then the hero, mirrored when he faces left, with the props they hold. */
    public void drawActors(Graphics g) {
        int[][] offsets = this.sprites.imageOffsets;
        for (int n = 0; n < this.actorData.length; n++) {
            int[] a = this.actorData[n];
            int x = a[0] - this.sprites.cameraX;
            int y = a[1] - this.sprites.cameraY;
            for (int i = 9; i >= 0; i--) {
                int[] part = this.enemyFrames[a[2]][i];
                int f = 138 + part[0];
                g.drawImage(this.sprites.images[2][f], x + part[1] + offsets[f][2], y + part[2] + offsets[f][3], Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < this.enemyProps.length; i++) {
                int[] prop = this.enemyProps[i];
                int f = 261 + prop[2];
                if (prop[0] == a[2] && prop[1] == 1) {
                    g.drawImage(this.sprites.images[3][f], x + prop[3] + offsets[f][2], y + prop[4] + offsets[f][3], Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int[][] parts = this.poseFrames[this.poseIndex];
        for (int i = parts.length; --i >= 0;) {
            int f = parts[i][0];
            drawHeroPart(dg, this.sprites.images[1][f], parts[i][1] + offsets[f][2], parts[i][2] + offsets[f][3], Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < this.propList.length; i++) {
            int[] prop = this.propList[i];
            int f = 261 + prop[0];
            if (prop[3] == this.poseIndex && prop[4] == 1) {
                drawHeroPart(dg, this.sprites.images[3][f], prop[1] + offsets[f][2], prop[2] + offsets[f][3], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /** Draws at (x, y) in the hero's 32-pixel-wide figure, mirrored about it when he faces left. */
    private void drawHeroPart(DirectGraphics dg, Image img, int x, int y, int anchor) {
        int left = this.posX + this.offsetX - this.sprites.cameraX;
        int top = this.posY + this.offsetY - this.sprites.cameraY;
        if (this.facing == 1) {
            int mirrored = 32 - x - (anchor == (Graphics.TOP | Graphics.LEFT) ? GameCanvas.cellW : 0);
            dg.drawImage(img, left + mirrored, top + y, anchor, DirectGraphics.FLIP_HORIZONTAL);
        } else {
            dg.drawImage(img, left + x, top + y, anchor, 0);
        }
    }

    /** The pause word, or the stage-clear word, of the chosen language. */
    public void drawStatus(Graphics g) {
        g.drawString(this.sceneTexts[this.playerMode == 3 ? 65 : 66][0], GameCanvas.canvasWidth / 2, GameCanvas.canvasHeight / 2 - 20,
                Graphics.HCENTER | Graphics.TOP);
    }
}
