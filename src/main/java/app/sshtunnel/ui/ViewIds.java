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
    public static final int btnLogin = R.id.btnLogin;
    public static final int btnRegister = R.id.btnRegister;
    public static final int viewPager = R.id.viewPager;
    public static final int tabLayout = R.id.tabLayout;
    public static final int txtEmail = R.id.txtEmail;
    public static final int txtPassword = R.id.txtPassword;
    public static final int progressBar = R.id.progressBar;
    public static final int tvForgotPassword = R.id.tvForgotPassword;
    public static final int txtName = R.id.txtName;
    public static final int txtUsername = R.id.txtUsername;
    public static final int txtConfirmPassword = R.id.txtConfirmPassword;
    public static final int btnSend = R.id.btnSend;
    public static final int txtInLayoutEmail = R.id.txtInLayoutEmail;
    public static final int webSSH = R.id.webSSH;
    public static final int txtCurrentPassword = R.id.txtCurrentPassword;
    public static final int txtNewPassword = R.id.txtNewPassword;
    public static final int txtConfirmNewPassword = R.id.txtConfirmNewPassword;
    public static final int spinGender = R.id.spinGender;
    public static final int listMyConfs = R.id.listMyConfs;
    public static final int fabAdd = R.id.fabAdd;
    public static final int rvMyAccount = R.id.rvMyAccount;
    public static final int txtHost = R.id.txtHost;
    public static final int txtPort = R.id.txtPort;
}
