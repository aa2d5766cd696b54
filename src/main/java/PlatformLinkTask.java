/**
 * Passes the result of asking the MIDlet's platformRequest to handle Browser.url to
 * Browser.setRequestAccepted, and false on any exception.
 */
final class PlatformLinkTask implements Runnable
{
    public final void run() {
        try {
            if (HG.instance.platformRequest(Browser.url)) {
                Browser.setRequestAccepted(true);
                return;
            }
            Browser.setRequestAccepted(false);
        }
        catch (Exception ex) {
            Browser.setRequestAccepted(false);
        }
    }
}
