/*
 * Checks EntityManager against levels built in memory from 19-byte records, on the test device's
 * 128x160 screen. The tests cover spawning near the camera, camera and map limits, falls and
 * lives, restoring state and draw order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class EntityManagerTest {
    private EntityManager manager;

    /**
     * Each test starts from a 30x10-tile map, no keys held and the camera at the left edge. The
     * two sheets are solid colours, so a drawn pixel tells them apart.
     */
    @Before
    public void setUp() {
        TestDevice.start();
        manager = new EntityManager();
        GameScreen.peopleImage = sheet(0xFF8000);
        GameScreen.ceoImage = sheet(0x3060FF);
        GameScreen.mapWidth[0] = 30;
        GameScreen.mapHeight[0] = 10;
        GameScreen.keys = 0;
        GameScreen.endReached = false;
        EntityManager.cameraX = 0;
    }

    private static Image sheet(int color) {
        Image image = Image.createImage(32, 16);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 32, 16);
        return image;
    }

    // Loads a level of 19-byte records, each {type, x, y}
    private static void load(int[][] records) {
        // Bytes between the fields stay zero, and x and y are written big-endian, the way
        // readShortAt reads them.
        byte[] data = new byte[records.length * 19];

        for (int i = 0; i < records.length; i++) {
            data[i * 19] = (byte) records[i][0];
            data[i * 19 + 7] = (byte) (records[i][1] >> 8);
            data[i * 19 + 8] = (byte) records[i][1];
            data[i * 19 + 9] = (byte) (records[i][2] >> 8);
            data[i * 19 + 10] = (byte) records[i][2];
        }
        EntityManager.load(data, data.length);
    }

    @Test
    public void playerCompanionAndPersistentTypesExistAndFarRecordsSpawnNearTheCamera() {
        // The type 7 record gets its entity at load even at x 400, while the type 3 record at 400
        // stays unspawned until the camera comes near.
        load(new int[][] {{0, 24, 120}, {2, 44, 120}, {7, 400, 120}, {3, 400, 120}});
        assertNotNull(EntityManager.entities[2]);
        manager.updateEntities();
        assertEquals(400, EntityManager.entities[2].x >> 8);
        assertNull(EntityManager.entities[3]);

        // Moving the player to 300 pulls the camera toward x 400, and the test updates twice
        // before checking the spawn.
        EntityManager.entities[0].x = 300 << 8;
        manager.updateVisibleEntities();
        manager.updateVisibleEntities();
        assertEquals(400, EntityManager.entities[3].x >> 8);
    }

    @Test
    public void cameraFollowsThePlayerInsideTheMapAndFallingCostsALife() {
        load(new int[][] {{0, 24, 120}, {2, 44, 120}});
        manager.updateEntities();
        assertEquals(0, EntityManager.cameraX);
        Entity player = EntityManager.entities[0];
        player.x = 200 << 8;
        manager.updateVisibleEntities();
        // The camera keeps the player 64 pixels, half the 128-pixel screen, from its left edge.
        assertEquals(200 - 64, EntityManager.cameraX);

        player.x = 470 << 8;
        manager.updateVisibleEntities();
        // 30 tiles of 16 make 480 pixels, so the camera stops at 480 - 128 and the player 24
        // pixels short of the edge, which also flags the level's end.
        assertEquals(480 - 128, EntityManager.cameraX);
        assertEquals(480 - 24, player.x >> 8);
        assertTrue(GameScreen.endReached);

        GameScreen.lives = 3;
        GameScreen.statsCurrent[1] = 100;
        GameScreen.checkpointPositions[1] = 24;
        GameScreen.checkpointPositions[2] = 120;
        // A y of 300 is below the 160-pixel map: the fall costs one life and 10 health and puts
        // the player back at the checkpoint.
        player.y = 300 << 8;
        manager.updateVisibleEntities();
        assertEquals(2, GameScreen.lives);
        assertEquals(90, GameScreen.statsCurrent[1]);
        assertEquals(24, player.x >> 8);
        assertEquals(120, player.y >> 8);

        // With no lives left, a fall moves on to the next level.
        GameScreen.lives = 0;
        GameScreen.levelIndex = 0;
        player.y = 300 << 8;
        manager.updateVisibleEntities();
        assertEquals(1, GameScreen.levelIndex);
    }

    @Test
    public void restoreStateDropsSpawnedEntitiesAndFreesTheirSlots() {
        // One record near the start, 47 far away: with the pool's 50 slots, all must stay free to spawn
        int[][] records = new int[50][];
        for (int i = 0; i < records.length; i++) {
            records[i] = new int[] {3, 2000, 120};
        }
        records[0] = new int[] {0, 24, 120};
        records[49] = new int[] {3, 60, 120};
        load(records);
        manager.updateEntities();

        // Ten rounds of drop and respawn: if restoring left slots taken, the far records would
        // find none free later.
        for (int i = 0; i < 10; i++) {
            EntityManager.restoreState(true);
            assertNull(EntityManager.entities[49]);
            manager.updateVisibleEntities();
            assertNotNull(EntityManager.entities[49]);
        }

        // A 200-tile map lets the player and camera reach x 2000, where the far records spawn.
        GameScreen.mapWidth[0] = 200;
        EntityManager.entities[0].x = 2000 << 8;
        manager.updateVisibleEntities();
        manager.updateVisibleEntities();
        assertNotNull(EntityManager.entities[2]);
    }

    @Test
    public void isTypeAbsentAnswersForTheLevelLoadedLast() {
        // Type 9 is present in the first level and absent from the second.
        load(new int[][] {{0, 24, 120}, {2, 44, 120}, {9, 60, 120}});
        assertFalse(EntityManager.isTypeAbsent(9));
        load(new int[][] {{0, 24, 120}, {2, 44, 120}, {3, 60, 120}});
        assertTrue(EntityManager.isTypeAbsent(9));
    }

    @Test
    public void lateTypesAreDrawnAfterTheOthers() {
        // The player, a type 11 and a type 3 all cover pixel 48,128, and the pixel must end up the
        // people sheet's orange rather than the player's blue.
        load(new int[][] {{0, 40, 120}, {2, 0, 0}, {11, 40, 120}, {3, 40, 120}});
        manager.updateEntities();
        EntityManager.drawEntities();
        assertEquals(0xFF8000, TestDevice.pixel(48, 128));
    }
}
