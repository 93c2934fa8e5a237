/*
 * Holds state only, with no methods: a config store, the profile maps both as a plain list and as
 * LiveData, and the selected map. Nothing here keeps the list and the LiveData in step.
 */
package app.drawer.account;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.sshtunnel.ui.ConfigRepository;

import java.util.ArrayList;
import java.util.Map;

public final class MyAccountViewModel extends ViewModel {
    public final ConfigRepository store = new ConfigRepository();
    public MutableLiveData<ArrayList<Map<String, Object>>> profilesLiveData = new MutableLiveData<>();
    public ArrayList<Map<String, Object>> profiles = new ArrayList<>();
    public Map<String, ? extends Object> selectedProfile;
}
