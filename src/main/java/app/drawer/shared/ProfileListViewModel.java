/*
 * Holds the repository that queries shared profiles and the live list the screen observes, so both
 * survive configuration changes; SharedWithMeFragment builds it through ViewModelProvider.
 */
package app.drawer.shared;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.sshtunnel.ui.ConfigRepository;

import java.util.ArrayList;
import java.util.Map;

/**
 * State for the list of profiles shared with the user.
 */
public final class ProfileListViewModel extends ViewModel {
    public final ConfigRepository store = new ConfigRepository();
    public MutableLiveData<ArrayList<Map<String, Object>>> profiles = new MutableLiveData<>();
    public ArrayList<Map<String, Object>> profileList = new ArrayList<>();
    public Map<String, ? extends Object> extras;
}
