/*
 * Checks the two frame sheets GameScreen builds, and AnimatedSprite's frame size and on-screen
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class SpriteTest {
    @Before
    public void setUp() {
        TestDevice.start();
    }

    @Test
    public void frameValueIsTheCellElseMinusOneAndSelectImagePicksBySheet() {
        FrameImage people = EntityManager.tiles[0];
        // Sequence 0 maps frame 1 to cell 1, while an unknown sequence or a frame past the
        // sequence's two gives -1.
        assertEquals(1, people.getFrameValue(0, 1));
        assertEquals(-1, people.getFrameValue(1, 0));
        assertEquals(-1, people.getFrameValue(0, 2));

        GameScreen.peopleImage = Image.createImage(32, 16);
        GameScreen.ceoImage = Image.createImage(32, 16);
        // After the images are replaced, each sheet picks the people or ceo image by its sheet
        // number.
        people.selectImage();
        EntityManager.tiles[1].selectImage();
        assertSame(GameScreen.peopleImage, people.image);
        assertSame(GameScreen.ceoImage, EntityManager.tiles[1].image);
    }

    @Test
    public void spriteFrameSizeComesFromItsTypeAndIsOnScreenChecksY() {
        // Type 0 cuts a 64x32 image into 16x32 frames.
        AnimatedSprite sprite = new AnimatedSprite(0, 100, 300, Image.createImage(64, 32));
        assertEquals(16, sprite.frameWidth);
        assertEquals(32, sprite.frameHeight);
        EntityManager.cameraX = 0;
        EntityManager.cameraY = 0;
        // At y 300 the sprite is below the view, which counts only when the second argument is
        // true; once hidden it is off screen.
        assertTrue(sprite.isOnScreen(false, false));
        assertFalse(sprite.isOnScreen(false, true));
        sprite.y = 0;
        assertTrue(sprite.isOnScreen(false, true));
        sprite.visible = false;
        assertFalse(sprite.isOnScreen(false, false));
    }
}
