/*
 * Entry point that passes its arguments unchanged to WholeSystemTest.startAllUnittest.
 */
package kd.bos.unittest.build;

public class StartlUnitTestCase {

    public static void main(String[] args) {
        WholeSystemTest.startAllUnittest(args);
    }


}
