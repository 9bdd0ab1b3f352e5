// Stand-in for the Athena ESP SDK host that loads this plug-in, which is not to be had here: it
// starts the Apollo config service stand-in, loads the plug-in as the SDK does and asks it routes.
package stub;

import com.ctrip.framework.apollo.mockserver.ApolloTestingServer;
import com.drarenor.athena.esp.sdk.dap.spi.localroute.LocalRouteProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ServiceLoader;

/**
 * Reads lines of {@code prodName routeKey} from standard input and prints the host of each.
 */
public class ExampleHost {

    /**
     * Runs until the end of standard input.
     *
     * @param args not used
     * @throws Exception when the server can't start or input can't be read
     */
    public static void main(String[] args) throws Exception {
        ApolloTestingServer server = new ApolloTestingServer();
        server.start();
        LocalRouteProcess process = ServiceLoader.load(LocalRouteProcess.class).iterator().next();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            System.out.println(process.getHost(words[0], words.length > 1 ? words[1] : null));
        }
        server.close();
    }
}
