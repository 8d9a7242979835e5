/*
 * Composes every frame in an off-screen buffer and copies it to the screen in one call, choosing
 * what to draw from the integer state: logo screens, the language menu, a loading bar with a
 * sliding intro animation, menus over the sprite map, gameplay with its HUD, scripted cutscenes
 * and a title image. Key events write into the static keyStates array, which clearKeys wipes on
 * release or when the canvas is hidden. Much drawing state is static and shared with Scene and
 * Sprites, such as images, curtain and fadeColor. startGame must run before paint or any key
 * handler reaches a branch that reads stage or sprites, because those paths dereference both
 * objects.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {

    /**
     * Set once in the constructor to the screen size rounded down to a multiple of 8. All layout
     * and the buffer size use these values.
     */
    public static int canvasWidth;
    public static int canvasHeight;
    public static int tileW = 16;
    public static int tileH = 16;
    public static int cellW = 16;
    public static int cellH = 16;
    private ScorpionKingApp app;
    /**
     * Sixteen flags indexed by game action code. handleKey sets them, with the soft keys in slots
     * 13 and 14 and the 0 key in slot 3, and clearKeys resets slots 0 to 14.
     */
    public static boolean[] keyStates;
    private Sprites sprites;
    private Scene stage;
    private DirectGraphics directGraphics;
    /**
     * Selects the paint branch: -2 white logo, -1 language menu, 0 black logo with loading bar, 1
     * brown logo, 2 menus over the map, 3 gameplay or cutscene, 4 title image.
     */
    public int state;
    /**
     * Counted up by onTick. In state 0 it sets the loading bar width, and on menu screen 26 the
     * bar width is 51 * loadTimer / 385.
     */
    public int loadTimer = 0;
    /**
     * Every paint draws into this image, so a partly drawn frame never reaches the screen.
     */
    public static Image buffer;
    public static Image logoImage; 
    public static Image titleImage;
    public static Image barFillImage;
    public static Image barIconImage;
    public static Image hudImage;
    public static Image iconStripImage;
    public static Image overlayImage;
    /**
     * Row of stage.enemyFrames drawn in cutscene 4, picked from phase in paint.
     */
    public static int cutscenePose;
    /**
     * Frame counter for cutscene 4, advanced once per paint and capped at 95, or at 127 during
     * step 17, so it stays inside the byte range.
     */
    public static byte phase;
    /**
     * In cutscene 0 these are the heights of the black bands below y 40 and above height - 40. In
     * cutscene 3 upperBand is the width of a left-hand band.
     */
    public static int upperBand;
    public static int lowerBand;
    public static int[] polyX;
    public static int[] polyY;
    /**
     * ARGB fill colour whose alpha is stepped by 0x11000000 per frame. Starting from 0, fifteen
     * additions reach 0xFF000000, and the equality checks then stop further steps. Level 0
     * subtracts in the same steps back down to 0.
     */
    public static int fadeColor;
    /**
     * Clip x of the second icon in the loading animation, set by steps 14 to 20.
     */
    private static byte slideX;
    /**
     * Side curtain counter, 0 when open. Each side covers canvasWidth * curtain / 32 pixels, so 16
     * closes the screen. While it is nonzero, state 3 draws no HUD.
     */
    public static byte curtain;
    /**
     * When nonzero, key presses are accepted even though the curtain is not open.
     */
    public static byte curtainOpening;

    public GameCanvas(ScorpionKingApp app) {
        super();
        keyStates = new boolean[16];
        // Masking the low three bits rounds down, so a width of 180 becomes 176. The buffer is
        // created once at the rounded size.
        canvasWidth = getWidth() & ~7;
        canvasHeight = getHeight() & ~7;
        buffer = Image.createImage(canvasWidth, canvasHeight);
        this.app = app;
    }

    /**
     * Synchronized so a frame is composed by only one thread at a time. The DirectGraphics wrapper
     * over the buffer supplies ARGB polygon and triangle fills and horizontally flipped images.
     */
    public synchronized void paint(Graphics g) {
        Graphics bg = buffer.getGraphics();
        this.directGraphics = DirectUtils.getDirectGraphics(bg);
        switch (this.state) {
            case -2:
                bg.setColor(255, 255, 255);
                bg.fillRect(0, 0, canvasWidth, canvasHeight);
                bg.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2 - 50, Graphics.HCENTER | Graphics.TOP);
                break;
            case -1:
                this.app.paintLanguageMenu(bg);
                break;
            case 0:
                bg.setColor(0, 0, 0);
                bg.fillRect(0, 0, canvasWidth, canvasHeight);
                bg.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2 - 50, Graphics.HCENTER | Graphics.TOP);
                if (this.loadTimer > 0) {
                    // Integer division makes this true while loadTimer is at most 300, because 600
                    // / 300 = 2 gives 70 and 600 / 301 = 1 gives 71. The fill width 73 - 600 /
                    // loadTimer is 13 at a timer of 10 and 71 at 300.
                    if (72 - 600 / this.loadTimer < 71) {
                        bg.setColor(255, 255, 255);
                        bg.drawRect(canvasWidth / 2 - 36, canvasHeight / 2 + 30, 72, 8);
                        bg.setColor(255, 0, 0);
                        bg.fillRect(canvasWidth / 2 - 35, canvasHeight / 2 + 31, 73 - 600 / this.loadTimer, 7);
                    } else {
                        // Once the bar is full, stage.offsetX counts animation steps and is
                        // advanced once per paint. Positions are set after drawing, so each frame
                        // draws with the value chosen on the frame before: step 1 draws the fill
                        // at the posY of 0 set by step 0, then sets it to 16.
                        if (this.stage.offsetX >= 0) {
                            bg.setClip(this.stage.posY, 143, 55, 11);
                            bg.drawImage(barFillImage, this.stage.posY, 143, Graphics.TOP | Graphics.LEFT);
                            bg.setClip(0, 0, canvasWidth, canvasHeight);
                        }
                        if (this.stage.offsetX > 3) {
                            bg.setClip(this.stage.posX, 157, 33, 15);
                            bg.drawImage(barIconImage, this.stage.posX, 157, Graphics.TOP | Graphics.LEFT);
                            bg.setClip(0, 0, canvasWidth, canvasHeight);
                        }
                        if (this.stage.offsetX > 9) {
                            bg.setClip(this.stage.offsetY, 143, 55, 11);
                            bg.drawImage(barFillImage, this.stage.offsetY - 55, 143, Graphics.TOP | Graphics.LEFT);
                            bg.setClip(0, 0, canvasWidth, canvasHeight);
                        }
                        if (this.stage.offsetX > 14) {
                            bg.setClip(slideX, 157, 33, 15);
                            bg.drawImage(barIconImage, slideX - 33, 157, Graphics.TOP | Graphics.LEFT);
                            bg.setClip(0, 0, canvasWidth, canvasHeight);
                        }
                        // Steps 0 to 2 move the first fill, 3 to 7 the first icon, 8 to 13 the
                        // second fill (148 down to 88, then back to 98), and 14 to 20 the second
                        // icon. Past step 20 no case matches, so everything stays where it is.
                        switch (this.stage.offsetX) {
                            case 0:
                                this.stage.posY = 0;
                                break;
                            case 1:
                                this.stage.posY = 16;
                                break;
                            case 2:
                                this.stage.posY = 32;
                                break;
                            case 3:
                                this.stage.posX = 0;
                                break;
                            case 4:
                                this.stage.posX = 23;
                                break;
                            case 5:
                                this.stage.posX = 63;
                                break;
                            case 6:
                                this.stage.posX = 103;
                                break;
                            case 7:
                                this.stage.posX = 123;
                                break;
                            case 8:
                                this.stage.offsetY = 148;
                                break;
                            case 9:
                                this.stage.offsetY = 128;
                                break;
                            case 10:
                                this.stage.offsetY = 108;
                                break;
                            case 11:
                                this.stage.offsetY = 98;
                                break;
                            case 12:
                                this.stage.offsetY = 88;
                                break;
                            case 13:
                                this.stage.offsetY = 98;
                                break;
                            case 14:
                                slideX = 0;
                                break;
                            case 15:
                                slideX = 19;
                                break;
                            case 16:
                                slideX = 49;
                                break;
                            case 17:
                                slideX = 99;
                                break;
                            case 18:
                                slideX = 119;
                                break;
                            case 19:
                                slideX = 122;
                                break;
                            case 20:
                                slideX = 119;
                                break;
                        }
                        this.stage.offsetX++;
                    }
                }
                break;
            case 1:
                bg.setColor(43, 27, 16);
                bg.fillRect(0, 0, canvasWidth, canvasHeight);
                bg.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                this.sprites.drawMap(bg, 0, 0);
                if (this.stage.menuScreen == 15) {
                    this.drawChargeMeter(bg);
                }
                if (this.stage.menuScreen == 25) {
                    bg.setColor(255, 255, 255);
                    bg.drawLine(5, 80, 166, 80);
                }
                // The underline starts at canvasWidth / 2 - 44 + 8 * cursor and spans 9 pixels.
                // For example, cursor 2 draws it from canvasWidth / 2 - 28 to canvasWidth / 2 -
                // 19.
                if (this.stage.menuScreen == 21) {
                    bg.setColor(255, 255, 255);
                    // underline below the selected menu entry
                    bg.drawLine(canvasWidth / 2 - 44 + this.stage.menuCursor * 8, canvasHeight / 2 + 8,
                                canvasWidth / 2 - 40 + this.stage.menuCursor * 8 + 5, canvasHeight / 2 + 8);
                    
                }
                if (this.stage.menuScreen == 26 ) {
                    bg.setColor(255, 255, 255);
                    bg.drawRect(canvasWidth / 2 - 26, canvasHeight / 2 + 24, 52, 5);
                    bg.setColor(255, 0, 0);
                    // Multiplying before dividing keeps precision: a loadTimer of 100 gives 13
                    // pixels and 385 fills all 51.
                    bg.fillRect(canvasWidth / 2 - 25, canvasHeight / 2 + 25, 
                        51 * this.loadTimer / 385, 4);
                }
                if (this.stage.softKeyIcon == 3) {
                    this.drawOverlay(bg, this.stage.softKeyIcon, 3, canvasHeight - 4);
                }
                break;
            case 3:
                int curtainW = 0;
                if (curtain > 0) {
                    // close the side curtains in proportion to the curtain counter
                    curtainW = (canvasWidth * curtain) >> 5;
                    bg.setColor(0);
                    bg.fillRect(0, 0, curtainW, canvasHeight);
                    bg.fillRect(canvasWidth - curtainW, 0, curtainW, canvasHeight);
                    // Clipping to the open middle keeps the map from painting over the bands. With
                    // a width of 176 and curtain 8, each band is 44 pixels and the middle is 88.
                    bg.setClip(curtainW, 0, canvasWidth - curtainW * 2, canvasHeight);
                    bg.clipRect(0, 0, canvasWidth, canvasHeight);
                }
                this.sprites.drawMap(bg, 0, 0);
                // The full clip is restored so HUD and overlays can draw anywhere.
                bg.setClip(0, 0, canvasWidth, canvasHeight);
                // Level 5 during cutscene 5, and level 6, take the cutscene branch; everything
                // else is drawn as gameplay.
                if (!(this.stage.level == 5 && this.stage.cutscene == 5 || this.stage.level == 6)) {
                    // The HUD appears only outside playerMode 9, on levels not listed here, with
                    // the curtain open and alertLevel below 400.
                    if (this.stage.playerMode != 9
                        && this.stage.level != 1 && this.stage.level != 3 && this.stage.level != 5 && this.stage.level != 7
                        && this.stage.level != 9 && this.stage.level != 10 && this.stage.level != 12 && this.stage.level != 13
                        && curtain == 0 && this.stage.alertLevel < 400) {
                        bg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        this.stage.drawActors(bg);
                        // Frames 9 to 22 of action 28 draw a yellow beam from the player's
                        // position, turned into screen space by subtracting the camera, to the
                        // beam target.
                        if (this.stage.action == 28 && this.stage.actionFrame > 8 && this.stage.actionFrame < 23) {
                            bg.setColor(255, 255, 0);
                            bg.drawLine(-25 + this.stage.posX + this.stage.offsetX - this.sprites.cameraX + this.stage.beamOffsetX, this.stage.posY + this.stage.offsetY + this.stage.beamOffsetY - this.sprites.cameraY, this.stage.beamTargetX - this.sprites.cameraX, this.stage.beamTargetY - this.sprites.cameraY);
                        }
                        bg.setColor(0, 0, 0);
                        bg.fillRect(95, canvasHeight - 24, 65, 8);
                        bg.setColor(255, 0, 0);
                        // health * 13 / 20 maps 100 health to 65 pixels, the width of the black
                        // backing.
                        bg.fillRect(95, canvasHeight - 24, this.stage.health * 13 / 20, 8);
                        bg.drawImage(hudImage, 0, 168, Graphics.TOP | Graphics.LEFT);
                        // A charge bar is drawn near the player, shifted 16 pixels per unit of
                        // facing. Its width is chargeLevel * 2, but level 11 draws 21 - 1 = 20,
                        // the same full 20-pixel frame as level 10.
                        if (this.stage.chargeLevel > 0) {
                            bg.setColor(0, 0, 0);
                            bg.fillRect(this.stage.posX + this.stage.offsetX - this.sprites.cameraX - (this.stage.facing << 4) + 20, this.stage.posY + this.stage.offsetY - this.sprites.cameraY + 16, 20, 3);
                            bg.setColor(0, 135, 225);
                            bg.fillRect(this.stage.posX + this.stage.offsetX - this.sprites.cameraX - (this.stage.facing << 4) + 20, this.stage.posY + this.stage.offsetY - this.sprites.cameraY + 16, this.stage.chargeLevel * 2 + (this.stage.chargeLevel == 11 ? -1 : 0), 3);
                            bg.setColor(0, 255, 0);
                            bg.drawRect(this.stage.posX + this.stage.offsetX - this.sprites.cameraX - (this.stage.facing << 4) + 20, this.stage.posY + this.stage.offsetY - this.sprites.cameraY + 16, 20, 3);
                        }
                        // A 17 by 19 clip shows one icon of the strip, which is shifted 19 pixels
                        // left per weaponIcon. For example, icon 2 places the strip at x -38.
                        bg.setClip(0, canvasHeight - 30, 17, 19);
                        bg.drawImage(iconStripImage, 0 - this.stage.weaponIcon * 19, canvasHeight - 30, Graphics.TOP | Graphics.LEFT);
                        bg.setClip(0, 0, canvasWidth, canvasHeight);
                        bg.setColor(255, 255, 255);
                        if (this.stage.playerMode > 2) {
                            this.stage.drawStatus(bg);
                        }
                        this.drawOverlay(bg, 3, canvasWidth - 24, canvasHeight - 4);
                    }
                } else {
                    // On these steps the backdrop image is not drawn. Step 11 skips it only once
                    // fadeColor has reached opaque black.
                    if (this.stage.sceneStep >= 18 && this.stage.sceneStep <= 20 ||
                        this.stage.sceneStep == 60 ||
                        this.stage.sceneStep == 11 && fadeColor == 0xFF000000 ||
                        this.stage.sceneStep == 4) {
                    } else {
                        bg.drawImage(this.stage.cutsceneImage, canvasWidth >> 1, canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    // Phase 0 to 30 falls through the first test into the phase < 42 case and gets
                    // pose 1 and row 15. From 60 on, the last values set stay in place.
                    if (this.stage.cutscene == 4) {
                        if (phase < 95 && this.stage.sceneStep != 17) {
                            ++phase;
                        } else if (phase < 127 && this.stage.sceneStep == 17) {
                            ++phase;
                        }
                        if (phase > 30 && phase < 36) {
                            this.stage.poseIndex = 0;
                            cutscenePose = 14;
                        } else if (phase < 42) {
                            this.stage.poseIndex = 1;
                            cutscenePose = 15;
                        } else if (phase < 48) {
                            this.stage.poseIndex = 28;
                            cutscenePose = 16;
                        } else if (phase < 54) {
                            this.stage.poseIndex = 29;
                            cutscenePose = 61;
                        } else if (phase < 60) {
                            this.stage.poseIndex = 30;
                            cutscenePose = 17;
                        }
                        // For phase 31 to 95, the step is forced to 16 with its text, and the
                        // mirrored player pose, its props, the enemy row and its props are drawn.
                        if (phase > 30 && phase < 96) {
                            this.stage.sceneStep = 16;
                            this.stage.currentText = this.stage.sceneTexts[this.stage.sceneStep];
                            if (phase > 30 && phase < 48) {
                                // From phase 31 to 47 this flipped image slides left one pixel per
                                // frame, at x = 100 - phase.
                                directGraphics.drawImage(this.sprites.images[3][287], 100 - phase, 90, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                            }
                            // Each pose part holds an image index and x and y offsets. Because the
                            // image is mirrored, the x offset and the image's own offset are
                            // subtracted from 60; pose 30 is moved a further 16 pixels left.
                            for (int i = this.stage.poseFrames[this.stage.poseIndex].length; --i >= 0;) {
                                directGraphics.drawImage(this.sprites.images[1][this.stage.poseFrames[this.stage.poseIndex][i][0]], (this.stage.poseIndex == 30 ? -16 : 0) + 60 - this.stage.poseFrames[this.stage.poseIndex][i][1] - this.sprites.imageOffsets[this.stage.poseFrames[this.stage.poseIndex][i][0]][2], 55 + this.stage.poseFrames[this.stage.poseIndex][i][2] + this.sprites.imageOffsets[this.stage.poseFrames[this.stage.poseIndex][i][0]][3], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                            }
                            for (int i = 0; i < this.stage.propList.length; i++) {
                                // Column 3 links a prop to a pose, and column 4 must be 1 for it
                                // to be drawn.
                                if (this.stage.propList[i][3] == this.stage.poseIndex && this.stage.propList[i][4] == 1) {
                                    directGraphics.drawImage(this.sprites.images[3][261 + this.stage.propList[i][0]], 60 - this.stage.propList[i][1] - this.sprites.imageOffsets[261 + this.stage.propList[i][0]][2], 55 + this.stage.propList[i][2] + this.sprites.imageOffsets[261 + this.stage.propList[i][0]][3], Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
                                }
                            }
                            // Each enemy row has ten parts drawn from bank 2, starting at image
                            // 138, last part first.
                            for (int i = 9; i >= 0; i--) {
                                bg.drawImage(this.sprites.images[2][138 + this.stage.enemyFrames[cutscenePose][i][0]], -5 + this.stage.enemyFrames[cutscenePose][i][1] + this.sprites.imageOffsets[138 + this.stage.enemyFrames[cutscenePose][i][0]][2], 60 + this.stage.enemyFrames[cutscenePose][i][2] + this.sprites.imageOffsets[138 + this.stage.enemyFrames[cutscenePose][i][0]][3], Graphics.HCENTER | Graphics.VCENTER);
                            }
                            for (int i = 0; i < this.stage.enemyProps.length; i++) {
                                if (this.stage.enemyProps[i][0] == cutscenePose && this.stage.enemyProps[i][1] == 1) {
                                    bg.drawImage(this.sprites.images[3][261 + this.stage.enemyProps[i][2]], -5 + this.stage.enemyProps[i][3] + this.sprites.imageOffsets[261 + this.stage.enemyProps[i][2]][2], 55 + this.stage.enemyProps[i][4] + this.sprites.imageOffsets[261 + this.stage.enemyProps[i][2]][3], Graphics.HCENTER | Graphics.VCENTER);
                                }
                            }
                        }
                        // Up to phase 96 a black triangle hides the lower right. Past it, a
                        // different triangle hides the upper left instead.
                        if (phase <= 96) {
                            directGraphics.fillTriangle(-20, 168, 176, 168, 176, 52, 0xFF000000);
                        } else {
                            // phase equals 120 on one frame as it climbs toward 127, so the text
                            // advances three lines at most once per climb, and only if more than
                            // three remain.
                            if (phase == 120 && this.stage.textLine < this.stage.currentText.length - 3) {
                                this.stage.textLine += 3;
                            }
                            this.stage.currentText = this.stage.sceneTexts[this.stage.sceneStep];
                            directGraphics.fillTriangle(-20, 40, 180, 40, -20, 184, 0xFF000000);
                        }
                    }
                    if (this.stage.cutscene == 0) {
                        bg.setColor(0);
                        bg.fillRect(0, 40, canvasWidth, upperBand);
                        bg.fillRect(0, canvasHeight - lowerBand - 40, canvasWidth, lowerBand);
                        // While step 10 shows its first text line, the top band shrinks to 20 and
                        // the bottom band grows to 42, one pixel per frame. After the text moves
                        // on, both shrink to 0.
                        if (this.stage.sceneStep == 10 && this.stage.textLine == 0) {
                            if (upperBand > 20) {
                                --upperBand;
                            }
                            if (lowerBand < 42) {
                                ++lowerBand;
                            }
                        }
                        if (this.stage.sceneStep == 10 && this.stage.textLine != 0) {
                            if (upperBand > 0) {
                                --upperBand;
                            }
                            if (lowerBand > 0) {
                                --lowerBand;
                            }
                        }
                        // Fills the area between the bands with the current fadeColor, then steps
                        // its alpha. Once it is opaque, step 11 skips the backdrop image.
                        if (this.stage.sceneStep == 11 && fadeColor != 0xFF000000) {
                            polyX = new int[] {0, canvasWidth, canvasWidth, 0};
                            polyY = new int[] {40, 40, canvasHeight - 40, canvasHeight - 40};
                            directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, fadeColor);
                            fadeColor += 0x11000000;
                        }
                    }
                    if (this.stage.cutscene == 3) {
                        bg.setColor(0);
                        bg.fillRect(0, 40, upperBand, canvasHeight - 80);
                        // The left band shrinks 4 pixels per frame during step 13 while it is
                        // positive.
                        if (this.stage.sceneStep == 13 && upperBand > 0) {
                            upperBand -= 4;
                        }
                    }
                }
                // The alert meter shows on level 0 for playerModes 0 to 2 with the curtain open.
                // An alertLevel of 400, which hides the HUD, fills 50 pixels.
                if (this.stage.level == 0 && this.stage.playerMode >= 0 && this.stage.playerMode <= 2 && this.stage.level != 5 && this.stage.level != 8 && this.stage.level != 9 && curtain == 0) {
                    bg.setColor(255, 255, 255);
                    bg.drawRect(10, 1, 50, 15);
                    bg.setColor(255, 0, 0);
                    bg.fillRect(11, 2, this.stage.alertLevel / 8, 14);
                    bg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    bg.setColor(0x00FFFFFF);
                    // warning message matches current language
                    switch (ScorpionKingApp.languageIndex) {
                        case 0: bg.drawString("ALERT", 20, 3, Graphics.TOP | Graphics.LEFT); break;
                        case 1: bg.drawString("ALARM", 20, 3, Graphics.TOP | Graphics.LEFT); break;
                        case 2: bg.drawString("ALERT", 20, 3, Graphics.TOP | Graphics.LEFT); break;
                        // The longer word starts 6 pixels further left than the others.
                        case 3: bg.drawString("ALLARME", 14, 3, Graphics.TOP | Graphics.LEFT); break;
                        case 4: bg.drawString("ALERTA", 20, 3, Graphics.TOP | Graphics.LEFT); break;
                    }
                }
                // Fades the play area to black on level 12 step 55 once actor 1's field 3 reaches
                // its field 5, or on level 9 during action 19.
                if ( fadeColor != 0xFF000000 && (this.stage.level == 12 && this.stage.sceneStep == 55 && this.stage.actorData[1][3] >= this.stage.actorData[1][5] || this.stage.level == 9 && this.stage.action == 19)) {
                    polyX = new int[] {0, canvasWidth, canvasWidth, 0};
                    polyY = new int[] {40, 40, canvasHeight - 24, canvasHeight - 24};
                    directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, fadeColor);
                    fadeColor += 0x11000000;
                }
                // On level 0 any leftover fade is lightened one alpha step per frame until
                // fadeColor reaches 0.
                if (this.stage.level == 0 && fadeColor != 0) {
                    polyX = new int[] {0, canvasWidth, canvasWidth, 0};
                    polyY = new int[] {0, 0, canvasHeight, canvasHeight};
                    directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, fadeColor);
                    fadeColor -= 0x11000000;
                }
                // Tying the test to the parity of the last frame time makes the overlay blink on
                // the listed levels.
                if ((this.app.lastFrameTime & 1L) == 0
                        && (this.stage.level == 3 || ((this.stage.level == 5 || this.stage.level == 6 || this.stage.level == 7 && Sprites.scrollState != 0 || this.stage.level == 8 ||
                                this.stage.level == 10 || this.stage.level == 11 && this.stage.sceneStep != 51 || this.stage.level == 12 || this.stage.level == 13)))) {
                    this.drawOverlay(bg, 3, canvasWidth / 2 - 3, canvasHeight - 4);
                }
                break;
            case 4:
                bg.setColor(255, 255, 255);
                bg.fillRect(0, 0, canvasWidth, canvasHeight);
                bg.drawImage(titleImage, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        // The whole frame is composed in the buffer and copied in one call.
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * At 50 ticks the logo reference is dropped and garbage collection requested before the image
     * is loaded again, so both copies need not be in memory at once. The state then changes to the
     * language menu. A failed load is swallowed and leaves logoImage null.
     */
    public void onTick() {
        this.loadTimer++;
        // after the splash delay, reload the logo and switch to the language menu
        if (this.loadTimer >= 50) {
            this.loadTimer = 0;
            logoImage = null;
            System.gc();
            try { logoImage = Image.createImage("/iglogo.png"); } catch (IOException e) {}
            this.state = -1;
            ScorpionKingApp.phase = 1;
            return;
        }
    }

    /**
     * repaint and serviceRepaints push a frame with the current state before Sprites and Scene are
     * built. Sprites comes first because Scene takes it, and then the static links in the app,
     * Scene and Sprites are pointed at the new objects.
     */
    public void startGame() {
        this.repaint();
        this.serviceRepaints();
        this.sprites = new Sprites();
        this.stage = new Scene(this, this.sprites);
        ScorpionKingApp.activeScene = this.stage;
        Scene.app = this.app;
        Sprites.scene = this.stage;
    }

    /**
     * Draws overlayImage with its top-left corner at x, y.
     */
    public void drawOverlay(Graphics g, int drawIndex, int x, int y) {
        g.drawImage(overlayImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Only meterType 1 draws anything. It draws ten outlined bars 10 pixels apart, bar i being i *
     * 2 tall with its bottom at y + 13, and fills in red those up to meterLevel. For example,
     * level 3 fills bars of height 2, 4 and 6.
     */
    public void drawChargeMeter(Graphics g) {
        int x = 40;
        int y = canvasHeight / 2 + 45;
        if (this.stage.meterType == 1) {
            for (int i = 1; i <= 10; i++) {
                if (i <= this.stage.meterLevel) {
                    g.setColor(255, 0, 0);
                    g.fillRect(x, y + 13 - i * 2, 5, i * 2);
                }
                g.setColor(255, 255, 255);
                g.drawRect(x, y + 13 - i * 2, 5, i * 2);
                x += 10;
            }
        }
    }

    public void handleKey(int key) {
        try {
            // Key -10, and on state 2 the digit keys 2, 4, 5, 6 and 8, map to slot 0 instead of
            // their game action. getGameAction throws IllegalArgumentException for an invalid
            // code, and the catch below swallows it.
            int action = (key == -10 || this.state == 2 &&
                ((key == KEY_NUM2) || (key == KEY_NUM4) || (key == KEY_NUM6) || (key == KEY_NUM8) || (key == KEY_NUM5))
                ? 0 : this.getGameAction(key));
            // Soft keys -6 and -7 take slots 13 and 14, and key 0 takes slot 3.
            switch (key) {
                case -6:
                    keyStates[13] = true;
                    break;
                case -7:
                    keyStates[14] = true;
                    break;
                case KEY_NUM0:
                    keyStates[3] = true;
                    break;
            }
            // Slot 15 is never set here, and clearKeys leaves it alone.
            if (action < 15) {
                GameCanvas.keyStates[action] = true;
            }
        } catch (Exception ex) {}
    }

    /**
     * Counts down from 14 to 0, clearing every slot handleKey can set.
     */
    public void clearKeys() {
        for (int i = 15; --i >= 0;) {
            keyStates[i] = false;
        }
    }

    /**
     * Clearing keys when the canvas is hidden stops a key from staying held while no release event
     * arrives. In states above 0 the game is suspended, and in state 3 a pause is also flagged for
     * the scene.
     */
    public void hideNotify() {
        this.clearKeys();
        if (this.state > 0) {
            Scene.suspendGame();
            if (this.state == 3) {
                this.stage.pausePending = 1;
            }
        }
    }

    public void keyPressed(int key) {
        // Presses are dropped while the curtain closes. On level 9, or level 11 step 51, every key
        // except the soft keys is dropped.
        if (this.state > 0 && (this.state == 3 && curtain != 0 && GameCanvas.curtainOpening == 0 || (this.stage.level == 9
                || this.stage.level == 11 && this.stage.sceneStep == 51) && key != -6 && key != -7)) {
            return;
        }
        handleKey(key);
    }

    public void keyReleased(int key) {
        // on these screens only the soft keys are handled
        if (this.state > 0 && (this.stage.level == 9 || this.stage.level == 11 && this.stage.sceneStep == 51)
                && key != -6 && key != -7) {
            return;
        }
        // Any release clears every slot, not only the released key.
        clearKeys();
        if (this.state > 0) {
            // Releasing before the charge reaches 10 cancels it. Releasing at exactly 10 moves it
            // to 11, which the HUD draws as a full bar.
            if (this.stage.chargeLevel > 0 && this.stage.chargeLevel < 10) {
                this.stage.chargeLevel = 0;
            } else if (this.stage.chargeLevel == 10) {
                this.stage.chargeLevel = 11;
            }
        }
    }

    /**
     * Repeat events are ignored; held keys stay set in keyStates until a release.
     */
    public void keyRepeated(int key) {
    }
}
