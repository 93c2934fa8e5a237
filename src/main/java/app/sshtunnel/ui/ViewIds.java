package app.sshtunnel.ui;

import id.mimelio.sshtunnelmaker.R;

/**
 * View ids of the app's layouts, under the names their callers use.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int btnSelectProfile = R.id.btnSelectProfile;
    public static final int tvProfileChooser = R.id.tvProfileChooser;
    public static final int imgProfileChooser = R.id.imgProfileChooser;
    public static final int btnConnect = R.id.btnConnect;
    public static final int txtSshTunnelStatus = R.id.txtSshTunnelStatus;
    public static final int adBanner = R.id.adBanner;
    public static final int progressBar = R.id.progressBar;
    public static final int webSSH = R.id.webSSH;
}
