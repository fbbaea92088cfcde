/*
 * Represents one piece as parallel short coordinate arrays with one entry per unit cube, built
 * empty, from a "[x,y,z]" list (z optional) or by decoding a PuzzleKey. The piece can be shifted,
 * turned a quarter turn about any axis, and measured by its extent along each axis. Every rotation
 * renormalises the cubes to non-negative coordinates. setupPuzzleKey stores a key of the current
 * coordinates in pk, but later shifts or rotations do not refresh it.
 */
package melnolix;

public class Puzzle {
    public short[] x = null;
    public short[] y = null;
    public short[] z = null;
    
    PuzzleKey pk = null;
    
    /**
     * All coordinates start at 0; the caller fills them.
     */
    public Puzzle(int n) {
        x = new short[n];
        y = new short[n];
        z = new short[n];
    }

    public Puzzle(String s) {
        // "[0,0][1,0,2]" splits into "[0,0" and "[1,0,2", and the brackets are removed from each
        // entry; entries with two values get z = 0.
        String[] p = s.split("]");
        int n = p.length;
        x = new short[n];
        y = new short[n];
        z = new short[n];
        
        for (int i = 0; i < n; i++) {
            String[] xyz = p[i].replace("[", "").split(",");
            x[i] = Short.valueOf(xyz[0]);
            y[i] = Short.valueOf(xyz[1]);
            if ( xyz.length == 3 ) {
                z[i] = Short.valueOf(xyz[2]);
            }
            else {
                z[i] = 0;
            }
        }
    }
    
    /**
     * Coordinates come out in the key's ascending order, not the order in which the cubes were
     * first listed.
     */
    public Puzzle(PuzzleKey pk) {
        int n = pk.key.length;
        x = new short[n];
        y = new short[n];
        z = new short[n];
        
        for (int i = 0; i < n; i++) {
            x[i] = pk.getX(i);
            y[i] = pk.getY(i);
            z[i] = pk.getZ(i);
        }
    }
    
    /**
     * Copies into the existing arrays, so p must have at least as many cubes as this piece.
     */
    public void clone(Puzzle p) {
        int n = x.length;
        for (int i = 0; i < n; i++) {
            x[i] = p.x[i];
            y[i] = p.y[i];
            z[i] = p.z[i];
        }
    }
    
    /**
     * z only moves when grp is exactly "3D"; x and y always move.
     */
    public void shift (int dx, int dy, int dz) {
        int n = x.length;
        for (int i = 0; i < n; i++) {
            x[i] = (short) (x[i] + dx);
            y[i] = (short) (y[i] + dy);
            if ( MelnoLix.grp.equals("3D") ) {
                z[i] = (short) (z[i] + dz);
            }
        }
    }
    
    public void setupPuzzleKey() {
        pk = new PuzzleKey(this);
    }

    /**
     * True as soon as any position holds a smaller key in p than here; both pieces need pk set up
     * first.
     */
    private boolean isLess(Puzzle p) {
        for (int i = 0; i < p.x.length; i++) {
            if ( p.pk.key[i] < pk.key[i] ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the extent, not the coordinate: x values {0,2,1} give 3. At least one cube must
     * exist, because x[0] is read.
     */
    public int getMaxX() {
        int maxX = x[0];
        int n = x.length;
        for (int i = 1; i < n; i++ ) {
            if ( x[i] > maxX ) {
                maxX = x[i];
            }
        }
        return maxX + 1;
    }

    /**
     * Pads v to two digits only for pieces with 10 or more cubes: 12 cubes and v = 3 give "03",
     * while 4 cubes give "3".
     */
    private String padded(int n, int v) {
        if ( n < 10 ) {
            return "" + v;
        }
        else
        if ( v < 10 )    {
            return "0" + v;
        }
        return "" + v;
    }
    
    public String getMaxXS() {
        return padded(x.length, getMaxX());
    }
    public String getMaxYS() {
        return padded(x.length, getMaxY());
    }
    public String getMaxZS() {
        return padded(x.length, getMaxZ());
    }
    
    
    public int getMaxY() {
        int maxY = y[0];
        int n = x.length;
        for (int i = 1; i < n; i++ ) {
            if ( y[i] > maxY ) {
                maxY = y[i];
            }
        }
        return maxY + 1;
    }

    public int getMaxZ() {
        int maxZ = z[0];
        int n = x.length;
        for (int i = 1; i < n; i++ ) {
            if ( z[i] > maxZ ) {
                maxZ  = z[i];
            }
        }
        return maxZ + 1;
    }
    
    /*
    moves Puzzle to 0,0 (in all three directions)
    */    
    private void shiftToOrigin() {
        // Subtracting the per-axis minimum makes the smallest coordinate on each axis 0, which
        // undoes the negative values a rotation produces.
        int minX = x[0];
        int minY = y[0];
        int minZ = z[0];
        int n = x.length;
        for (int i = 1; i < n; i++ ) {
            if ( x[i] < minX ) {
                minX = x[i];
            }
            if ( y[i] < minY ) {
                minY = y[i];
            }
            if ( z[i] < minZ ) {
                minZ = z[i];
            }
        }
        for (int i = 0; i < n; i++) {
            x[i] -= minX;
            y[i] -= minY;
            z[i] -= minZ;
        }
    }
    
    /*
    basic rotation functions
    */
    public void rotZ() {
        int n = x.length;
        for (int i = 0; i < n; i++) {
            short tmp = x[i];
            x[i] = (short) -y[i];
            y[i] = tmp;
        }
        shiftToOrigin();
    }

    /**
     * Maps (y,z) to (-z,y) and renormalises; x is unchanged.
     */
    public void rotX() {
        int n = x.length;
        for (int i = 0; i < n; i++) {
            short tmp = y[i];
            y[i] = (short) -z[i];
            z[i] = tmp;
        }
        shiftToOrigin();
    }
    
    /**
     * Maps (x,z) to (z,-x) and renormalises; y is unchanged.
     */
    public void rotY() {
        int n = x.length;
        for (int i = 0; i < n; i++) {
            short tmp = x[i];
            x[i] = z[i];
            z[i] = (short) -tmp;
        }
        shiftToOrigin();
    }
    
}
