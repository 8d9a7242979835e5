/*
 * Plays the stealth stage of a new game in one headless MIDlet: a starts it from the main menu, b
 * pauses and resumes it, c gets the hero caught twice. The tests run in name order because each
 * picks up the game where the previous one left it, sharing the scene through a static field.
 * Game's helpers press keys and poll canvas and scene fields until they match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The stealth stage of a new game, in the order a player meets it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * Set only by the first test and read by the later ones, so running b or c alone finds it
     * null.
     */
    static Scene scene;

    @Test
    public void a_mainMenuStartsNewGameAtStepZeroOnLevelZero() {
        scene = Game.toMainMenu(0);
        // FIRE on the main menu, with the cursor where the menu opens, starts the new game.
        Game.press(Canvas.FIRE);
        Game.waitUntil("the stage", () -> Game.canvas.state == 3 && GameCanvas.curtain == 0);
        assertEquals(0, scene.sceneStep);
        assertEquals(0, scene.level);
        assertEquals(100, scene.health);
    }

    @Test
    public void b_hideNotifyPausesAndFireResumes() {
        // Called directly, as the platform would when the canvas is hidden; the guard's x is then
        // sampled twice, 200 ms apart, to show the actors are frozen.
        Game.canvas.hideNotify();
        Game.waitUntil("the pause", () -> scene.playerMode == 3);
        int guardX = scene.actorData[0][0];
        Game.sleep(200);
        assertEquals(guardX, scene.actorData[0][0]);
        Game.press(Canvas.FIRE);
        // Waiting for movement, not for a fixed time, shows the game loop runs again.
        Game.waitUntil("the guards moving again", () -> scene.actorData[0][0] != guardX);
        assertEquals(0, scene.playerMode);
        assertEquals(0, scene.pausePending);
    }

    @Test
    public void c_guardSightDefeatsThenContinueReplaysOnFireAndTimesOutToTitle() {
        beSeen();
        // FIRE on the continue screen replays step 0 with the alert cleared and the hero back at x
        // 24.
        Game.press(Canvas.FIRE);
        Game.waitUntil("the replayed step", () -> Game.canvas.state == 3 && GameCanvas.curtain == 0);
        assertEquals(0, scene.sceneStep);
        assertEquals(0, scene.alertLevel);
        assertEquals(24, scene.posX);

        // The second capture gets no key press, so the continue screen runs out and the game falls
        // back to the title.
        beSeen();
        Game.waitUntil("the title", () -> Game.canvas.state == 4);
        assertTrue(Game.canvas.loadTimer >= 385);
    }

    /** Walks right into a guard's sight, stops there until caught, and waits for the continue screen. */
    private static void beSeen() {
        // The key is held directly, not through press, so the hero keeps walking until the alert
        // rises, then stops inside the guard's sight.
        int right = Game.canvas.getKeyCode(Canvas.RIGHT);
        Game.canvas.keyPressed(right);
        Game.waitUntil("the guard's sight", () -> scene.alertLevel > 0);
        Game.canvas.keyReleased(right);
        Game.waitUntil("the defeat", () -> scene.playerMode == 9);
        assertTrue(scene.alertLevel >= 400);
        Game.waitUntil("the continue screen", () -> Game.canvas.state == 2 && scene.menuScreen == 26);
    }
}
