/*
 * Tests the MelnoLix command-line program in two ways: in this JVM, by passing args through
 * readArgs and execute while System.out is captured, or in a child JVM for runs that call
 * System.exit or write files. MelnoLix keeps its settings in static fields that outlast a run, so
 * they are cleared before each test and again inside the rotation test. Most checks count markup
 * fragments in the printed SVG, such as "_box'/>" for each drawn cube. PuzzleSolution and
 * PuzzleRotate are also called directly.
 */
package melnolix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MelnoLixTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; jvm runs the child
     * there, so files written with -fn stay inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * readArgs leaves grp, part, partCur and solStr as the last run set them.
     */
    @Before
    public void reset() {
        MelnoLix.grp = "";
        MelnoLix.part = -1;
        MelnoLix.partCur = 0;
        MelnoLix.solStr = null;
    }

    /**
     * Runs the program in this JVM and returns what it prints.
     */
    private static String run(String... args) {
        // The real stream is kept so that finally can put it back even when execute throws;
        // otherwise later tests would print into a dropped buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            MelnoLix.execute(MelnoLix.readArgs(args));
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    /**
     * Runs the program in its own JVM, in dir, for the paths that end it through System.exit or
     * write files; returns the exit status followed by what it printed.
     */
    private static String jvm(File dir, String... args) throws Exception {
        // The child uses this JVM's class path, so it loads the same MelnoLix classes.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                "java", "-cp", System.getProperty("java.class.path"), "melnolix.MelnoLix"));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout puts messages from either stream into the returned text.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return p.waitFor() + "\n" + out;
    }

    private static int count(String s, String part) {
        // The -1 limit keeps trailing empty strings, so a match at the very end still counts:
        // count("a,b,", ",") splits into "a", "b" and "" and gives 2. quote makes characters such
        // as "." or "[" match literally.
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static String[] pictures(String svg) {
        // The text before the first "<svg" lands at index 0 and is skipped; each returned piece
        // lacks its leading "<svg".
        return Arrays.copyOfRange(svg.split("<svg"), 1, count(svg, "<svg") + 1);
    }

    @Test
    public void stringDraws2DBoxWithBorderBetweenParts() {
        // Size 003002001 is a box 3 wide, 2 high and 1 deep: row y=0 is A and row y=1 is B, so
        // there are six filled cells, and with one layer no silver shading is drawn.
        String svg = run("", "-string", "003002001AAABBB");
        assertEquals(1, count(svg, "<svg"));
        assertEquals(6, count(svg, "_box'/>"));
        assertFalse(svg.contains("fill='silver'"));
        // the line under the B row, y=1, which is drawn at the top
        assertTrue(svg.matches("(?s).*<use x='17' y='0' xlink:href='#\\w+_line_7' />.*"));
        // When every cell is A, there is no part border, so no such line is drawn.
        assertFalse(run("-string", "003002001AAAAAA").matches("(?s).*y='0' xlink:href='#\\w+_line_7'.*"));
    }

    @Test
    public void stringDraws3DView() {
        String svg = run("-string", "002002002AABACCDD");
        assertEquals(8, count(svg, "_box'/>"));
        assertTrue(svg.contains("fill='silver'") && svg.contains("fill='dimgray'"));
        assertTrue(svg.contains("_line_9'"));
    }

    @Test
    public void vectorDrawsItsCubes() {
        // All four cubes have z=0, which is why readArgs sets grp to "2D".
        String svg = run("-vector", "[0,0,0][1,0,0][2,0,0][0,1,0]");
        assertEquals(4, count(svg, "_box'/>"));
        assertEquals("2D", MelnoLix.grp);
    }

    @Test
    public void partDrawsWholeThenEachPart() {
        // The 3x2x2 box has A 2, B 3, C 2 and D 3 cells plus two "." cells; the first picture is
        // the animated whole, followed by one picture per part.
        String svg = run("-string", "003002002AABBBCCDDD..", "-part", "2");
        String[] pics = pictures(svg);
        assertEquals(5, pics.length);
        assertTrue(pics[0].contains("<set "));
        int[] cubes = {2, 3, 2, 3};
        for (int i = 0; i < 4; i++) {
            assertEquals(cubes[i], count(pics[i + 1], "_box'/>"));
            assertFalse(pics[i + 1].contains("<set "));
            // the highlight colour of the animated picture stays out of the parts
            assertFalse(pics[i + 1].contains("#ffff00"));
        }
        // The parsed solution keeps the given string unchanged.
        assertEquals("003002002AABBBCCDDD..", MelnoLix.sol.solStr);
    }

    @Test
    public void animateShowsPartsInTurnAndHighlightsCurrentPart() {
        String svg = run("-animate", "-string", "003002001AAABBB");
        assertTrue(svg.contains("<set attributeName='x'  to='0' begin='1.25s'/>"));
        assertTrue(svg.contains("<set attributeName='x'  to='0' begin='2.5s'/>"));
        svg = run("-animate", "-partCur", "1", "-string", "003002001AA@@BB");
        assertEquals(2, count(svg, "_box_highlight'/>"));
        assertEquals(4, count(svg, "_box'/>"));
        svg = run("-partCur", "1", "-string", "003002001AA@@BB");
        assertEquals(2, count(svg, "_box_highlight'/>"));
        assertTrue(svg.contains("_box_highlight' fill-opacity"));
    }

    @Test
    public void longIdsAreReadAndDrawn() {
        // Each "_" id runs to the next "_" or ".": "_12" ends at "_", the second "_12" ends at
        // ".", and "_-2" runs to the end.
        assertArrayEquals(new String[] {"12", "12", ".", "-2"},
                new PuzzleSolution("004001001_12_12._-2").solStrArr);
        // An empty string is shorter than the nine size digits, so the constructor returns before
        // it fills solStrArr.
        assertNull(new PuzzleSolution("").solStrArr);
        assertEquals(2, count(run("-string", "003001001_12_12."), "_box'/>"));
    }

    @Test
    public void rotTurnsAboutZAndFor3DAboutYAndX() {
        // Five filled cells out of six; turning about z swaps width and height, which is what the
        // first two picture sizes show.
        String svg = run("-string", "003002001AAB.BB", "-rot");
        String[] pics = pictures(svg);
        assertEquals(4, pics.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(5, count(pics[i], "_box'/>"));
        }
        assertTrue(pics[0].contains("width='33px' height='52px'"));
        assertTrue(pics[1].contains("width='45px' height='37px'"));
        assertTrue(svg.trim().endsWith("..Z<br>"));
        reset();
        // With two layers, twelve pictures are drawn: four turns about each of z, y and x.
        svg = run("-string", "003002002AAB.BBCCD.DD", "-rot");
        assertEquals(12, count(svg, "<svg"));
        assertTrue(svg.contains("..Z<br>") && svg.contains(".. Y<br>") && svg.trim().endsWith(".. X"));
    }

    @Test
    public void rotateTurnsWholeBoxAQuarterAndFourTurnsGiveTheStart() {
        PuzzleRotate pr = new PuzzleRotate("003002001AAB.BB");
        pr.rotate("z");
        // One quarter turn about z swaps the sizes 003 and 002.
        assertEquals("002003001.ABABB", pr.getSol());
        for (int i = 0; i < 3; i++) {
            pr.rotate("z");
        }
        assertEquals("003002001AAB.BB", pr.getSol());
        String[][] halfTurns = {{"x", "002001002A._12."}, {"y", "002001002.A._12"}};
        for (String[] t : halfTurns) {
            // A 2x1x2 box with a long id "_12"; two quarter turns about x or y give the half turns
            // listed above.
            pr = new PuzzleRotate("002001002_12.A.");
            pr.rotate(t[0]);
            pr.rotate(t[0]);
            assertEquals(t[1], pr.getSol());
        }
        // Eight "z" digits overflow an int; the modulus keeps the result from going negative.
        assertTrue(PuzzleRotate.a2i("zzzzzzzz") >= 0);
    }

    @Test
    public void multiColGivesNeighbourIdsOwnColours() {
        String svg = run("-multiCol", "-string", "003002001AABCCD");
        for (int i = 0; i < 4; i++) {
            assertTrue(svg.contains("_box_" + i + "'/>"));
        }
        assertTrue(svg.contains("fill='#ED1A3B'") && svg.contains("fill='#F9AF1F'"));
        svg = run("-3D", "-col", "red", "green", "blue", "-string", "002002002AABACCDD");
        assertTrue(svg.contains("fill='green'") && svg.contains("fill='red'") && svg.contains("fill='blue'"));
    }

    @Test
    public void fnWritesTheSvgIntoTheFile() throws Exception {
        File dir = tmp.getRoot();
        String printed = jvm(dir, "-string", "003002001AAABBB");
        assertTrue(printed.startsWith("0\n"));
        assertEquals("0\n", jvm(dir, "-fn", "box.svg", "-string", "003002001AAABBB"));
        String file = new String(Files.readAllBytes(
                new File(dir, "d:/src/java/netbeans/new/JPuzzle2/box.svg").toPath()), StandardCharsets.UTF_8);
        // the symbol ids and the args comment are all that may differ
        String varying = "\\w+_(?=box|line|origin)|<!-- args used: .* -->";
        // substring(2) drops the "0\n" status line.
        assertEquals(printed.substring(2).replaceAll(varying, "").trim(), file.replaceAll(varying, "").trim());
    }

    @Test
    public void errorsAndHelp() throws Exception {
        File dir = tmp.getRoot();
        assertTrue(jvm(dir, "-part", "3").contains("solStr not setup"));
        // With -fn, the error goes into an SVG file instead of the terminal.
        jvm(dir, "-fn", "bad.svg", "-part", "3");
        String file = new String(Files.readAllBytes(
                new File(dir, "d:/src/java/netbeans/new/JPuzzle2/bad.svg").toPath()), StandardCharsets.UTF_8);
        assertTrue(file.startsWith("<svg") && file.contains(">Error:<") && file.contains(">solStr not setup<"));
        String help = jvm(dir, "-usage");
        assertTrue(help.startsWith("1\n") && help.contains("-fn          <filename>          create SVG file"));
        assertEquals("1\nnot supported arg '-foo'\n", jvm(dir, "-foo"));
        // the folder for -fn cannot be made when a plain file holds its first name
        File blocked = tmp.newFolder("blocked");
        new File(blocked, "d:").createNewFile();
        // Although the folder cannot be made, the run still exits 0 and prints a line naming "d:".
        assertTrue(jvm(blocked, "-fn", "x.svg", "-string", "003002001AAABBB").matches("0\n.*d:.*\n"));
        assertEquals("1\nrequired arg = '-solStr' is not received\n", jvm(dir, "-rot"));
    }
}
