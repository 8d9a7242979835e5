/*
 * Walks the difficulty screen and chapter 3's fight in name order, each test taking up the static
 * scene and meter level the one before left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The difficulty, then chapter 3's fight, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

    static Scene scene;

    @Test
    public void a_rightOnDifficultyRaisesMeterLevel() {
        scene = Game.toMainMenu(0);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        Game.waitUntil("the difficulty screen", () -> scene.menuScreen == 15 && scene.softKeyIcon == 3);
        Game.press(Canvas.RIGHT);
        // Meter level starts at 5, so one RIGHT makes it 6, which test c relies on.
        assertEquals(6, scene.meterLevel);
        Game.pressKey(-6);
        Game.waitUntil("the main menu", () -> scene.menuScreen == 25);
    }

    @Test
    public void b_chaptersScreenStartsChapterThreeAtStep21() {
        Game.startChapter(3);
        assertEquals(21, scene.sceneStep);
        // Chapter 3 starts at script row 11: step 21 on level 4, four enemies of 3 hits each,
        // weapon 1.
        assertEquals(4, scene.level);
        assertEquals(1, scene.weaponIcon);
    }

    @Test
    public void c_enemyStrikeTakesMeterLevelHealth() {
        Game.waitUntil("a strike", () -> scene.health < 100);
        // A strike takes meterLevel, 6 since test a, from the full 100.
        assertEquals(100 - 6, scene.health);
    }

    @Test
    public void d_fullChargeReleasedFiresBeamAtEnemy() {
        Game.canvas.keyPressed(48);
        Game.waitUntil("a full charge", () -> scene.chargeLevel == 10);
        Game.canvas.keyReleased(48);
        Game.waitUntil("the beam", () -> scene.action == 28);
        int[] target = null;
        for (int[] actor : scene.actorData) {
            if (actor[0] + 12 == scene.beamTargetX) {
                target = actor;
            }
        }
        int[] hit = target;
        // The beam hits its actor on action frame 9 for 5 hits, past its 3, and fireBeam has
        // already reset the charge.
        Game.waitUntil("the beam's hit", () -> hit[3] >= 5);
        assertEquals(0, scene.chargeLevel);
    }

    @Test
    public void e_attacksDownEnemiesAndClearingGoesToNextRow() {
        // Kept before clearing, since the next row's new level replaces actorData with an empty
        // array.
        int[][] enemies = scene.actorData;
        Game.clearStage();
        for (int[] actor : enemies) {
            assertTrue(actor[3] >= actor[5]);
        }
        assertEquals(22, scene.sceneStep);
    }
}
