package eu.beltedex.vaocontainers.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Checks only the transports of the current networks. It never sends a request, so true means a
 * suitable link exists, not that a server is reachable.
 */
public class CheckConnectionService {
    /*
    an easy to use connectionchecker CheckConnectionService(Context)
    - use isConnectedToInternet() to get the status as boolean
    */
    private Context _context;
    public CheckConnectionService(Context context){
        this._context = context;
    }

    /**
     * Checking for all internet availability
     */
    public boolean isConnectedToInternet() {
        // If the system returns no ConnectivityManager, the method falls through to false.
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            // Returns true on the first match. An empty network list gives false.
            for (Network network : networks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                // Only Wi-Fi, cellular or Ethernet count; other transports are skipped.
                if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                    return true; // Connected to the internet
                }
            }
        }
        return false; // No active internet connection
    }
}
