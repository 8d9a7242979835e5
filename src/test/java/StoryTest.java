/*
 * Plays chapter 2 in language 1 from the chapters screen through each of its cutscenes into
 * chapter 3. It waits on the scene step and on the canvas's static band, fade and phase fields,
 * and presses FIRE wherever a text page waits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StoryTest {

    @Test
    public void chapterTwoRunsItsCutscenesToChapterThree() {
        Scene scene = Game.toMainMenu(1);
        Game.startChapter(2);
        // Chapter 2 opens at step 4 on its first text page.
        assertEquals(4, scene.sceneStep);
        assertArrayEquals(new String[] {"Nacht fällt auf die", "Wüste. Ein Reiter", "bringt schlimme Kunde."}, scene.currentText);
        Game.press(Canvas.FIRE);

        Game.waitUntil("step 10's bands", () -> scene.sceneStep == 10 && GameCanvas.lowerBand > 10);
        Game.press(Canvas.FIRE);
        // FIRE during step 10 sets textLine to 3 at once, before the bands shrink.
        assertEquals(3, scene.textLine);
        Game.waitUntil("the bands shrinking", () -> GameCanvas.lowerBand == 0);
        Game.press(Canvas.FIRE);

        Game.waitUntil("step 11", () -> scene.sceneStep == 11);
        Game.waitUntil("the fade to black, then step 13", () -> scene.sceneStep == 13);
        // By step 13 the fade colour is opaque black.
        assertEquals(0xFF000000, GameCanvas.fadeColor);
        Game.waitUntil("the cover sliding off", () -> GameCanvas.upperBand <= 0);
        Game.press(Canvas.FIRE);

        Game.waitUntil("the duel", () -> scene.cutscene == 4);
        Game.waitUntil("step 17 at phase 95", () -> scene.sceneStep == 17);
        // The delta of 1 lets the polled phase be one off from 95.
        assertEquals(95, GameCanvas.phase, 1);
        Game.waitUntil("the page turned at phase 120", () -> scene.textLine == 3);
        Game.press(Canvas.FIRE);

        Game.waitUntil("step 18", () -> scene.sceneStep == 18);
        Game.press(Canvas.FIRE);
        // Chapter 3 runs on level 4 and starts at step 21 with its actors loaded.
        Game.waitUntil("chapter 3", () -> scene.level == 4 && GameCanvas.curtain == 0);
        assertEquals(21, scene.sceneStep);
        assertFalse(scene.actorData.length == 0);
    }
}
