import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends Canvas implements Runnable {
    private static final String STORY = "\u0001Город ждёт\nдиректора: сделка\nсорвётся, если он\nне дойдёт до офиса.\n"
        + "\f\tИди вправо\nдо конца улицы.\nСтрелки: ходьба.";
    private static final String CREDITS = "Успели!\nСделка\nподписана.\n\nСпасибо\nза игру!";
    private static final int levelCount = 2;

    static int screenWidth;
    static int screenHeight;
    static int levelIndex = 0;
    static Graphics graphics;
    static boolean dirty;
    static int[] mapWidth = new int[1];
    static int[] mapHeight = new int[1];
    static int tileWidth = 16;
    static int tileHeight = 16;
    static boolean endReached;
    static int[] statsCurrent = {
        0, 100, 100
    };
    static int lives = 3;
    static int[] checkpointPositions = new int[3];
    static boolean cameraMoved;
    static int playerIndex = 0;
    static Image peopleImage;
    static Image ceoImage;

    // 0: story, 1: level start, 2: play, 3: credits, 4: ended
    static int state = 0;
    // Held game actions, one bit each
    static int keys;
    private static boolean pressed;
    private static boolean faded;
    private static int shownLives;
    private static int ticks;
    private static AnimatedSprite[] sprites;
    private static EntityManager entityManager;
    private static MIDlet midlet;

    GameScreen(MIDlet midlet) {
        GameScreen.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        entityManager = new EntityManager();
        EntityManager.tiles = new FrameImage[] {
            sheet(0), sheet(1)
        };
    }

    // A sheet of two 16x16 cells, one animation sequence through both
    private static FrameImage sheet(int state) {
        FrameImage sheet = new FrameImage();
        sheet.state = state;
        sheet.counts = new byte[] {
            2
        };
        sheet.frameValues = new byte[][] {
            {
                0, 0, 1, 0
            }
        };
        return sheet;
    }

    public void run() {
        while (state < 4) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void keyPressed(int keyCode) {
        keys |= 1 << getGameAction(keyCode);
        pressed = true;
    }

    protected void keyReleased(int keyCode) {
        keys &= ~(1 << getGameAction(keyCode));
    }

    protected void paint(Graphics g) {
        graphics = g;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        switch (state) {
        case 0:
            TextPager.drawText(g, STORY, 0xFFFFFF, 4, 4, screenWidth - 8, screenHeight - 8);
            FadeTransition.updateFade(g, false, 4);

            if (pressed) {
                if (!TextPager.isPageComplete()) {
                    TextPager.showAllLines();
                } else if (!TextPager.nextPage()) {
                    TextPager.resetAll();
                    state = 1;
                }
            }
            break;
        case 1:
            try {
                startLevel();
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            state = 2;
            break;
        case 2:
            entityManager.updateVisibleEntities();

            if (lives < shownLives) {
                EntityManager.restoreState(true);
            }
            shownLives = lives;

            ticks++;
            for (int i = 0; i < sprites.length; i++) {
                AnimatedSprite sprite = sprites[i];

                if (sprite.isOnScreen(false, true)) {
                    drawCell(sprite.image, ticks % sprite.frameCount, sprite.frameWidth, sprite.frameHeight,
                        sprite.x - EntityManager.cameraX, sprite.y - EntityManager.cameraY);
                }
            }

            EntityManager.drawEntities();
            g.setFont(TextStyle.font);
            g.setColor(0xFFFFFF);
            g.drawString("Жизни " + lives + "  Здоровье " + statsCurrent[1], 2, 2, Graphics.TOP | Graphics.LEFT);

            if (!faded) {
                faded = FadeTransition.updateFade(g, false, 0);
            }

            if (endReached) {
                nextLevel();
            }
            break;
        case 3:
            TextPager.drawScrolling(g, CREDITS, 0, 20, screenWidth - 40, 0, 0, 0, 0);

            if (pressed) {
                state = 4;
                midlet.notifyDestroyed();
            }
        }

        pressed = false;
    }

    // Reads /level<levelIndex>.bin: map size, scenery sprites, then the entity records
    private static void startLevel() throws IOException {
        EntityManager.resetSlots();
        peopleImage = Image.createImage("/people.png");
        ceoImage = Image.createImage("/ceo.png");

        InputStream in = GameScreen.class.getResourceAsStream("/level" + levelIndex + ".bin");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        in.close();
        byte[] level = out.toByteArray();

        mapWidth[0] = readShortAt(level, 0);
        mapHeight[0] = readShortAt(level, 2);
        sprites = new AnimatedSprite[level[4]];
        int offset = 5;

        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new AnimatedSprite(level[offset], readShortAt(level, offset + 1), readShortAt(level, offset + 3),
                Image.createImage("/sprite" + level[offset] + ".png"));
            offset += 5;
        }

        // The player's record is the first
        checkpointPositions[1] = readShortAt(level, offset + 7);
        checkpointPositions[2] = readShortAt(level, offset + 9);

        byte[] records = new byte[level.length - offset];
        System.arraycopy(level, offset, records, 0, records.length);
        EntityManager.load(records, records.length);
        endReached = false;
        faded = false;
        shownLives = lives;
        entityManager.updateEntities();
    }

    static void nextLevel() {
        levelIndex++;
        state = levelIndex < levelCount ? 1 : 3;
    }

    static int readShortAt(byte[] data, int offset) {
        return (short) (data[offset] << 8 | data[offset + 1] & 0xFF);
    }

    // Draws cell number cell of a strip of width x height cells at x, y
    static void drawCell(Image image, int cell, int width, int height, int x, int y) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - cell * width, y, Graphics.TOP | Graphics.LEFT);
    }
}
