/*
 * One solution read from a solution string: three 3-digit box sizes x, y and z, then one id per
 * cell, x fastest, then y, then z; "." is an empty cell. An id of two or more characters is
 * written with a leading "_" and runs to the next "_" or ".", e.g. "_12_12." holds 12, 12 and ".".
 */
package melnolix;

import java.util.ArrayList;

public class PuzzleSolution {
    int boxX = 0;
    int boxY = 0;
    int boxZ = 0;

    /**
     * The string as given, size prefix included.
     */
    String solStr;
    /**
     * One id per cell; stays null when the string is too short to hold the sizes.
     */
    String[] solStrArr = null;

    public PuzzleSolution(String s) {
        solStr = s;
        if ( s.length() < 9 ) {
            return;
        }
        boxX = Integer.parseInt(s.substring(0, 3));
        boxY = Integer.parseInt(s.substring(3, 6));
        boxZ = Integer.parseInt(s.substring(6, 9));

        ArrayList<String> cells = new ArrayList<String>();
        for (int i = 9; i < s.length(); i++) {
            if ( s.charAt(i) != '_' ) {
                cells.add(s.substring(i, i + 1));
                continue;
            }
            int j = i + 1;
            while ( j < s.length() && s.charAt(j) != '_' && s.charAt(j) != '.' ) {
                j++;
            }
            cells.add(s.substring(i + 1, j));
            i = j - 1;
        }
        solStrArr = cells.toArray(new String[cells.size()]);
    }
}
