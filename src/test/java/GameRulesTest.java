import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The board rules the play rests on: the tile map and occupancy, pushing and crushing, the holes
 * of the burrows, and tethers. Each test loads its own level; a monster penned in the right
 * corner keeps the level from ending.
 */
public class GameRulesTest {
    static final String E = "...........";

    @BeforeClass
    public static void boot() throws Exception {
        Midlet.bootToGame(new String[] {E, E, E, E, E, E, E, E, E, E, E, ".J........1"});
    }

    static void load(String... rows) throws Exception {
        Midlet.reload(rows);
    }

    static Object at(int x, int y) throws Exception {
        return Midlet.call("Game", "getTile", x, y);
    }

    static int x(Object sprite) throws Exception {
        return ((Number) Midlet.get(sprite, "tileX")).intValue();
    }

    static int y(Object sprite) throws Exception {
        return ((Number) Midlet.get(sprite, "tileY")).intValue();
    }

    static boolean active(Object sprite) throws Exception {
        return (Boolean) Midlet.get(sprite, "active");
    }

    @Test
    public void tileMapOccupancyAndFalling() throws Exception {
        load(E, E, E, E, E, "........B..", E, "...B.......", "..===......", E, "..........#", ".B....J..T1");
        Object row = at(4, 8);
        assertEquals(4, ((Number) Midlet.get(row, "kind")).intValue());
        assertSame(row, at(3, 8));
        assertSame(row, at(5, 8));
        assertNull(at(6, 8));
        assertNull(at(0, 11));
        assertNull(at(12, 11));
        assertNull(at(2, 12));
        for (int[] edge : new int[][] {{0, 5}, {12, 5}, {5, 12}, {5, 0}}) {
            assertTrue((Boolean) Midlet.call("Game", "isBlocked", edge[0], edge[1]));
            assertTrue((Boolean) Midlet.call("Game", "isOccupied", edge[0], edge[1]));
        }
        assertFalse((Boolean) Midlet.call("Game", "isBlocked", 5, 5));
        assertTrue((Boolean) Midlet.call("Game", "isOccupied", 2, 11));
        // a platform holds things up but is no sprite: its cells are not occupied
        assertFalse((Boolean) Midlet.call("Game", "isOccupied", 4, 8));
        Object onPlatform = at(4, 7);
        Object inTheAir = at(9, 5);
        assertTrue(Midlet.play());
        assertTrue(Midlet.waitFor(() -> at(9, 11) == inTheAir, 5000));
        assertNull(at(9, 5));
        assertEquals(7, y(onPlatform));
    }

    @Test
    public void aKickMovesALoneBlockButNotOneBackedByAnother() throws Exception {
        load(E, E, E, E, E, E, E, E, E, E, "..........#", ".JB.B....T1");
        Object block = at(3, 11);
        assertTrue(Midlet.play());
        // without the kick window Jack only stands against the block
        Midlet.hold(Midlet.RIGHT, 300);
        assertEquals(2, Midlet.hero("tileX"));
        assertEquals(3, x(block));
        Midlet.press(Midlet.FIRE);
        Midlet.hold(Midlet.RIGHT, 150);
        assertTrue(Midlet.waitFor(() -> x(block) == 4 && Midlet.hero("tileX") == 3, 2000));
        // now the block at 5 backs it: the next kick moves neither
        Midlet.press(Midlet.FIRE);
        Midlet.hold(Midlet.RIGHT, 150);
        Thread.sleep(500);
        assertEquals(4, x(block));
        assertEquals(3, Midlet.hero("tileX"));
    }

    @Test
    public void aBlockCrushesAMovingMonsterBeneathIt() throws Exception {
        load(E, E, E, E, E, "......B....", E, E, E, E, E, "J....T1T...");
        Object monster = at(7, 11);
        int score = Midlet.getInt("JackAttack", "score");
        assertTrue(Midlet.play());
        // the block lands on the sleeping monster, which is crushed once it wakes and moves
        assertTrue(Midlet.waitFor(() -> x(monster) == -1000, 15000));
        assertEquals(score + 100, Midlet.getInt("JackAttack", "score"));
    }

    @Test
    public void openHoleSwallowsABlockAndJackAndClosesBehindHim() throws Exception {
        load(E, E, E, E, E, E, E, E, ".....B.....", E, "..........#", "....J....T1");
        Object block = at(6, 8);
        Midlet.call("Game", "openColumn", 6);
        assertTrue(Midlet.play());
        // the block drops through the hole and is gone
        assertTrue(Midlet.waitFor(() -> !active(block), 5000));
        assertTrue((Boolean) Midlet.call("Game", "isColumnOpen", 6));
        int lives = Midlet.getInt("JackAttack", "coins");
        Midlet.hold(Midlet.RIGHT, 300);
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 7, 5000));
        assertFalse((Boolean) Midlet.call("Game", "isColumnOpen", 6));
        assertEquals(lives - 1, Midlet.getInt("JackAttack", "coins"));
        Midlet.play();
    }

    @Test
    public void aHunterGoingHomeOpensItsBurrow() throws Exception {
        load(E, E, E, E, E, E, E, E, E, E, "..........#", ".J...H...T1");
        assertTrue((Boolean) Midlet.call("Game", "isBurrow", 6, 11));
        assertFalse((Boolean) Midlet.call("Game", "isBurrow", 6, 10));
        assertFalse((Boolean) Midlet.call("Game", "isColumnOpen", 6));
        assertTrue(Midlet.play());
        assertTrue(Midlet.waitFor(() -> (Boolean) Midlet.call("Game", "isColumnOpen", 6), 30000));
    }

    @Test
    public void aTetherPullsTheOtherEndAlong() throws Exception {
        load(E, E, E, E, E, E, E, E, E, E, "..........#", ".aJ..a...T1");
        Object near = at(2, 11);
        Object far = at(6, 11);
        assertTrue(Midlet.play());
        Midlet.press(Midlet.FIRE);
        Midlet.hold(Midlet.LEFT, 150);
        assertTrue(Midlet.waitFor(() -> x(near) == 1, 2000));
        // stretched past its length, the tether pulls the far end one cell after it
        assertTrue(Midlet.waitFor(() -> x(far) == 5, 3000));
        Thread.sleep(500);
        assertEquals(5, x(far));
    }

    @Test
    public void aSpritePushedAgainstItsMoveTurnsBack() throws Exception {
        load(E, E, E, E, E, E, E, E, E, E, "..........#", ".J...O...T1");
        Object bomb = at(6, 11);
        // in the level's intro nothing moves but what the test moves: the bomb heads left
        Midlet.invoke(bomb, "moveTo", -1, 0);
        Midlet.invoke(bomb, "tryPush", -1, 0, 9, 16);
        assertEquals("pushed along its move it keeps on", 6, x(bomb));
        assertEquals(5, ((Number) Midlet.get(bomb, "targetX")).intValue());
        Midlet.invoke(bomb, "tryPush", 1, 0, 9, 16);
        assertEquals("pushed against it, it turns back", 5, x(bomb));
        assertEquals(6, ((Number) Midlet.get(bomb, "targetX")).intValue());
    }
}
