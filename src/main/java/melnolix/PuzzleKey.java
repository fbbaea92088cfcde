/*
 * Stores a piece as an array of packed cell numbers, sorted so that placements covering the same
 * cells compare equal whatever order the cubes were listed in. The constructor and both updKey
 * variants fill it, the getters unpack single coordinates, and getIdx and hashCode mix the sorted
 * keys into one number. Equal arrays therefore always give equal hashes, which fits how equals is
 * defined.
 */
package melnolix;

import java.util.Arrays;

/*
used for:
 * 
		to store position of every single cube
		as one number

		from left to right, from top to bottom
		x + y*MAXBOX + z*MAXBOX2;

		get x value = key % MAXBOX
		get y value = key / MAXBOX % MAXBOX
		get z value = key / MAXBOX2 
 * 
 */
public class PuzzleKey {
    
    /**
     * Re-sorted ascending after every update, so index i refers to sorted order.
     */
    public short[] key = null;

    public PuzzleKey(Puzzle puzzle) {   
        int n = puzzle.x.length;
        key = new short[n];
        updKey(puzzle);
    }

    public String getVectorStr() {
        StringBuilder sb = new StringBuilder();
 
        int n = key.length;
        for (int i = 0; i < n; i++) {
            // z is written only when grp is "3D".
            if ( MelnoLix.grp.equals("3D") ) {
                sb.append("[" + getX(i) + "," + getY(i) + "," + getZ(i) + "]");
            }
            else {
                sb.append("[" + getX(i) + "," + getY(i) + "]");
            }
        }
        return sb.toString();
    }
    
    public short getX(int i) {
        return (short) (key[i] % MelnoLix.MAXBOX);
    }

    public short getY(int i) {
        return (short) (key[i] / MelnoLix.MAXBOX % MelnoLix.MAXBOX);
    }

    public short getZ(int i) {
        return (short) (key[i] / MelnoLix.MAXBOX2);
    }

    /**
     * Example: (2,1,1) packs to 2 + 32 + 1024 = 1058, and the getters recover 1058 % 32 = 2, 1058
     * / 32 % 32 = 1 and 1058 / 1024 = 1.
     */
    public short key(short x, short y, short z) {
        return (short) (x + y*MelnoLix.MAXBOX + z*MelnoLix.MAXBOX2);
    }

    /*
    rebuild the key from the puzzle
    */
    public void updKey(Puzzle puzzle) {
	int n = puzzle.x.length;
        for (int i = 0; i < n; i++)  {
            key[i] = key(puzzle.x[i], puzzle.y[i], puzzle.z[i]);
        }
        Arrays.sort(key);
    }

    /*
    rebuild the key from the string
    */
    public void updKey(String s) {
        // Unlike Puzzle(String), every tuple here needs three values, and there can be no more
        // tuples than the key has slots.
        String[] tmp = s.replace("[", "").split("]");
        int n = tmp.length;
        for (int i = 0; i < n; i++)  {
            String[] d = tmp[i].split(",");
            key[i] = key(Short.valueOf(d[0]), Short.valueOf(d[1]), Short.valueOf(d[2]));
        }
        Arrays.sort(key);
    }

    /*
    index built from the sorted key
    */
    public long getIdx() {
        long hash = 0L;
        for (int i = 0; i < key.length; i++) {
            // Position i is weighted by i to the fifth power, so index 0 adds nothing. Example:
            // keys {5,7,9} give 0 + 7 + 32*9 = 295.
            hash = hash + i*i*i*i*i*key[i];
        }
        return hash;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < key.length; i++) {
            hash = hash + i*i*i*i*i*key[i];
        }
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the sorted keys position by position over this key's length.
        PuzzleKey pk = (PuzzleKey) o;
        for (int i = 0; i < key.length; i++) {
            if ( pk.key[i] != key[i] ) {
                return false;
            }
        }
        return true;
    }

}
