/*
 * Renders a puzzle solution as SVG markup. The solution is read from the shared MelnoLix.sol: a
 * flat array of cell labels indexed x + boxX*y + boxX*boxY*z, where "." marks an empty cell.
 * getSVG first collects the distinct labels, then defines reusable line and box symbols with a
 * flat or projected layout, then places one box per filled cell. It can also add outline edges,
 * hiding those shared with a neighbour of the same label, and SMIL <set> timing taken from a play
 * order. getPuzzle reads and writes the static MelnoLix.animateNbr for each cell. getPart swaps
 * MelnoLix.sol for one cropped solution per piece, draws each, and then restores the full
 * solution.
 */
package melnolix;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PuzzleSVG {

  /**
   * Number of distinct non-"." labels, set by setupMaxPuzzle; it sizes the arrays built there and
   * optPlaySeq.
   */
  int pMax = 0;
  /**
   * With puzzleSeq 3, a highlight starts at (3-1)*1.25 = 2.5s and leaves at 3*1.25 = 3.75s.
   */
  double step = 1.25; // seconds to next highlight
  String strokeWidth = "0.25";
  String strokeWidthFat = "2";
  /**
   * Prefixes every symbol id and href this instance writes; it is derived from the current time in
   * base 36.
   */
  String uid = Long.toString(System.currentTimeMillis(), 36).substring(4) + "_";
  String colorName[];
  String grp;
  /**
   * Integer pixel offsets for one cell: dxx is the horizontal step per x and dxz per z, dyy the
   * vertical step per y, dyz per z and dyx per x; by default these are 86/5=17, 17, 20, 5 and 5.
   */
  int z = 5, dxx = 86 / z, dxz = 86 / z, dyy = 100 / z, dyz = 25 / z, dyx = 25 / z;

  String info = ""; // for debug output

  String optPlaySeq[] = null;
  String[] usedPuzzleChars = null;
  double scale = 1.0;

  String unique[] = null;
  String uniqueCol[] = null;

  /**
   * colorName must hold at least three entries, and initBoxDef overwrites its first three. grp
   * "3D"/"3d" gives offsets 18, 11, 20, 9, 1. "2D"/"1D" zeroes every depth offset, so each cell
   * becomes a flat dxx by dyy rectangle. Any other grp keeps the defaults.
   */
  public PuzzleSVG(String colorName[], double scale, String grp) {
    this.scale = scale;
    if (grp.equals("3D") || grp.equals("3d")) {
      dxx = 90 / z;
      dxz = 55 / z;
      dyy = 100 / z;
      dyz = 45 / z;
      dyx = 5 / z;
    }
    if (grp.equals("2D") || grp.equals("1D")) {
      dxz = 0;
      dyx = 0;
      dyz = 0;
    }
    this.grp = grp;
    this.colorName = colorName;

  }

  /**
   * Picks one of ten colours by pNbr mod 10. A negative pNbr gives a negative remainder in Java,
   * so no branch matches and "gray" is returned.
   */
  private String getCol(int pNbr) {
    int max = 10;
    if (pNbr % max == 0) {
      return "#ED1A3B";
    }
    if (pNbr % max == 1) {
      return "#E94D88";
    }
    if (pNbr % max == 2) {
      return "#F69997";
    }
    if (pNbr % max == 3) {
      return "#F9AF1F";
    }
    if (pNbr % max == 4) {
      return "#FFDA69";
    }
    if (pNbr % max == 5) {
      return "#A3C149";
    }
    if (pNbr % max == 6) {
      return "#82CDBE";
    }
    if (pNbr % max == 7) {
      return "#00B3A8";
    }
    if (pNbr % max == 8) {
      return "#0081BC";
    }
    if (pNbr % max == 9) {
      return "#7E5FA8";
    }
    return "gray";
  }

  /**
   * Duplicates collapse in the HashSet, so unique has no defined order. pMax counts every distinct
   * label, but usedPuzzleChars and uniqueCol are filled only for labels whose first character
   * sorts above '-'. For example, "-2" counts toward pMax but leaves a null in uniqueCol. A null
   * input reports an error and leaves the fields unchanged.
   */
  public int setupMaxPuzzle(String[] solStrArr) {

    if (solStrArr == null) {
      MelnoLix.error("solStr not setup");
      return 0;
    }

    final Set<String> temp = new HashSet<String>(Arrays.asList(solStrArr));
    temp.remove("."); // every unique entry
    unique = temp.toArray(new String[temp.size()]);
    int p = 0;

    pMax = unique.length;
    usedPuzzleChars = new String[pMax];
    uniqueCol = new String[pMax];
    for (int i = 0; i < unique.length; i++) {
      String c = unique[i];
      if (c.charAt(0) > '-') {
        usedPuzzleChars[p++] = c;
        uniqueCol[i] = getCol(i);
      }
    }
    return pMax;
  }

  /**
   * Returns only the attributes and the closing "/>"; each caller writes the opening "<path
   * d='...'" itself.
   */
  private String getCssCol(final String col) {
    return "fill='" + col + "' stroke-width='" + strokeWidth + "' stroke='black'/>\t";
  }

  /**
   * Defines symbol line_i as a single thick black segment. Callers pass coordinates shifted by +1,
   * like the box paths.
   */
  private String getLineCss(int i, int x1, int y1, int x2, int y2) {
    return "<symbol id='" + uid + "line_" + i + "'><line x1='" + x1 + "' y1='" + y1 + "' x2='" + x2 + "' y2='" + y2 + "' "
            + "style='stroke-linecap:square;stroke:black;stroke-width:" + strokeWidthFat + "'/>\t"
            + "</symbol>\n";
  }

  /**
   * In 3D, nine edges of the projected cube are defined as line_1 to line_9. Otherwise only four
   * are defined: 6 left, 7 bottom, 4 right and 5 top. In 2D, with dxx=17 and dyy=20, line_7 runs
   * from (1,21) to (18,21).
   */
  private String initLines() {

    StringBuilder returnStr = new StringBuilder();

    // - 6
    // \\ 8
    // \\ / 7
    // \\ \_5 / 4
    // 1 |\\ \_/ |
    // | | /9/ |
    // | | /2/
    // | | /
    // | | /
    // | |/
    // \|

    if (grp.equals("3D") || grp.equals("3d")) {
      returnStr.append(getLineCss(1, dxx + 1, dyx + dyz + 1, dxz + dxx + 1, dyx + 1));
      returnStr.append(getLineCss(2, dxz + dxx + 1, dyx + 1, dxz + dxx + 1, dyy + dyx + 1));
      returnStr.append(getLineCss(3, dxz + dxx + 1, dyy + dyx + 1, dxx + 1, dyy + dyz + dyx + 1));

      returnStr.append(getLineCss(4, dxx + 1, dyy + dyz + dyx + 1, dxx + 1, dyx + dyz + 1));
      returnStr.append(getLineCss(5, dxx + 1, dyx + dyz + 1, 1, dyz + 1));
      returnStr.append(getLineCss(8, 1, dyz + 1, dxz + 1, 1));
      returnStr.append(getLineCss(9, dxz + 1, 1, dxx + dxz + 1, dyx + 1));
      returnStr.append(getLineCss(6, 1, dyz + 1, 1, dyz + dyy + 1));
      returnStr.append(getLineCss(7, 1, dyz + dyy + 1, dxx + 1, dyy + dyz + dyx + 1));
    } else {
      returnStr.append(getLineCss(6, 1, dyz + 1, 1, dyy + 1));
      returnStr.append(getLineCss(7, 1, dyy + 1, dxx + 1, dyy + dyx + 1));
      returnStr.append(getLineCss(4, dxx + 1, dyz + 1, dxx + 1, dyz + dyy + 1));
      returnStr.append(getLineCss(5, 1, 1, dxx + 1, 1));
    }
    return returnStr.toString();
  } // initLines

  /**
   * Names without '#' pass through unchanged. The hex value is split into bytes, and each byte is
   * scaled with truncation and written back as two uppercase hex digits. For example, "#ED1A3B" at
   * 0.5 gives 237→118, 26→13 and 59→29, which is "#760D1D".
   */
  private String modify(String col, Float Faktor) {
    if (!col.startsWith("#")) {
      return col; // keep name "white"
    }
    long rgb = Long.parseLong(col.replace("#", ""), 16);
    int b = (int) rgb % 256;
    rgb = rgb / 256;
    int g = (int) rgb % 256;
    rgb = rgb / 256;
    int r = (int) rgb % 256;
    r *= Faktor;
    g *= Faktor;
    b *= Faktor;
    return "#"
            + String.format("%1$02X", r)
            + String.format("%1$02X", g)
            + String.format("%1$02X", b);
  }

  private String lightdarker(String col) {
    return modify(col, 0.5f);
  }

  private String darker(String col) {
    return modify(col, 0.7f);
  }

  /**
   * In 3D, three faces are painted in order, so later ones cover earlier ones: the right side in
   * colorName[1], the front in colorName[0], and the top in colorName[2]. Other groups get only
   * the front face.
   */
  private String initBox(String label) {
    StringBuilder returnStr = new StringBuilder();
    returnStr.append("<symbol id='" + uid + "box" + label + "' fill-opacity='1'>\t");
    if (grp.equals("3D") || grp.equals("3d")) {
      returnStr.append("<path d='M" + (dxx + 1) + " " + (dyx + dyz + 1) + " L" + (dxz + dxx + 1) + " " + (dyx + 1) + " L" + (dxx + dxz + 1) + " " + (dyy
              + dyx + 1) + " L" + (dxx + 1) + " " + (dyy + dyz + dyx + 1) + " Z'" + " " + getCssCol(colorName[1]));
    }
    returnStr.append("<path d='M" + (dxx + 1) + " " + (dyx + dyz + 1) + " L1 " + (dyz + 1) + " L1 " + (dyz + dyy + 1) + " L" + (dxx + 1) + " " + (dyy
            + dyz + dyx + 1) + " Z'" + " " + getCssCol(colorName[0]));

    if (grp.equals("3D") || grp.equals("3d")) {
      returnStr.append("<path d='M" + (dxx + 1) + " " + (dyx + dyz + 1) + " L1 " + (dyz + 1) + " L" + (dxz + 1) + " 1" + " L" + (dxx + dxz + 1) + " " + (dyx + 1) + " Z'" + " " + getCssCol(colorName[2]));
    }
    returnStr.append("</symbol>\n");
    return returnStr.toString();
  } // initBox

  /**
   * Wraps text in an XML comment so it can be embedded in the SVG output.
   */
  private static String comment(String s) {
    return "<!--\n" + s + "-->\n";
  }

  /**
   * Opens the root <svg> element, which getSVG closes later. In 2D with a 4x3 grid at scale 1:
   * width 4*17+2+5 = 75 and height 3*20+2+5 = 67. Each is then raised to at least one cell's size
   * and grows by 2*scale, giving 77 by 69.
   */
  private String initSVG(String argsUsed) {
    int X = (int) (getWidth(MelnoLix.sol.boxX, MelnoLix.sol.boxZ) * scale) + 5;
    int Y = (int) (getHeight(MelnoLix.sol.boxX, MelnoLix.sol.boxY, MelnoLix.sol.boxZ) * scale) + 5;

    int minX = getWidth(1, 1) + 5;
    int minY = getHeight(1, 1, 1) + 5;
    if (X < minX) {
      X = minX;
    }
    if (Y < minY) {
      Y = minY;
    }
    X += 2 * scale;
    Y += 2 * scale;
    String argsComment = ("\n"
            + "<!-- args used: " + argsUsed + " -->\n"
    );
    return "\n<svg version='1.1'\n xmlns='http://www.w3.org/2000/svg'\n xmlns:xlink='http://www.w3.org/1999/xlink' \n"
            + " width='" + X + "px' height='" + Y + "px'\n>\n"
            + argsComment;
  } // initSVG

  /**
   * With multiCol, ten symbols box_0 to box_9 are defined: the front face in the base colour, the
   * side at 0.5 and the top at 0.7 brightness. colorName then keeps the set for 9. Without
   * multiCol, one symbol "box" uses the colours given to the constructor.
   */
  private String initBoxDef(String[] solStrArr, final boolean addLines) {
    StringBuffer sb = new StringBuffer("");

    sb.append(initLines());

    sb.append(comment("real box definition\n"));

    if (MelnoLix.multiCol) {
      for (int i = 0; i < 10; i++) {
        colorName[0] = getCol(i);
        colorName[1] = lightdarker(getCol(i));
        colorName[2] = darker(getCol(i));
        sb.append(initBox("_" + i));
      }
    } else {
      sb.append(initBox(""));
    }

    // A shown part draws its "@" cells with the highlight box, animated or not. The colours are put
    // back afterwards, as the array is shared with the later pictures of a run.
    if (MelnoLix.animateNbr > 0 || MelnoLix.partCur > 0) {
      String[] keep = colorName.clone();
      colorName[0] = "#ffff00";
      colorName[1] = lightdarker("#ffff00");
      colorName[2] = darker("#ffff00");
      sb.append(initBox("_highlight"));
      System.arraycopy(keep, 0, colorName, 0, keep.length);
    }

    sb.append("\n\n");

    return sb.toString();
  } // initBoxDef

  /*
   x,y,z ordering is like:
   6,7
  
   \\4,5
   \\ /2,3  
   0,1 |\\ \_/ 2,3
   | R|R /_\ |
   |R| /UD\ |L|
   |F| /_/ \_\|
   |_|/ /3,_\_|
   /   \|
  
   */
  private int getWidth(final int x, final int z) {
    // Pixel width of x cells by z layers plus 2 for the +1 offsets. In 3D, x=3 and z=2 give
    // 54+22+2 = 78.
    return (int) Math.ceil(x * dxx + z * dxz) + 2;
  }

  /**
   * In 3D, x=1, y=2, z=1 give 1+40+9+2 = 52.
   */
  private int getHeight(final int x, final int y, final int z) {
    return (int) Math.ceil(x * dyx + y * dyy + z * dyz) + 2;
  }

  /**
   * Depth is reversed (boxZ-z-1), so higher layers move left. In 3D with boxZ=3, x=2 and z=0 give
   * 36+2*11 = 58.
   */
  private int getX(final int x, final int z) {
    return (int) Math.ceil(x * dxx + (MelnoLix.sol.boxZ - z - 1) * dxz);
  }

  /**
   * y is flipped so that row 0 is at the bottom: with boxY=3 and x=z=0, y=0 lands at 40 and y=2 at
   * 0.
   */
  private int getY(final int x, final int y, final int z) {
    return (int) Math.ceil(x * dyx + (MelnoLix.sol.boxY - y) * dyy + z * dyz - dyy);
  }

  /**
   * pNbr is the symbol suffix, such as "_3" or "". Mode 1 shows the box at once and moves a
   * highlight copy from x=-100 onto the cell for one step. Mode 2 also keeps the box itself
   * off-canvas until the highlight ends; with seq 2 the highlight runs from 1.25s to 2.5s and the
   * box appears at 2.5s. Mode -99 draws only the highlight box, and any other mode draws the plain
   * box.
   */
  public String addBox(final String pNbr, final int x, final int y, final int z,final int puzzleSeq) {
    String s = "";
    int X = getX(x, z);
    int Y = getY(x, y, z);

    if (MelnoLix.animateNbr == 1) {
      s = "<use x='" + X + "' y='" + Y + "' xlink:href='#" + uid + "box" + pNbr + "'/>\t";
      s += "<use x='-100' y='" + Y + "' xlink:href='#" + uid + "box_highlight' " + " >\t";
      s += "<set attributeName='x'  to='" + (X) + "' begin='" + ((puzzleSeq - 1) * step) + "s' />\t";
      s += "<set attributeName='x'  to='-100' begin='" + (puzzleSeq * step) + "s' />\t";
      s += "</use>\n";
    } else if (MelnoLix.animateNbr == 2) {
      s = s + "<use x='-100' y='" + Y + "' xlink:href='#" + uid + "box" + pNbr + "'>\t";
      s = s + "<set attributeName='x'  to='" + X + "' begin='" + (puzzleSeq * step) + "s'/>\t";
      s = s + "</use>\n";

      s = s + "<use x='-100' y='" + Y + "' xlink:href='#" + uid + "box_highlight'" + ">\t";
      s = s + "<set attributeName='x'  to='" + (X) + "' begin='" + ((puzzleSeq - 1) * step) + "s'/>\t";
      s = s + "<set attributeName='x'  to='-100' begin='" + (puzzleSeq * step) + "s'/>\t";
      s = s + "</use>\n";
    } else if (MelnoLix.animateNbr == -99) {
      s = s + "<use x='" + X + "' y='" + Y + "' xlink:href='#" + uid + "box_highlight'/>\n";
    } else {
      s = s + "<use x='" + X + "' y='" + Y + "' xlink:href='#" + uid + "box" + pNbr + "'/>\n";
    }

    return s;
  } // addBox

  /**
   * Coordinates outside the grid return ".", so border cells compare as if their neighbour were
   * empty. Only layer z=0 is read.
   */
  private String getpNbr(final String[] solStrArr, final int x, final int y) {
    if (x < 0 || y < 0 || x >= MelnoLix.sol.boxX || y >= MelnoLix.sol.boxY) {
      return ".";
    }
    return solStrArr[x + MelnoLix.sol.boxX * y];
  }

  /**
   * Same bounds rule in three dimensions.
   */
  private String getpNbr(final String[] solStrArr, final int x, final int y, final int z) {
    if (x < 0 || y < 0 || z < 0 || x >= MelnoLix.sol.boxX || y >= MelnoLix.sol.boxY || z >= MelnoLix.sol.boxZ) {
      return ".";
    }
    return solStrArr[x + MelnoLix.sol.boxX * y + MelnoLix.sol.boxX * MelnoLix.sol.boxY * z];
  }

  /**
   * Used by the flat border pass. It passes the field z as depth, which has no effect in 2D and 1D
   * because dxz and dyz are zero there.
   */
  private String addLineCss(final int i, final int x, final int y) {
    return "<use x='" + getX(x, z) + "' y='" + getY(x, y, z) + "' xlink:href='#" + uid + "line_" + i + "' />\n";
  }

  /**
   * With animation, the edge waits at x=-100 and moves onto the cell when that piece's highlight
   * starts, then stays there.
   */
  private String addLineCss(final int i, final int x, final int y, final int z,final int puzzleSeq) {
    if (MelnoLix.animateNbr > 0) {
      return "<use x='-100' y='" + getY(x, y, z) + "' xlink:href='#" + uid + "line_" + i + "'" + " >\t<set attributeName='x'  to='" + getX(x, z) + "' begin='" + ((puzzleSeq - 1) * step) + "s' />\t</use>\n";
    }
    return "<use x='" + getX(x, z) + "' y='" + getY(x, y, z) + "' xlink:href='#" + uid + "line_" + i + "' />\n";
  }

  /**
   * Linear search of optPlaySeq, which setupPlaySeq must have filled. Returns a 1-based position,
   * or -1 when the label is absent.
   */
  private int getSeqNbr(final String c) {
    for (int i = 0; i < optPlaySeq.length; i++) {
      if (c.equals(optPlaySeq[i])) {
        return i + 1;
      }
    }
    return -1;
  } // getSeqNbr

  /**
   * Only x==boxX and y==boxY are pulled back one step; z is used as given. With boxX=4 and boxY=3,
   * (4,3,0) maps to 3+2*4 = 11.
   */
  public int getIdx(int x, int y, int z) {
    if (y == MelnoLix.sol.boxY) {
      y--;
    }
    if (x == MelnoLix.sol.boxX) {
      x--;
    }
    return x + y * MelnoLix.sol.boxX + z * MelnoLix.sol.boxX * MelnoLix.sol.boxY;
  }

  /**
   * Reads MelnoLix.sol.solStrArr, not its solStrArr parameter. Slots that no label fills keep ".".
   */
  public void setupPlaySeq(final int pMax, final String[] solStrArr) {

    optPlaySeq = new String[pMax];
    for (int i = 0; i < pMax; i++) {
      optPlaySeq[i] = ".";
    }
    int j = 0;
    for (int y = 0; y < MelnoLix.sol.boxY; y++) { // we start to build with all boxes with y=0 first
      for (int z = 0; z < MelnoLix.sol.boxZ; z++) {
        for (int x = 0; x < MelnoLix.sol.boxX; x++) {
          final String pNbrStr = MelnoLix.sol.solStrArr[x + y * MelnoLix.sol.boxX + z * MelnoLix.sol.boxX * MelnoLix.sol.boxY];
          if (pNbrStr.charAt(0) == '.') {
            continue;
          }

          // Keeps labels that sort above '-', plus "-2", each at its first occurrence. Every kept
          // label is also counted by setupMaxPuzzle, so j stays below pMax when both read the same
          // array.
          if ((pNbrStr.charAt(0) > '-' || pNbrStr.equals("-2")) && getSeqNbr(pNbrStr) < 0) { // add only if not in list
            optPlaySeq[j++] = pNbrStr;
          }
        }
      }
    }
    String s = "";
    for (int i = 0; i < pMax; i++) {
      s += optPlaySeq[i];
    }
  }

  private boolean isSet(final String[] solStrArr, int i) {
    return solStrArr[i].charAt(0) != '.';
  }

  /**
   * Works in place on the given array. It only inspects neighbours at higher indices, which this
   * ascending loop has not yet changed, so each test reads the original values. The bound keeps
   * i+boxX*boxY inside the array. In a full 2x2x2 block only index 0 qualifies and becomes ".",
   * and info gains "1 eliminated".
   */
  private String[] optimize(String[] solStrArr) {
    int cnt = 0;
    for (int i = 0; i < (solStrArr.length - MelnoLix.sol.boxX - MelnoLix.sol.boxX * MelnoLix.sol.boxY); i++) {
      int x = i % MelnoLix.sol.boxX;
      int y = (i / MelnoLix.sol.boxX) % MelnoLix.sol.boxY;
      int z = i / (MelnoLix.sol.boxX * MelnoLix.sol.boxY);
      if (x == MelnoLix.sol.boxX - 1) {
        continue;
      }
      if (y == MelnoLix.sol.boxY - 1) {
        continue;
      }
      if (z == -1) {
        continue;
      }
      if (!isSet(solStrArr, i + 1)) {
        continue;
      }
      if (!isSet(solStrArr, i + MelnoLix.sol.boxX)) {
        continue;
      }
      if (!isSet(solStrArr, i + MelnoLix.sol.boxX * MelnoLix.sol.boxY)) {
        continue;
      }
      // hidden box: neighbours in x, y and z direction are all set
      solStrArr[i] = ".";
      cnt++;
    }
    info = info + (cnt) + " eliminated";
    return solStrArr;
  } // optimize

  /**
   * Works in place: filled cells become "." and empty cells become "1".
   */
  private String[] invert(final String[] solStrArr) {
    for (int i = 0; i < solStrArr.length; i++) {
      if (solStrArr[i].charAt(0) == '.') {
        solStrArr[i] = "1";
      } else {
        solStrArr[i] = ".";
      }
    }

    return solStrArr;
  }

  /**
   * A neighbour with the same label removes the edges on the shared face. For the -z neighbour,
   * edges 9 and 2 are hidden only when the cells beside it are empty. Edges 1 to 9 that remain are
   * emitted, and labels starting with '-' get no edges.
   */
  private String addBoxLines(final String[] solStrArr, final int idx, final int puzzleSeq) {
    if (solStrArr[idx].charAt(0) == '-') {
      return "";
    }
    int x = idx % MelnoLix.sol.boxX;
    int y = (idx / MelnoLix.sol.boxX) % MelnoLix.sol.boxY;
    int z = (idx / MelnoLix.sol.boxX) / MelnoLix.sol.boxY;
    boolean hide[] = new boolean[10];

    for (int i = 0; i < 10; i++) {
      hide[i] = false;
    }

    // x y z
    // - 6
    // \\ 8
    // \\ / 7
    // \\ \_5 / 4
    // 1 |\\ \_/ |
    // | | /D/ |
    // | | /2/
    // | | /
    // | | /
    // | |/
    // \|
    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x - 1, y, z))) {
      hide[6] = true;
      if (getpNbr(solStrArr, x - 1, y + 1, z).equals(".")) {
        hide[8] = true;
      }
    }
    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x + 1, y, z))) {
      hide[1] = true;
      hide[4] = true;
    }
    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x, y - 1, z))) {
      hide[3] = true;
      hide[7] = true;
    }
    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x, y + 1, z))) {
      hide[1] = true;
      hide[5] = true;
    }

    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x, y, z - 1))) {
      if (getpNbr(solStrArr, x, y + 1, z - 1).equals(".")) {
        hide[9] = true;
      }
      if (getpNbr(solStrArr, x + 1, y, z - 1).equals(".")) {
        hide[2] = true;
      }
    }
    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x, y, z + 1))) {
      hide[5] = true;
      hide[4] = true;
    }

    String s = "";
    for (int i = 1; i < 10; i++) {
      if (!hide[i]) {
        s = s + addLineCss(i, x, y, z,puzzleSeq);
      }
    }
    return s;
  } // addBoxLines

  /**
   * The flat form of addBoxLines: only edges 4 to 7 are considered, one for each side of the
   * rectangle.
   */
  private String add2DLines(final String[] solStrArr, final int idx, final int puzzleSeq) {
    if (solStrArr[idx].charAt(0) == '-') {
      return "";
    }
    int x = idx % MelnoLix.sol.boxX;
    int y = (idx / MelnoLix.sol.boxX) % MelnoLix.sol.boxY;
    boolean hide[] = new boolean[10];

    for (int i = 0; i < 10; i++) {
      hide[i] = false;
    }

    // x y z
    // - 6
    // \\ 8
    // \\ / 7
    // \\ \_5 / 4
    // 1 |\\ \_/ |
    // | | /D/ |
    // | | /2/
    // | | /
    // | | /
    // | |/
    // \|
    z = 0;
    // The statement above assigns the field z, not a local, so layer 0 is read here and later
    // users of the field see 0.
    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x - 1, y, z))) {
      hide[6] = true;
    }
    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x + 1, y, z))) {
      hide[4] = true;
    }
    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x, y - 1, z))) {
      hide[7] = true;
    }
    if (getpNbr(solStrArr, x, y, z).equals(getpNbr(solStrArr, x, y + 1, z))) {
      hide[5] = true;
    }

    String s = "";
    for (int i = 4; i < 8; i++) {
      if (!hide[i]) {
        s = s + addLineCss(i, x, y, z,puzzleSeq);
      }
    }
    return s;
  } // add2DLines

  /**
   * Cells are drawn in array order (x fastest, then y, then z), so later cells paint over earlier
   * ones.
   */
  private String getPuzzle(final String[] solStrArr, final boolean addLines) {
    setupPlaySeq(pMax, solStrArr);
    StringBuffer sb = new StringBuffer("");
    sb.append(comment("now we use the box and set it to xy position\n"
            + "we start to paint with boxes with y==0 first!\n"));
    for (int i = 0; i < solStrArr.length; i++) {

      final int x = i % MelnoLix.sol.boxX;
      final int y = (i / MelnoLix.sol.boxX) % MelnoLix.sol.boxY;
      final int z = (i / MelnoLix.sol.boxX) / MelnoLix.sol.boxY;
      final String pNbrStr = solStrArr[i];
      final int puzzleSeq = getSeqNbr(pNbrStr);

      // This skips "." and any label starting with a character at or below '.', such as '-',
      // except "-2".
      if (pNbrStr.charAt(0) <= '.' && !pNbrStr.equals("-2")) {
        continue;
      }
      // When a part is shown, the shared mode is reset for every cell: "@" cells are drawn as
      // highlights and all others plainly. This affects later callers that read
      // MelnoLix.animateNbr.
      if (MelnoLix.partCur > 0) {
        if (pNbrStr.equals("@")) {
          MelnoLix.animateNbr = -99;
        } else {
          MelnoLix.animateNbr = 0;
        }
      }

      if (MelnoLix.animateNbr > 0 && MelnoLix.sol.boxZ > 1) {
        MelnoLix.animateNbr = 2; // 3D&animation -> cool effect
      }
      // With multiCol, the suffix picks one of the ten coloured box symbols.
      String snbr = "_" + PuzzleRotate.a2i(pNbrStr) % 10;
      if (!MelnoLix.multiCol) {
        snbr = "";
      }
      sb.append(addBox(snbr, x, y, z,puzzleSeq));

      if (addLines) {
        if (grp.equals("3D") || grp.equals("3d")) {
          sb.append(addBoxLines(solStrArr, i,puzzleSeq));
        } else {
          sb.append(add2DLines(solStrArr, i,puzzleSeq));
        }
      }

    }
    if (grp.charAt(0) != '3' && MelnoLix.animateNbr <= 0 && addLines && MelnoLix.animateNbr == 0) {
      for (int y = 0; y <= MelnoLix.sol.boxY; y++) {
        for (int x = 0; x <= MelnoLix.sol.boxX; x++) {
          if (!getpNbr(solStrArr, x, y).equals(getpNbr(solStrArr, x - 1, y))) {
            sb.append(addLineCss(6, x, y));
          }
          if (!getpNbr(solStrArr, x, y).equals(getpNbr(solStrArr, x, y - 1))) {
            sb.append(addLineCss(7, x, y));
          }
        }
      }
    }
    return sb.toString();
  } // getPuzzle

  private String setup3DBox(final String[] solStrArr) {

    StringBuffer sb = new StringBuffer("");

    for (int z = 0; z < MelnoLix.sol.boxZ; z++) {
      for (int y = 0; y < MelnoLix.sol.boxY; y++) {
        for (int x = 0; x < MelnoLix.sol.boxX; x++) {
        }
      }
    }
    return sb.toString();
  } // setup3DBox

  /**
   * The order matters: setupMaxPuzzle, then the symbol definitions, then getPuzzle, which rebuilds
   * the play order. For grp exactly "3D", with no part and no animation, optimize permanently
   * replaces MelnoLix.sol.solStrArr.
   */
  public String getSVG(boolean addLines) {
    setupMaxPuzzle(MelnoLix.sol.solStrArr);

    String svg = initSVG(MelnoLix.argsUsed) + initBoxDef(MelnoLix.sol.solStrArr, addLines)
            + "<g transform='scale(" + scale + ") translate(2,2)'>\n\n";

    if (grp.equals("3D") && MelnoLix.part == 0 && MelnoLix.animateNbr == 0) { // not for parts
      MelnoLix.sol.solStrArr = optimize(MelnoLix.sol.solStrArr);
    }
    svg += "<use x='" + getX(0, 0) + "' y='" + getY(0, 0, 0) + "' xlink:href='#" + uid + "origin'/>\n"
            + getPuzzle(MelnoLix.sol.solStrArr, addLines)
            + "\n</g>\n";

    svg += "<g transform='scale(" + scale + ") translate(2,2)'>\n\n</g>\n</svg>\n";

    return svg;
  }

  /**
   * Splits a flat index back into coordinates: with boxX=4 and boxY=3, index 17 gives x=1, y=1,
   * z=1.
   */
  static int getX(int i) {
    return i % MelnoLix.sol.boxX;
  }

  static int getY(int i) {
    return (i / MelnoLix.sol.boxX) % MelnoLix.sol.boxY;
  }

  static int getZ(int i) {
    return (i / (MelnoLix.sol.boxX * MelnoLix.sol.boxY));
  }

  /**
   * @param partNbrStr
   * a String as "3"
   */
  private static String rebuildSingle(String partNbrStr) {

    // Blanks every other label, finds the label's bounding box, and writes the cropped cells in
    // array order, adding "_" before labels longer than one character. The result is three 3-digit
    // sizes followed by the cells: a piece "3" at x 1..2, y 0, z 0 gives "002001001" + "33". It
    // also sets MelnoLix.solStr to the cell string.
    final String[] solStrArr = MelnoLix.sol.solStrArr.clone();
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < MelnoLix.sol.solStrArr.length; i++) {
      final String pNbr = MelnoLix.sol.solStrArr[i];
      if (!pNbr.equals(partNbrStr)) {
        solStrArr[i] = ".";
      }
    }

    int x = -1, y = -1, z = -1;
    int minX = 999, minY = 999, minZ = 999;
    int maxX = -1, maxY = -1, maxZ = -1;

    for (int i = 0; i < solStrArr.length; i++) {
      if (!solStrArr[i].equals(partNbrStr)) {
        continue;
      }
      x = getX(i);
      y = getY(i);
      z = getZ(i);
      if (x < minX) {
        minX = x;
      }
      if (x > maxX) {
        maxX = x;
      }

      if (y < minY) {
        minY = y;
      }
      if (y > maxY) {
        maxY = y;
      }

      if (z < minZ) {
        minZ = z;
      }
      if (z > maxZ) {
        maxZ = z;
      }
    }

    String prefix = "_";
    if (partNbrStr.length() < 2) {
      prefix = "";
    }
    for (int i = 0; i < solStrArr.length; i++) {
      x = getX(i);
      y = getY(i);
      z = getZ(i);
      if (x >= minX && y >= minY && z >= minZ && x <= maxX && y <= maxY && z <= maxZ) {
        if (solStrArr[i].charAt(0) == '.') {
          sb.append(solStrArr[i]);
        } else {
          sb.append(prefix + solStrArr[i]);
        }
      }
    }

    int boxX = maxX - minX + 1;
    int boxY = maxY - minY + 1;
    int boxZ = maxZ - minZ + 1;

    MelnoLix.solStr = sb.toString();
    String solSingle = String.format("%03d", boxX) + String.format("%03d", boxY) + String.format("%03d", boxZ) + MelnoLix.solStr;

    return solSingle;
  }

  /**
   * Every piece is cropped before any drawing starts. This order matters because getSVG reruns
   * setupPlaySeq and overwrites optPlaySeq. A "<br>" follows every sixth picture.
   */
  public String getPart() {
    int pMax = setupMaxPuzzle(MelnoLix.sol.solStrArr);
    setupPlaySeq(pMax, MelnoLix.sol.solStrArr);

    StringBuffer sb = new StringBuffer(" <br>\n");
    // The extra last slot keeps the full solution string so that MelnoLix.sol can be rebuilt after
    // the pieces are drawn.
    String[] solParts = new String[pMax + 1];

    solParts[pMax] = MelnoLix.sol.solStr;

    for (int i = 0; i < pMax; i++) {
      solParts[i] = rebuildSingle(optPlaySeq[i]);
    }

    for (int i = 0; i < pMax; i++) {
      // Each piece becomes the current solution for one getSVG call; this instance's uid is shared
      // by all the pictures.
      MelnoLix.sol = new PuzzleSolution(solParts[i]);
      sb.append(getSVG(true));
      if (i % 6 == 5) {
        sb.append("<br>");
      }
    }
    sb.append("<br>");

    MelnoLix.sol = new PuzzleSolution(solParts[pMax]);

    return sb.toString();
  }

} // class PuzzleSVG
