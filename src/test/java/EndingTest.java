/*
 * Plays the last chapter through to the title and main menu, then chapter 4's pan stage; JUnit
 * runs them in name order, so the second test reuses the static scene the first sets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chapter 6 to the end of the game, then chapter 4's map rows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {

    static Scene scene;

    @Test
    public void a_chapterSixChasesFadesAndEndsOnTitle() {
        scene = Game.toMainMenu(0);
        Game.startChapter(6);
        assertEquals(55, scene.sceneStep);
        // Actor 1's hits climb 4 a frame to its goal of 352, then action 19 starts the fade, after
        // which the next row, step 56 on level 13, opens behind the curtain.
        Game.waitUntil("the chase's end", () -> scene.actorData[1][3] >= scene.actorData[1][5]);
        Game.waitUntil("step 56 after the fade", () -> scene.sceneStep == 56 && GameCanvas.curtain == 0);
        Game.press(Canvas.FIRE);
        Game.waitUntil("the ending", () -> scene.sceneStep == 60 && GameCanvas.curtain == 0);
        Game.press(Canvas.FIRE);
        // Step 60 is the script's last row, so FIRE there sends the canvas to the title.
        Game.waitUntil("the title", () -> Game.canvas.state == 4);
        Game.press(Canvas.FIRE);
        Game.waitUntil("the main menu", () -> Game.canvas.state == 2 && scene.menuScreen == 25);
    }

    @Test
    public void b_chapterFourStep25IgnoresKeysPansAndFadesToStep26() {
        Game.startChapter(4);
        Game.clearStage();
        assertEquals(25, scene.sceneStep);
        Game.canvas.keyPressed(Game.canvas.getKeyCode(Canvas.FIRE));
        assertFalse(GameCanvas.keyStates[Canvas.FIRE]);
        // Action 19 comes once the camera has reached the map's end.
        Game.waitUntil("the pan, then the fade", () -> scene.action == 19);
        Game.waitUntil("step 26 after the fade", () -> scene.sceneStep == 26 && scene.level == 10);
    }
}
