/*
 * Starts the demo server on port 9090 for one local file, then sleeps forever so main never
 * returns.
 */
package evbevik.jcommon.httpd;

public class Test {

    public static void main(String[] args) throws Exception {
        StreamServerDemo ts = new StreamServerDemo(9090, "G:\\AD\\doc\\data\\9090.mp4");
        ts.start();
        while (true) {
            Thread.sleep(1000);
        }
    }

}
