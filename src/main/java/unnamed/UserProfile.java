package unnamed;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public final class UserProfile {

    public String username;

    public String displayName;

    public Long creationDate;

    public UserProfile() {
    }

    public UserProfile(final String username, final String displayName) {
        this.username = username;
        this.displayName = displayName;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // username and displayName are put even when null. A null creationDate becomes
        // ServerValue.TIMESTAMP (the store's time on write), so all three keys are always present.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("displayName", displayName);
        map.put("creationDate", creationDate != null ? creationDate : ServerValue.TIMESTAMP);
        return map;
    }

}
