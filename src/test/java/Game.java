import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet headless in this JVM and drives its canvas as a player's keys would. */
final class Game {

    static GameCanvas canvas;

    /** Starts the MIDlet and waits for its language menu. */
    static GameCanvas start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ScorpionKingApp"});
        waitUntil("the MIDlet's canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        waitUntil("the language menu", () -> canvas.state == -1);
        return canvas;
    }

    /** Picks the language, loads, and goes from the title to the main menu. */
    static Scene toMainMenu(int language) {
        start();
        for (int i = 0; i < language; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        waitUntil("the title", () -> canvas.state == 4);
        press(Canvas.FIRE);
        waitUntil("the main menu", () -> canvas.state == 2 && ScorpionKingApp.activeScene.menuScreen == 25);
        return ScorpionKingApp.activeScene;
    }

    /** From the main menu, starts a chapter (1-6) on the chapters screen and waits for its play. */
    static void startChapter(int chapter) {
        Scene scene = ScorpionKingApp.activeScene;
        for (int i = 0; i < 4 && scene.menuCursor != 1; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        waitUntil("the chapters screen", () -> scene.menuScreen == 21);
        for (int i = 1; i < chapter; i++) {
            press(Canvas.RIGHT);
        }
        press(Canvas.FIRE);
        waitUntil("the chapter's play", () -> canvas.state == 3 && GameCanvas.curtain == 0);
    }

    /** Attacks until the stage is cleared, and waits for the next row. */
    static void clearStage() {
        Scene scene = ScorpionKingApp.activeScene;
        int step = scene.sceneStep;
        while (scene.playerMode != 4) {
            assertTrue("the hero was defeated", scene.playerMode != 9);
            press(Canvas.FIRE);
        }
        waitUntil("the next row", () -> scene.sceneStep != step && GameCanvas.curtain == 0);
    }

    /** Holds the key of a game action about 0.3 s, as a player does. */
    static void press(int gameAction) {
        pressKey(canvas.getKeyCode(gameAction));
    }

    static void pressKey(int keyCode) {
        canvas.keyPressed(keyCode);
        sleep(300);
        canvas.keyReleased(keyCode);
        sleep(100);
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + (canvas == null ? "" : " in state " + canvas.state), System.currentTimeMillis() < end);
            sleep(5);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
