package id.mimelio.sshtunnelmaker.db;

import app.data.dao.LocalProfileDao;
import app.data.dao.MaintenanceDao;
import app.data.dao.OptionDao;
import app.data.dao.SshProviderDao;
import app.data.dao.VersionDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile OptionDao profileDao;

  public volatile SshProviderDao sessionDao;

  public volatile LocalProfileDao logDao;

  public volatile MaintenanceDao settingDao;

  @Override
  public OptionDao optionDao() {
    if (profileDao != null) {
      return profileDao;
    } else {
      synchronized(this) {
        if(profileDao == null) {
          profileDao = new VersionDaoImpl(this);
        }
        return profileDao;
      }
    }
  }
}
