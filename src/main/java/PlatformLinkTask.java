final class PlatformLinkTask implements Runnable
{
    /**
     * An exception from platformRequest is handled the same as a false result.
     */
    public final void run() {
        try {
            if (HG.instance.platformRequest(Browser.errorText)) {
                Browser.setVibrating(true);
                return;
            }
            Browser.setVibrating(false);
        }
        catch (Exception ex) {
            Browser.setVibrating(false);
        }
    }
}
