/*
 * Parses command-line options into static fields, picks a task number and prints the resulting SVG
 * text to standard output, or writes it to the -fn file when one was given. main records the start
 * time, readArgs resets and fills the shared state (box size, solution strings, colors, scale, view
 * group grp, output file name) and returns the task, and execute builds PuzzleSVG, PuzzleSolution
 * and PuzzleRotate objects from that state. Other classes read fields such as grp and MAXBOX
 * directly, so readArgs must run before execute. Errors become a small SVG written to the -fn file
 * when one was given, or plain text on the console otherwise.
 */
package melnolix;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MelnoLix {
    /**
     * Box size in cells along each axis, set by -box, by the nine-digit prefix of -string, or by
     * rebuildSol as the largest coordinate plus one.
     */
    static int boxX = 0;
    static int boxY = 0;
    static int boxZ = 0;
    
    /**
     * The full solution string, nine-digit size prefix included: the -string argument, or after
     * -vector the string that rebuildSol returns.
     */
    static String solStr;
    static String[] solStrArr;

    public static long tStart;
    /**
     * View group, such as "2D", "3D", "3d", "1D" or any -grp text. Empty means none was chosen
     * yet, so -string and rebuildSol may derive it from boxZ. Puzzle and PuzzleKey compare it with
     * "3D" to decide whether z is used.
     */
    public static String grp = "";
    public static String grpBy;
    public static boolean flip2D = true;

    /**
     * Base for packing a cell into one PuzzleKey number. Each coordinate must stay below 32 to
     * decode again, and the largest key, 31 + 31*32 + 31*1024 = 32767, just fits a short.
     */
    public static int MAXBOX = 32;
    public static int MAXBOX2 = MAXBOX*MAXBOX;

    static int solNbr = 1;
    static boolean rot = false;
    static boolean multiCol = false;
    static int animateNbr = 0;

    static String[] colorName = {"darkgray", "dimgray", "silver"};
    static String fn = null;
 
    static int part = -1;
    static int partCur = 0;
    static int partNbr = 0;
    static String partNbrStr;
    static double scale = 0.75;
    static int id = 0;
    static String fin;
    static String[] notUsedParts;
    /**
     * Left-pads with zeros to five digits, e.g. 42 gives "00042"; numbers of five or more digits
     * come back unchanged.
     */
    public static String nice(int n) {
        if ( n < 10    )  return "0000" + n;
        if ( n < 100   )  return "000" + n;
        if ( n < 1000  )  return "00" + n;
        if ( n < 10000 )  return "0" + n;
        return "" + n;
    }
    
    /*
        builds the box string from a vector list, e.g. -vector [0,0][1,0][2,0][0,1]
    */    
    public static String rebuildSol(String sol) {
        // Brackets are dropped and the text is split on "]", so "[0,0][1,0]" yields "0,0" and
        // "1,0"; split discards the trailing empty piece.
        sol = sol.replaceAll("\\[", "");
        String tup[] = sol.split("]");
        int n = tup.length;
        int[] X = new int[n];
        int[] Y = new int[n];
        int[] Z = new int[n];
        
        int maxX = -1;
        int maxY = 0;
        int maxZ = 0;
        for (int i = 0; i < n; i++) {
            String[] vec = tup[i].split(",");
            X[i] = Integer.valueOf(vec[0]);
            if ( X[i] > maxX ) {
                maxX = X[i];
            }
            // Y and Z keep the array default 0 when a tuple has fewer components, so a 2D vector
            // lands in layer z = 0.
            if ( vec.length > 1 ) {
                Y[i] = Integer.valueOf(vec[1]);
                if ( Y[i] > maxY )  {
                    maxY = Y[i];
                }
            }
            if ( vec.length > 2 ) {
                Z[i] = Integer.valueOf(vec[2]);
                if ( Z[i] > maxZ ) {
                    maxZ = Z[i];
                }
            }
        }
        // Every listed cell gets the same label, so the result shows one piece only.
        char label = '1';
        boxX = maxX + 1;
        boxY = maxY + 1;
        boxZ = maxZ + 1;
        
        // Only fills grp when no view was chosen: a flat box becomes "2D", and anything deeper
        // becomes lowercase "3d".
        if ( grp  == "" ) {
            if ( boxZ == 1 ) {
                grp = "2D";
            }
            else {
                grp = "3d";
            }
        }        
        
        char[] c = new char[boxX*boxY*boxZ];
        for (int i = 0; i < boxX*boxY*boxZ; i++ ) c[i] = '.';
        for ( int i = 0; i < n; i++ ) {
            // Cells are laid out with x varying fastest, then y, then z; in a 3x2x1 box the vector
            // [2,1] maps to index 2 + 3*1 = 5.
            int j = X[i] + boxX * Y[i] + boxX*boxY * Z[i];
            c[j] = label;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < boxX*boxY*boxZ; i++ ) {
           sb.append(c[i]);
        }
        // Example: [0,0][1,0][2,0][0,1] gives a 3x2x1 box and returns "003002001" followed by
        // "1111..", the same layout that -string reads.
        return String.format("%03d", boxX)
                + String.format("%03d", boxY)
                + String.format("%03d", boxZ)
                + sb.toString();
    }

    /**
     * The file name is resolved under a fixed directory prefix; append chooses between adding to
     * the file and replacing it, and an IOException is passed to error.
     */
    public static void fileWrite(String fn, String s, boolean append) {
        try {
            File f = new File("d:/src/java/netbeans/new/JPuzzle2/" + fn);
            FileUtils.write(f, s, "UTF-8", append);
        }
        catch (IOException ex) {
            // error would write to the same file again, so it reports on the console instead.
            MelnoLix.fn = null;
            error(ex.getMessage());
        }
    }
    
    public static String getElapsedTime() {
        // The difference is first cast to int and then divided by 100, giving tenths of a second.
        // Example: 3,723,400 ms gives 37234 tenths, so the result is "01:02:03.4".
        int tsec = (int) (System.currentTimeMillis() - tStart)/100;
        int tenthsec = tsec % 10;
        tsec = tsec/10;
        int sec = tsec % 60;
        tsec = tsec/60;
        int min = tsec % 60;
        tsec = tsec/60;
        int hour = tsec;
        
        return String.format("%02d", hour) + ":"
                + String.format("%02d", min) + ":"
                + String.format("%02d", sec) + "." + tenthsec;
    }

    public static String getTime() {
        // Elapsed time and thread name, each followed by a tab, to prefix log lines.
        String tid = Thread.currentThread().getName();
        return getElapsedTime() + "\t" + tid + "\t"; 
    }

    /**
     * Builds a 512x128 SVG with "Error:" and then each message line as a text element 20 px below
     * the previous one. The SVG is written only when an output file was given, replacing its
     * contents; otherwise just the raw message is printed.
     */
    public static void error(String s) {
        StringBuffer sb = new StringBuffer();
        sb.append("<svg version=\"1.1\"\n"
                    + " xmlns=\"http://www.w3.org/2000/svg\"\n"
                    + " xmlns:xlink=\"http://www.w3.org/1999/xlink\" \n"
                    + " width=\"512px\" height=\"128px\"\n>");
        String[] lines = ("Error:\n" + s).split("\n");
        int y = 0;
        for (int i = 0; i < lines.length; i++) {
            y += 20;
            sb.append("<text x=\"5\" y=\"" + y +"\" font-size=\"10\">");
            sb.append(lines[i]);
            sb.append("</text>");
        }
        sb.append("</svg>");
        if ( fn==null ) {
            System.out.println(s);
        }
        else { 
            fileWrite(fn, sb.toString(), false); 
        }
    }

    /**
     * Always prints the help text and exits with status 1; a non-empty message is reported through
     * error first.
     */
    public static void usage(String s) {
        if ( s.length() > 0 ) {
            error(s);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("---------------------------------------------------------------------------------\n");
        sb.append("Welcome to my puzzle svg creator\n");
        sb.append("---------------------------------------------------------------------------------\n");
        sb.append(" single Box/Puzzle   -string     \n");
        sb.append("                     -vector     \n");
        sb.append("                     -id         \n");
        sb.append("---------------------------------------------------------------------------------\n");
        sb.append("\n");
        sb.append("-id          <n>                 load data from xml and nbr=n\n");
        sb.append("-box         maxX maxY maxZ      Box Dimension, 3char each\n");
        sb.append("-string                          Box Dimension, Base60 solution string\n");
        sb.append("                                 +,- free position, not set\n");
        sb.append("                                 1234... positions set\n");
        sb.append("-fn          <filename>          create SVG file\n");
        sb.append("-vector      vector              [x,y,z]\n");
        sb.append("-rot                             rotate Object\n");
        sb.append("-3d                              show another 3D puzzle view          default   \n");
        sb.append("-3D                              show 3D puzzle                       \n");
        sb.append("-2D                              show 2D puzzle                        \n");
        sb.append("-1D                              show 2D puzzle with flip option      default: " + !flip2D + "\n");
        sb.append("\n");
        sb.append("-scale       <0.3 .. 10>         for smaller or bigger cubes,         default: " + scale + "\n");
        sb.append("-animate                         animate with <n> seconds delay\n");
        sb.append("-part       <n>                  create all till <n>                                       \n");
        sb.append("\ne.g.: java -jar MelnoLix.jar -vector [0,0,0][1,0,0][2,0,0][0,1,0]\n");
        sb.append("      java -jar MelnoLix.jar -scale 4 -string 003002001AAABBB\n");
        System.out.println(sb);
        System.exit(1);
    }


    /**
     * Resets colors, scale, output file, animation and multiCol on every call; grp, rot, part and
     * solNbr are not reset. Each option that reads a value takes the next argument with ++i, so a
     * missing value throws an index error. Returns -1 when no task option appears, and the last
     * task option given wins.
     */
    public static int readArgs(String[] args) {
        int task = -1;
        int idx = 1;
        multiCol = false;
        animateNbr = 0;
        solArg = "";
        colorName[0] = "darkgray";
        colorName[1] = "dimgray";
        colorName[2] = "silver";
        fn = null;
        scale = 0.75;
        
        for (int i=0; i<args.length; i++) {
            if ( args[i].equals("") )
                continue;
            if ( args[i].equals("-string") ) { 
                // The first nine characters are three 3-digit sizes and the rest are the cells,
                // e.g. 003002001AAABBB is a 3x2x1 box with cells AAABBB.
                solArg = args[++i]; 
                solStr = solArg; 
                boxX = Integer.parseInt(solArg.substring(0, 3));
                boxY = Integer.parseInt(solArg.substring(3, 6));
                boxZ = Integer.parseInt(solArg.substring(6, 9));
                // An earlier -2D, -3D or -grp is kept here, while a later one still overrides the
                // choice made from boxZ.
                if ( grp == "" ) {
                    if ( boxZ == 1 ) {
                        grp = "2D";
                    }
                    else {
                        grp = "3D";
                    }
                }
                task = 0; 
            }
            
            else if ( args[i].equals("-col") ) { 
                colorName[0] = args[++i]; 
                colorName[1] = args[++i]; 
                colorName[2] = args[++i]; 
            }
            
            else if ( args[i].equals("-multiCol") ) {
                multiCol = true;
            }

            else if ( args[i].equals("-rot") ) { 
                // The rotate task works on solStr, so -string or -vector must also be given.
                task = 4; 
                rot = true; 
            }
            else if ( args[i].equals("-vector") ) { 
                // The list is converted at once, which also sets the box size and may set grp.
                solStr = rebuildSol(args[++i]); 
                task = 7; 
            } 
            else if ( args[i].equals("-scale") )         { 
                scale = Double.valueOf(args[++i]); 
            } 
            else if ( args[i].equals("-usage") )        { 
                usage(""); 
            } 
            else if ( args[i].equals("-fn") )		{ 
                fn = args[++i]; 
            }
            
            else if ( args[i].equals("-part") )         { 
                part = Integer.valueOf(args[++i]); 
                task = 1; 
            } 
            else if ( args[i].equals("-partCur") )      { 
                partCur = Integer.valueOf(args[++i]); 
            }
            
            else if ( args[i].equals("-animate") )      { 
                // Takes no value; the delay is always 2.
                animateNbr = 2; 
            }
            
            else if ( args[i].equals("-box") )          { 
                boxX = Integer.valueOf(args[++i]); 
                boxY = Integer.valueOf(args[++i]); 
                boxZ = Integer.valueOf(args[++i]); 
                // Unlike -string, -box always overrides grp, depending only on boxZ.
                if ( boxZ == 1 ) {
                    grp = "2D";
                }
                else {
                    grp = "3D";
                }
            }
            
            else if ( args[i].equals("-3d") ) {
                grp = "3d";
            }
            else if ( args[i].equals("-3D") ) {
                grp = "3D";
            }
            else if ( args[i].equals("-2D") ) {
                grp = "2D";
            }
            else if ( args[i].equals("-1D") ) {
                // Also switches off the flip option that 2D views use.
                flip2D = false;
                grp = "1D";
            }
            
            else if ( args[i].equals("-solNbr") ) {      
                solNbr = Integer.valueOf(args[++i]); 
                idx = solNbr;
            } 
            
            else if ( args[i].equals("-grpBy") )        { 
                // Underscores become spaces, so a value with several words fits in one argument.
                grpBy = args[++i].replace("_", " "); 
            }
            
            else if ( args[i].equals("-grp") )          { 
                grp = args[++i]; 
            }
            
            else {
                // Any unknown option ends the program with status 1.
                System.out.println("not supported arg '" + args[i] + "'");
                System.exit(1);
            }
        }
        return task;
    }      

    static String svg = "";
    static String solArg = "";
    static String argsUsed = "";
    /**
     * The most recent solution; each task assigns it before calling getSVG.
     */
    static PuzzleSolution sol;
    static boolean doOutput = true;
    
    /**
     * Tasks 0 (string), 1 (parts), 4 (rotate) and 7 (vector) build svg; any other value, including
     * -1, prints the current svg unchanged.
     */
    public static void execute(int task) {
        if ( task == 0 ) {
            PuzzleSVG s = new PuzzleSVG(colorName, scale, grp);
            sol = new PuzzleSolution(solArg);
            svg = s.getSVG(true);
        }
        
        else if ( task == 1 ) {
            sol = new PuzzleSolution(solArg);
            // animated view first
            animateNbr = 2;
            PuzzleSVG s = new PuzzleSVG(colorName, scale, grp);
            svg = s.getSVG(true);
            // only show standard, no animation
            animateNbr = 0;
            // The parts output is appended after the main view while animateNbr is back at 0.
            svg = svg + s.getPart();
        }

        else if ( task == 7 ) {		// script vector
            PuzzleSVG s = new PuzzleSVG(colorName, scale, grp);
            sol = new PuzzleSolution(solStr);
            svg = s.getSVG(true);
        }

        else if ( task == 4 ) {         // Rotate
            // Rotation needs a solution string from -string or -vector; otherwise the program
            // exits.
            if ( solStr == null ) exitMissing("-solStr"); 
            solArg = solStr;
            StringBuffer sb = new StringBuffer();
            PuzzleRotate pr = new PuzzleRotate(solArg);
            // The same PuzzleRotate is turned once more on each pass and its new state rendered,
            // so the four images show successive turns about z.
            for (int r = 0; r < 4; r++) {
                pr.rotate("z");
                solStr = pr.getSol();
                PuzzleSVG s = new PuzzleSVG(colorName, scale, grp);
                sol = new PuzzleSolution(solStr);
                sb.append(s.getSVG(true));
            }
            sb.append("..Z<br>");
            // Flat views stop after the z row; "3D" and "3d" go on to add y and x rows to the same
            // buffer and overwrite svg again.
            svg = sb.toString();
            if ( grp.equals("3D") || grp.equals("3d") ) {
                for (int r = 0; r < 4; r++) {
                    pr.rotate("y");
                    solStr = pr.getSol();
                    PuzzleSVG s = new PuzzleSVG(colorName, scale, grp);
                    sol = new PuzzleSolution(solStr);
                    sb.append(s.getSVG(true));
                }
                sb.append(".. Y<br>");
                for (int r = 0; r < 4; r++) {
                    pr.rotate("x");
                    solStr = pr.getSol();
                    PuzzleSVG s = new PuzzleSVG(colorName, scale, grp);
                    sol = new PuzzleSolution(solStr);
                    sb.append(s.getSVG(true));
                }
                sb.append(".. X");
                svg = sb.toString();
            }
        
        }
        // Results go to the -fn file when one was given, replacing its contents, and to standard
        // output otherwise.
        if ( fn == null ) {
            System.out.println(svg);
        }
        else {
            fileWrite(fn, svg, false);
        }
    }
    
    public static void main(String[] args) {
        // Taken before parsing, so elapsed times include argument handling.
        tStart = System.currentTimeMillis();
        argsUsed = "";
        for (String arg : args) {  
            argsUsed += arg + " ";
        }
        int task = readArgs(args);
        execute(task);
    }

    /**
     * Prints the missing option name and exits with status 1.
     */
    private static void exitMissing(String arg) {
        System.out.println("required arg = '" + arg + "' is not received");
        System.exit(1);    
    }
    
 
 }
