/*
 * Starts the MIDlet headless and follows it from the language menu through loading to the title,
 * checking the app's static fields at each stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashLeadsToLanguageMenuThenLoadingEndsOnTitle() {
        GameCanvas canvas = Game.start();
        assertEquals(1, ScorpionKingApp.phase);
        // UP on the first language wraps to the last.
        Game.press(Canvas.UP);
        assertEquals(4, ScorpionKingApp.languageIndex);
        // No scene exists until a language is picked.
        assertNull(ScorpionKingApp.activeScene);

        Game.press(Canvas.FIRE);
        Game.waitUntil("the scene", () -> ScorpionKingApp.activeScene != null);
        Scene scene = ScorpionKingApp.activeScene;
        // Texts load in the chosen language: index 4 gives this entry.
        assertEquals("Capítulos", scene.sceneTexts[62][0]);
        Game.waitUntil("the strip after the bar", () -> canvas.loadTimer > 300);
        Game.waitUntil("the title", () -> canvas.state == 4);
        assertTrue(scene.offsetX > 40);
    }
}
