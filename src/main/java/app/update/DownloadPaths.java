package app.update;

public class DownloadPaths {
    // Folder of the update download, ending in "/"; set by AutoUpdate.CheckVersionUpdateStatus.
    public static String downloadDir;
}
