/**
 * Manages a level's entities, read from a packed byte table of 19-byte records. load copies the
 * table, stores each record's offset and spawn bounds, and creates entities 0 and 1 plus records
 * of certain types up front. Other records get an entity only when their bounds meet the camera
 * view: spawnEntity takes one from a fixed pool of 50 reusable Entity objects, and resetSlots or
 * restoreState give it back. Each frame, updateVisibleEntities spawns and updates entities, then
 * moveCamera centres the shared camera on the player and clamps it to the map. The constructor
 * must run to fill the pool, and load must run before the other methods.
 */
public final class EntityManager {
    /**
     * Pool size; slots, slotOwner, slotUsed and entityTypes are all sized from it.
     */
    private static int slotCount = 50;
    private static Entity[] slots = new Entity[slotCount];

    /**
     * Record index that owns each pool slot, or -1 when free, so restoreState can release a slot
     * by record.
     */
    private static short[] slotOwner = new short[slotCount];
    private static boolean[] slotUsed = new boolean[slotCount];

    static Entity[] entities;
    private static Entity playerEntity = new Entity();

    private static int entityCount;
    static FrameImage[] tiles;
    /**
     * Working copy that entities load from.
     */
    private static byte[] currentData;
    /**
     * Untouched copy of the loaded table, used to restart the level.
     */
    private static byte[] originalData;
    /**
     * Snapshot that restoreState copies back into currentData.
     */
    private static byte[] savedData;
    private static int[] entityOffsets;
    /**
     * Per record: the shorts at record offsets 7 and 9, minus 150 (min x, min y) and plus 150 (max
     * x, max y).
     */
    private static int[][] entityBounds;
    public static int[] entityTypes = new int[slotCount];
    public static int typeCount = 0;
    private static boolean scrolling = false;
    private static int lastX;
    private static int lastY;
    static int scrollOffsetX;
    static int scrollLimitX;
    static int cameraX = 0;
    static int cameraY = 0;

    public EntityManager() {
        for (int i = 0; i < slotCount; i++) {
            slots[i] = new Entity();
            slotOwner[i] = -1;
            slotUsed[i] = false;
        }
    }

    /**
     * Claims the first free pool slot, binds it to the record and loads it from the record's
     * bytes. If all 50 slots are taken, newEntity stays null and the load call throws
     * NullPointerException.
     */
    private static Entity spawnEntity(int index) {
        Entity newEntity = null;

        for (int i = 0; i < slotCount; i++) {
            if (slotUsed[i] == false) {
                slotOwner[i] = (short) index;
                slotUsed[i] = true;
                // Reset before reuse, so no state carries over from the slot's previous owner.
                slots[i].reset();
                newEntity = slots[i];

                break;
            }
        }

        entities[index] = newEntity;
        newEntity.load(currentData, entityOffsets[index]);
        return newEntity;
    }

