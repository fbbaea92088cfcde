/*
 * Turns a whole solution a quarter turn about x, y or z. Every cell, "." cells too, is one cube of
 * a Puzzle with its id beside it, so the box turns whole; getSol writes the current state back as
 * a solution string.
 */
package melnolix;

public class PuzzleRotate {
    /**
     * The solution digits, "Base60" in the help text.
     */
    static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    Puzzle puzzle = null;
    String[] ids = null;

    public PuzzleRotate(String sol) {
        PuzzleSolution ps = new PuzzleSolution(sol);
        ids = ps.solStrArr;
        int n = ids.length;
        puzzle = new Puzzle(n);
        for (int i = 0; i < n; i++) {
            puzzle.x[i] = (short) (i % ps.boxX);
            puzzle.y[i] = (short) (i / ps.boxX % ps.boxY);
            puzzle.z[i] = (short) (i / (ps.boxX * ps.boxY));
        }
    }

    /**
     * Turns the current state once more about "x", "y" or "z".
     */
    public void rotate(String axis) {
        if ( axis.equals("x") ) {
            puzzle.rotX();
        }
        else if ( axis.equals("y") ) {
            puzzle.rotY();
        }
        else if ( axis.equals("z") ) {
            puzzle.rotZ();
        }
    }

    public String getSol() {
        int boxX = puzzle.getMaxX();
        int boxY = puzzle.getMaxY();
        int boxZ = puzzle.getMaxZ();
        String[] c = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Ids of two or more characters get a leading "_", as rebuildSingle writes them.
            String id = ids[i].length() > 1 ? "_" + ids[i] : ids[i];
            c[puzzle.x[i] + boxX * puzzle.y[i] + boxX * boxY * puzzle.z[i]] = id;
        }
        return String.format("%03d", boxX)
                + String.format("%03d", boxY)
                + String.format("%03d", boxZ)
                + String.join("", c);
    }

    /**
     * The id read as a number in DIGITS, so ids that follow each other differ by one. It is kept
     * below 10^9, a multiple of 10, so it never turns negative while its last digit stays right.
     */
    public static int a2i(String id) {
        long n = 0;
        for (int i = 0; i < id.length(); i++) {
            n = Math.floorMod(n * DIGITS.length() + DIGITS.indexOf(id.charAt(i)), 1000000000L);
        }
        return (int) n;
    }
}
