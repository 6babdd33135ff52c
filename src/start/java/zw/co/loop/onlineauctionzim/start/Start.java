package zw.co.loop.onlineauctionzim.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import auctionserver.AuctionServer;

/**
 * The start: runs the server stand-in on this machine, points the app's URLs at it, and launches
 * the manifest's launcher activity under Robolectric (Launcher), which prints the screen it shows.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        AuctionServer server = AuctionServer.start(0);
        String host = "127.0.0.1:" + server.port();
        System.setProperty("onlineauction.webProtocol", "http://");
        System.setProperty("onlineauction.ip_address", host);
        System.setProperty("onlineauction.root_ip_address", host);
        System.out.println("Server stand-in on http://" + host + "/");

        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
