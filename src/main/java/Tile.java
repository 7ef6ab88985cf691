/*
 * Represents an object in the gameworld
 */
abstract class Tile
{        
    /*
     * Stored position
     */
    protected int tileX,tileY;
        
    /*
     * Target of the current move; the same as the stored position at rest.
     */
    protected int targetX,targetY;
        
    // For comparing tiles
    private int id;
    /**
     * Shared counter; each constructed tile takes the next id, so ids are unique per run.
     */
    private static int nextId=0;
        
    /*
     * Integers to help us identify what kind of tile we are looking at
     * Lets not use instanceof in the code
     */
    protected int kind;
        
    final static int HERO=1, BLOCK=2,
    BOMB=3, ROW=4;

    Tile(int tx, int ty)
    {
        tileX=tx; tileY=ty;
        targetX=tx; targetY=ty;
        id=nextId++;
    }
        
    Tile() { this(1,1); }
        
    final boolean isSameTile(Tile t)
    {
        // Compares identity by id, not position; two tiles in one cell still differ.
        if(this.id==t.id) { return true; }
        return false;
    }        
}