    /**
     * Drops tile images and releases spawned entities: records above 1 with kind 0 are cleared,
     * while entities 0 and 1 and the kind-1 entities made in load stay. Then every slot is marked
     * free.
     */
    public static void resetSlots() {
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                tiles[i].image = null;
            }
        }

        if (entities != null) {
            for (int i = 0; i < entityCount; i++) {
                if (entities[i] != null) {
                    if (i > 1 && entities[i].kind == 0) {
                        entities[i] = null;
                    }
                }

            }
        }

        // Reset rest of slots
        for (int i = 0; i < slotCount; i++) {
            slotOwner[i] = -1;
            slotUsed[i] = false;
        }
    }

    /**
     * Restarts level state. It re-picks tile images, resets the player entities, restores both the
     * working and saved data from originalData, reloads each live entity, spawns what is in view
     * and snaps the camera.
     */
    public final void updateEntities() {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].selectImage();
        }

        playerEntity.reset();
        entities[0].reset();

        // Copies must come before the reload loop so entities read the initial values.
        System.arraycopy(originalData, 0, currentData, 0, originalData.length);
        System.arraycopy(originalData, 0, savedData, 0, originalData.length);

        for (int i = 0; i < entityCount; i++) {
            Entity entity;

            if ((entity = entities[i]) != null) {
                entity.load(currentData, entityOffsets[i]);
            }
        }

        for (int i = 0; i < entityCount; i++) {
            if (isVisible(cameraX, cameraY, i) && entities[i] == null) {
                spawnEntity(i);
            }
        }

        moveCamera(true, entities[0]);
    }

    /**
     * Trailing bytes past the last whole record are ignored; for example, size 100 gives 5
     * records. Always returns 0.
     */
    public static int load(byte[] data, int size) {
        typeCount = 0;
        originalData = new byte[size];
        savedData = new byte[size];
        currentData = new byte[size];
        System.arraycopy(data, 0, currentData, 0, size);
        System.arraycopy(currentData, 0, originalData, 0, size);
        // 0x13 is 19, the same record length the loop steps by.
        entityCount = size / 0x13;
        entityOffsets = new int[entityCount];
        entityBounds = new int[entityCount][];
        entities = new Entity[entityCount];

        int offset = 0;

        for (int i = 0; i < entityCount; i++) {
            entityOffsets[i] = offset;

            // Entities 0 and 1 always exist
            if (i <= 1) {
                entities[i] = new Entity();
            } else if (currentData[offset] == 7 || currentData[offset] == 25 || currentData[offset] == 1 ||
                currentData[offset] == 23 || currentData[offset] == 30) {

                entities[i] = new Entity();
                entities[i].kind = 1;
            }

            // Prepare some storage to save the entity bounds
            entityBounds[i] = new int[4];

            // Save some bounds
            entityBounds[i][0] = GameScreen.readShortAt(currentData, offset + 7) - 0x96;
            entityBounds[i][1] = GameScreen.readShortAt(currentData, offset + 9) - 0x96;
            entityBounds[i][2] = GameScreen.readShortAt(currentData, offset + 7) + 0x96;
            entityBounds[i][3] = GameScreen.readShortAt(currentData, offset + 9) + 0x96;

            // Kept for isTypeAbsent.
            entityTypes[typeCount] = currentData[offset];
            typeCount++;

            offset += 19;
        }

        return 0;
    }

    /**
     * Walks records from last to first. Visible entities (flags[3]) of the listed type and frame
     * pairs are queued and drawn in a second pass, so they appear above the rest.
     */
    public static void drawEntities() {
        // Room for at most 20 deferred indices.
        int[] depthOrder = new int[20];
        int depthOrderCount = 0;

        for (int i = entityCount - 1; i >= 0; i--) {
            Entity entity;

            // If entity exists and is visible
            if ((entity = entities[i]) != null && entity.flags[3]) {

                // These entity classes are drawn after all others
                if (entity.type == 15 && entity.frame == 1 || entity.type == 11 || (entity.type == 18 && entity.frame == 1) || entity.type == 12 || entity.type == 13 || entity.type == 14 || entity.type == 31) {
                    depthOrder[depthOrderCount] = i;
                    depthOrderCount++;
                } else {
                    entity.draw(cameraX, cameraY);
                }
            }
        }

        for (int i = 1; i < depthOrder.length; i++) {
            Entity entity;

            // A zero entry is treated as an unused place in the array.
            if (depthOrder[i - 1] != 0 && (entity = entities[depthOrder[i - 1]]) != null && entity.flags[3]) {
                entity.draw(cameraX, cameraY);
            }
        }

        // Restores the full-screen clip, which entity drawing may have narrowed.
        GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Overlap test between the camera view and the record's ±150 bounds; record 28 always counts
     * as visible. On x, a record at 400 has bounds 250..550, so with a 128-wide screen any cameraX
     * from 122 to 550 overlaps.
     */
    private static boolean isVisible(int cameraX, int cameraY, int entityIndex) {
        if (entityIndex == 28) {
            return true;
        }

        if (cameraX <= entityBounds[entityIndex][2] && cameraY <= entityBounds[entityIndex][3] && cameraX + GameScreen.screenWidth >= entityBounds[entityIndex][0] && cameraY + GameScreen.screenHeight >= entityBounds[entityIndex][1]) {
            return true;
        }

        return false;
    }

    // Iterate through all entities, spawns if within screen bounds
    public final void updateVisibleEntities() {
        for (int i = entityCount - 1; i >= 0; i--) {
            Entity entity = entities[i];

            // A visible entity that is not loaded yet is spawned first
            if (isVisible(cameraX, cameraY, i) && entity == null) {
                entity = spawnEntity(i);
            }

            // Update every live entity
            if (entity != null) {
                entity.update();
            }
        }

        // The camera follows the entity at GameScreen.playerIndex.
        moveCamera(true, entities[GameScreen.playerIndex]);
    }

    // True if no loaded entity has the given type
    public static boolean isTypeAbsent(int type) {

        for (int i = 0; i < entityCount; i++) {
            if (entityTypes[i] == type) {
                return false;
            }
        }

        return true;
    }

    /**
     * Puts the saved data back and frees the pool slots of spawned kind-0 entities above index 1,
     * so they respawn from the restored data. It also hides playerEntity by clearing flags[3]; the
     * parameter is not read.
     */
    static void restoreState(boolean cop) {
        System.arraycopy(savedData, 0, currentData, 0, currentData.length);

        for (int i = 0; i < entityCount; i++) {
            if (entities[i] != null && i > 1 && entities[i].kind == 0) {
                entities[i] = null;
                for (int slot = 0; slot < slotCount; slot++) {
                    if (slotOwner[slot] == i) {
                        slotUsed[slot] = false;
                    }
                }
            }
        }

        if (playerEntity != null) {
            playerEntity.flags[3] = false;
        }
    }

    /**
     * Entity x and y are fixed-point with 8 fraction bits. Types below 8, plus 12, 18, 22 and 24,
     * add offsetX and offsetY to the centred target; other types centre directly. The camera jumps
     * straight to the target, then is clamped to the map; flag is not read.
     */
    private static void moveCamera(boolean flag, Entity entity) {
        int moveX = 0;
        int moveY = 0;

        // For example, entity.x 0x5000 is pixel 80, so with screenWidth 128 targetX is 80 - 64 =
        // 16.
        int targetX = (entity.x >> 8) - (GameScreen.screenWidth >> 1);
        int targetY = (entity.y >> 8) - (GameScreen.screenHeight >> 1);

        if (entity.type >= 8 && entity.type != 18) {
            if (entity.type != 12 && entity.type != 24 && entity.type != 22) {
                moveX = targetX - cameraX;
                moveY = targetY - cameraY;
            } else {
                moveX = targetX + (entity.offsetX - cameraX);
                moveY = targetY + (entity.offsetY - cameraY);
            }
        } else {
            moveX = targetX + (entity.offsetX - cameraX);
            moveY = targetY + (entity.offsetY - cameraY);
        }

        GameScreen.dirty = true;
        cameraX += moveX;
        cameraY += moveY;

        if (cameraX < 0) {
            cameraX = 0;
        }

        // Keeps entity 0 at pixel 16 or more, since 0x1000 is 16 << 8.
        if ((entities[0].x >> 8) < 16) {
            entities[0].x = 0x1000;
        }

        // At the right map edge, entity 0 is held 24 pixels inside the screen and endReached is
        // set.
        if (cameraX > GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth) {
            cameraX = GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth;

            if ((entities[0].x >> 8) > cameraX + GameScreen.screenWidth - 24) {
                entities[0].x = cameraX + GameScreen.screenWidth - 24 << 8;
                GameScreen.endReached = true;
            }
        }

        if (cameraY < 0) {
            cameraY = 0;
        }

        if (cameraY > GameScreen.mapHeight[0] * GameScreen.tileHeight - GameScreen.screenHeight) {
            cameraY = GameScreen.mapHeight[0] * GameScreen.tileHeight - GameScreen.screenHeight;

            // Falling off the level
            if ((entities[0].y >> 8) - 64 > GameScreen.mapHeight[0] * GameScreen.tileHeight) {
                GameScreen.statsCurrent[1] -= GameScreen.statsCurrent[2] / 10;

                if (GameScreen.lives == 0) {
                    GameScreen.nextLevel();
                } else {
                    entities[0].x = GameScreen.checkpointPositions[1] << 8;
                    entities[0].y = GameScreen.checkpointPositions[2] << 8;
                    // Entity 1 follows entity 0 horizontally.
                    entities[1].x = entities[0].x;
                    GameScreen.lives--;
                }
            }

        }

        // Flag whether the camera moved since the last call
        if (lastX == cameraX && lastY == cameraY) {
            GameScreen.cameraMoved = false;
            return;
        }

        GameScreen.cameraMoved = true;

        lastX = cameraX;
        lastY = cameraY;
    }

    /**
     * Both parameters are ignored. The limit is 500 minus the screen width, capped at the map's
     * own limit; screenWidth 128 gives 372 unless the map is narrower.
     */
    public static void setScrollTarget(int scrollOffset, int targetRow) {
        scrollOffsetX = 168;

        scrollLimitX = 500 - GameScreen.screenWidth;
        if (scrollLimitX > GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth) {
            scrollLimitX = GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth;
        }

        scrolling = true;
    }

    public static void resetScroll() {
        scrollOffsetX = 0;
        // Full map width minus one screen, so scrolling reaches the map's right edge.
        scrollLimitX = GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth;
        scrolling = false;
    }
}
