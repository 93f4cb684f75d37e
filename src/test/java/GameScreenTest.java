/*
 * Plays a whole game by calling paint and the key handlers directly: the story's two pages, both
 * levels loaded from resources, then the credits. Each paint is one tick, and a key press counts
 * only at the next paint, because paint clears it at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class GameScreenTest {
    @Test
    public void storyPagesWithKeysThenBothLevelsThenCreditsUntilAKeyEnds() {
        Graphics g = TestDevice.start();
        GameScreen screen = TestDevice.screen;
        GameScreen.state = 0;
        GameScreen.levelIndex = 0;
        GameScreen.lives = 3;
        GameScreen.keys = 0;
        TextPager.resetAll();
        int fire = screen.getKeyCode(Canvas.FIRE);
        int right = screen.getKeyCode(Canvas.RIGHT);

        screen.paint(g);
        // Each page takes two presses, one to reveal all lines and one to turn the page; after the
        // last page the state moves to level start.
        screen.keyPressed(fire);
        screen.paint(g);
        assertTrue(TextPager.isPageComplete());
        screen.keyPressed(fire);
        screen.paint(g);
        assertFalse(TextPager.isPageComplete());
        screen.keyPressed(fire);
        screen.paint(g);
        screen.keyPressed(fire);
        screen.paint(g);
        assertEquals(1, GameScreen.state);

        // One paint loads level 0, which has a 30-tile map with the player at 24.
        screen.paint(g);
        assertEquals(2, GameScreen.state);
        assertEquals(30, GameScreen.mapWidth[0]);
        Entity player = EntityManager.entities[0];
        assertEquals(24, player.x >> 8);
        // Right is held for one paint only, moving the player 2 pixels, from 24 to 26.
        screen.keyPressed(right);
        screen.paint(g);
        screen.keyReleased(right);
        screen.paint(g);
        assertEquals(26, player.x >> 8);

        // Walking below the map costs a life; the spawned entities are dropped
        player.y = 400 << 8;
        screen.paint(g);
        assertEquals(2, GameScreen.lives);
        assertNull(EntityManager.entities[3]);

        // Past the map's edge the level ends and the next one starts; after level 1 the game goes
        // to the credits.
        player.x = 1000 << 8;
        screen.paint(g);
        assertEquals(1, GameScreen.state);
        screen.paint(g);
        assertEquals(40, GameScreen.mapWidth[0]);
        EntityManager.entities[0].x = 1000 << 8;
        screen.paint(g);
        assertEquals(3, GameScreen.state);

        screen.paint(g);
        // In the credits any key ends the game with state 4.
        screen.keyPressed(fire);
        screen.paint(g);
        assertEquals(4, GameScreen.state);
    }
}
